/*
 * Shows the signed-in user's comments as a paged list filtered by a four-tab rating selector. The
 * adapter drives paging: while more pages may exist it appends a loading row. Drawing that row
 * calls requestCommentList, whose success appends the results, advances mPageIndex and redraws.
 * Switching tabs sets the type filter and clears all paging state, so the next draw fetches page 1
 * again. Each response also refreshes the tab titles with the total, good, mid and bad counts.
 */
package com.alsavex.yaoyaoclient.business.my.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.business.nearby.CommentItem;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.data.Comment;
import com.alsavex.yaoyaoclient.data.CommentList;
import com.alsavex.yaoyaoclient.request.CommentListRequest;
import com.alsavex.yaoyaoclient.widget.OrderTabView;

import java.util.ArrayList;

public class MyCommentActivity extends LKTitleBarActivity {
	private OrderTabView tabView;
	private ListView mList;
	private Adapter mAdapter;
	private String mErrorMsg;
	private CommentListRequest mRequest;
	/**
	 * Type filter sent with each request: "" for tab 1 and "1" to "3" for tabs 2 to 4.
	 */
	private String type_id = "";
	private int mPageIndex = 1;
	private int mPageSize = 10;
	/**
	 * Set once a page returns fewer than mPageSize items or none; this removes the trailing
	 * loading row.
	 */
	private boolean isEnd = false;
	private ArrayList<Comment> myCommentList = new ArrayList<Comment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的评价");
		setContentView(R.layout.activity_mycomment);
		initViews();
	}

	private void initViews() {
		tabView = (OrderTabView) findViewById(R.id.tabview);
		mAdapter = new Adapter();
		tabView.setTabChangeListener(new OrderTabView.TabChangeListener() {

			@Override
			public void onTabChanged(int curIndex) {
				switch (curIndex) {
				case 1:
					type_id = "";
					break;
				case 2:
					type_id = "1";
					break;
				case 3:
					type_id = "2";
					break;
				case 4:
					type_id = "3";
					break;
				}
				// With the list empty and isEnd false, the adapter shows a single loading row,
				// which requests page 1 of the new type.
				reset();
				mAdapter.notifyDataSetChanged();
			}
		});
		mList = (ListView) findViewById(R.id.listview_C);
		mList.setAdapter(mAdapter);
	}

	private void reset() {
		mPageIndex = 1;
		isEnd = false;
		myCommentList.clear();
		mErrorMsg = null;
	}

	/**
	 * The page sent is the mPageIndex field and the size is a literal 10; a pending request is
	 * cancelled so only one fetch runs at a time.
	 */
	private void requestCommentList(int pageIndex) {
		if (mRequest != null) {
			mRequest.cancel();
		}
		CommentListRequest.Input input = new CommentListRequest.Input();
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		input.type = type_id;
		input.curPage = "" + mPageIndex;
		input.page = "" + 10;
		input.paoke_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		mRequest = new CommentListRequest(this, input, CommentList.class);
		sendJsonRequest(mRequest, new IRequestListener<CommentList>() {

			@Override
			public void onSucceed(BaseRequest baseRequest, CommentList response) {
				mRequest = null;
				mPageIndex++;
				if (response.list != null && response.list.size() > 0) {
					myCommentList.addAll(response.list);
					// For example, 7 results against a size of 10 means this was the last page.
					if (response.list.size() < mPageSize) {
						isEnd = true;
					}
				} else {
					isEnd = true;
				}
				tabView.set1TitleText("全部(" + response.num.total + ")");
				tabView.set2TitleText("好评(" + response.num.good + ")");
				tabView.set3TitleText("中评(" + response.num.mid + ")");
				tabView.set4TitleText("差评(" + response.num.bad + ")");
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int code, String message) {
				mRequest = null;
				// Storing the error turns the trailing row from LOADING into RETRY, which stops
				// further automatic fetches.
				mErrorMsg = TextUtils.isEmpty(message) ? "网络请求出错" : message;
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	class Adapter extends ListAdapter {

		@Override
		public int getCount() {
			// one extra row for the empty, loading or retry item
			return (myCommentList.size() == 0 && isEnd) ? 1 : myCommentList.size() + (isEnd ? 0 : 1);
		}

		@Override
		public Object getItem(int position) {
			// Rows past the data resolve to EMPTY when the list is empty and ended, otherwise to
			// LOADING or RETRY depending on mErrorMsg; with 10 comments and isEnd false, position
			// 10 is LOADING.
			return position < myCommentList.size() ? DATA : (myCommentList.size() == 0 && isEnd) ? EMPTY : (TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = getItem(position);
			View view = null;
			if (obj == DATA) {
				if (convertView instanceof CommentItem) {
					view = convertView;
				} else {
					view = getLayoutInflater().inflate(R.layout.item_comment_layout, parent, false);
				}
				((CommentItem) view).update(myCommentList.get(position));

			} else if (obj == LOADING) {
				// Drawing the loading row starts the next fetch; drawing it again cancels that
				// fetch and issues a new one.
				requestCommentList(mPageIndex);
				view = getLoadingItem(parent, "正在获取...");
			} else if (obj == EMPTY) {
				String errorMsg = "暂无评论";
				view = getEmptyItem(parent, errorMsg, R.drawable.no_comment, "", null);
			} else if (obj == RETRY) {
				view = getRetryItem(parent, mErrorMsg, new IRetry() {

					@Override
					public void retry() {
						// Clearing the error turns the row back into LOADING, which fetches the page
						// again when redrawn.
						mErrorMsg = null;
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only real comment rows respond to clicks.
			return getItem(position) == DATA;
		}

	}
}
