/*
 * Shows one runner's profile, taken from the launching intent, above a paged list of that runner's
 * comments, and lets a logged-in user collect or uncollect the runner. onCreate reads the runner
 * and, when it is present, initViews binds the views, fills them through upDateUi and asks for the
 * first comment page. The inner adapter drives paging: whenever its footer row is in the loading
 * state it calls requestCommentList. That request's callbacks append results, advance mPageIndex,
 * set isEnd or mErrorMsg, and refresh the adapter. The content view stays invisible until the
 * first comment request finishes, whether it succeeds or fails.
 */
package com.alsavex.yaoyaoclient.business.nearby;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.data.Comment;
import com.alsavex.yaoyaoclient.data.CommentList;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.data.Prove;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.intent.RunnerDetailsBuilder;
import com.alsavex.yaoyaoclient.request.CancleCollectRequest;
import com.alsavex.yaoyaoclient.request.CollectRunnerRequest;
import com.alsavex.yaoyaoclient.request.CommentListRequest;
import com.alsavex.yaoyaoclient.widget.AddWordView;
import com.alsavex.yaoyaoclient.widget.LKNetworkRoundImageView;

import java.util.ArrayList;

public class RunnerDetailsActivity extends LKTitleBarActivity implements
		android.view.View.OnClickListener {
	private LKNetworkRoundImageView mImage;
	private ImageView sex;
	private TextView lv;
	private TextView name;
	private TextView sex1;
	private TextView num;
	private TextView tel;
	private TextView company;
	private TextView tag;
	private RatingBar mRB;
	private Runner mRunner;
	private AddWordView mView;
	private Button cancle;
	private Button collect;
	private TextView juli;
	private TextView isin;
	private ListView mList;
	private Adapter mAdapter;
	private RelativeLayout view;
	private CommentListRequest mRequest;
	private String mErrorMsg;
	/**
	 * 1-based number of the next comment page to fetch; it is advanced only in the success
	 * callback.
	 */
	private int mPageIndex = 1;
	/**
	 * Used only to detect the last page: a response with fewer items than this ends paging.
	 */
	private int mPageSize = 10;
	/**
	 * Set once a page comes back short or empty; from then on the adapter drops the footer row.
	 */
	private boolean isEnd = false;
	private ArrayList<Comment> myCommentList = new ArrayList<Comment>();
	private CollectRunnerRequest mClooect;
	private CancleCollectRequest mCancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_runner_detail);
		setTitle("跑客详情");
		RunnerDetailsBuilder mBuilder = new RunnerDetailsBuilder(getIntent());
		mRunner = mBuilder.getRunner();
		// With no runner the activity finishes before initViews, so no view field is bound in that
		// case.
		if (mRunner == null) {
			showToast("数据有误");
			finish();
		} else {
			initViews();
		}
	}

	private void initViews() {
		view = (RelativeLayout) findViewById(R.id.runner_content);
		// Made visible again in both callbacks of requestCommentList.
		view.setVisibility(View.INVISIBLE);
		mList = (ListView) findViewById(R.id.runnerdetail_commentlist);
		// The header is added with isSelectable false, so it takes no clicks; the list passes
		// positions to the adapter without counting it, so adapter position 0 is the first
		// comment.
		mList.addHeaderView(
				LayoutInflater.from(this).inflate(
						R.layout.activity_runner_detail_head, null), null,
				false);
		mList.setClickable(false);
		mAdapter = new Adapter();
		mList.setAdapter(mAdapter);
		mImage = (LKNetworkRoundImageView) findViewById(R.id.runner_details_image);
		mImage.setDefaultImageResId(R.drawable.icon_lancher);
		sex = (ImageView) findViewById(R.id.runner_details_sex);
		lv = (TextView) findViewById(R.id.runner_details_lv);
		name = (TextView) findViewById(R.id.runner_details_name);
		sex1 = (TextView) findViewById(R.id.runner_details_sex1);
		num = (TextView) findViewById(R.id.runner_details_num);
		tel = (TextView) findViewById(R.id.runner_details_tel);
		company = (TextView) findViewById(R.id.runner_details_company);
		tag = (TextView) findViewById(R.id.runner_details_tag);
		mRB = (RatingBar) findViewById(R.id.runner_details_star);
		mView = (AddWordView) findViewById(R.id.runner_tags);
		cancle = (Button) findViewById(R.id.runnerdetail_cancle);
		collect = (Button) findViewById(R.id.runnerdetail_col);
		juli = (TextView) findViewById(R.id.runner_details_juli);
		isin = (TextView) findViewById(R.id.runner_details_ison);
		cancle.setOnClickListener(this);
		collect.setOnClickListener(this);
		upDateUi(mRunner);
		// Only page 1 is requested here; later pages are requested from the adapter's loading
		// footer.
		requestCommentList(mPageIndex);

	}

	@SuppressLint("NewApi")
	private void upDateUi(Runner mRunner) {
		this.mRunner = mRunner;
		mImage.setImageUrl(this.mRunner.head,
				VolleyImageLoader.imageLoader(LKApplication.instance()));
		// Only gender "1" selects the male icon and text; any other value, including null, falls
		// into the female branch.
		if ("1".equals(this.mRunner.gender)) {
			sex.setImageDrawable(getResources().getDrawable(R.drawable.man));
			sex1.setText(" 男");
		} else {
			sex.setImageDrawable(getResources().getDrawable(R.drawable.woman));
			sex1.setText(" 女");
		}
		lv.setText("LV" + this.mRunner.rank);
		name.setText(this.mRunner.nick_name);
		num.setText(this.mRunner.service_num + "单");
		// Keeps the first three characters and everything from index 7, for example "13812345678"
		// becomes "138****5678"; user_name must have at least seven characters or substring
		// throws.
		String tel_string = this.mRunner.user_name.substring(0, 3) + "****"
				+ this.mRunner.user_name.substring(7, this.mRunner.user_name.length());
		tel.setText(tel_string);
		company
				.setText(TextUtils.isEmpty(this.mRunner.store_name) ? ""
						: this.mRunner.store_name);
		// score is parsed as an integer and sets how many stars the bar has, not its rating; a
		// non-numeric score throws NumberFormatException.
		mRB.setNumStars(Integer.valueOf(this.mRunner.score));
		if ("1".equals(this.mRunner.work_status)) {
			isin.setText("当前在线");
		} else {
			isin.setText("当前离线");
			// Only the offline branch sets a colour; the online text keeps the colour from the
			// layout.
			isin.setTextColor(getResources().getColor(R.color.gray));
		}
		juli.setText("距离您：" + this.mRunner.range + "KM");
		// Each title becomes a tag-styled TextView appended to mView; a null list shows one
		// unstyled placeholder, while an empty non-null list adds nothing.
		if (this.mRunner.titles != null) {
			for (int i = 0; i < this.mRunner.titles.size(); i++) {
				TextView textview = new TextView(this);
				textview
						.setBackground(getResources().getDrawable(R.drawable.bg_tag1));
				textview.setText(this.mRunner.titles.get(i).title_name);
				mView.addView(textview);
			}
		} else {
			TextView textview = new TextView(this);
			textview.setBackground(null);
			textview.setText("暂无标签");
			mView.addView(textview);
		}
		if (this.mRunner.prove != null && this.mRunner.prove.size() > 0) {
			tag.setText(getTags((ArrayList<Prove>) this.mRunner.prove));
		} else {
			tag.setText("");
		}
	}

	/**
	 * Joins the prove_name values with commas and drops the trailing one, so names A and B give
	 * "A,B"; the caller passes only non-empty lists, since an empty one would make the substring
	 * end -1.
	 */
	private String getTags(ArrayList<Prove> prove) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < prove.size(); i++) {
			sb.append(prove.get(i).prove_name + ",");
		}
		return sb.toString()
				.substring(0, sb.toString().length() - 1);
	}

	/**
	 * Maps positions to row kinds: DATA for each loaded comment, then at most one trailing row
	 * that is LOADING, RETRY, or EMPTY when nothing loaded and paging ended.
	 */
	class Adapter extends ListAdapter {

		@Override
		public Object getItem(int position) {
			if (position < myCommentList.size()) {
				return DATA;
			} else if (myCommentList.size() == 0 && isEnd) {
				return EMPTY;
			} else {
				return TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY;
			}
		}

		@Override
		public int getCount() {
			// For example, 10 comments with isEnd false gives 11 rows, the last being the footer;
			// 0 comments with isEnd true gives a single EMPTY row.
			return (myCommentList.size() == 0 && isEnd) ? 1
					: (isEnd ? myCommentList.size()
							: (myCommentList.size() + 1));
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only comment rows are enabled, so the footer states are not selectable list items.
			return getItem(position) == DATA;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);
			if (item == DATA) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.item_comment_layout, parent, false);
				}
				// Recycled or inflated views are cast to CommentItem, so the root of
				// item_comment_layout must be a CommentItem.
				CommentItem view = (CommentItem) convertView;
				view.update(myCommentList.get(position));
			} else if (item == LOADING) {
				// Drawing the footer is what fetches the next page; because requestCommentList
				// cancels any pending request first, repeated redraws of this row restart the
				// fetch rather than stacking requests.
				requestCommentList(mPageIndex);
				convertView = getLoadingItem(parent, "正在获取...");
			} else if (item == EMPTY) {
				String emptyMsg = "没有评论";
				convertView = getEmptyItem(parent, emptyMsg,
						R.drawable.no_comment, "", new IEmptyClick() {

							@Override
							public void onEmptyClick() {
							}
						});
			} else if (item == RETRY) {
				convertView = getRetryItem(parent, mErrorMsg, new IRetry() {

					@Override
					public void retry() {
						// Clearing the error turns the footer back into LOADING, which requests
						// the same page again.
						mErrorMsg = null;
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Returns paging state to its initial values: page 1, not ended, no comments, no error.
	 */
	private void reset() {
		mPageIndex = 1;
		isEnd = false;
		myCommentList.clear();
		mErrorMsg = null;
	}

	private void requestCommentList(int pageIndex) {
		// Cancelling the previous request keeps at most one comment request in flight.
		if (mRequest != null) {
			mRequest.cancel();
		}
		CommentListRequest.Input input = new CommentListRequest.Input();
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		input.type = "";
		input.paoke_id = mRunner.user_id;
		// The page sent is read from mPageIndex, which the success callback advances.
		input.curPage = mPageIndex + "";
		input.page = "10";
		mRequest = new CommentListRequest(this, input, CommentList.class);
		sendJsonRequest(mRequest, new IRequestListener<CommentList>() {

			@Override
			public void onSucceed(BaseRequest request, CommentList result) {

				mRequest = null;
				// The index advances on every success, including an empty page, so the next fetch
				// asks for the following page.
				mPageIndex++;
				if (result.list != null && result.list.size() > 0) {
					myCommentList.addAll(result.list);
					// For example, 7 results with mPageSize 10 marks this as the last page.
					if (result.list.size() < mPageSize) {
						isEnd = true;
					}
				} else {
					isEnd = true;
				}
				mAdapter.notifyDataSetChanged();
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailed(BaseRequest request, int code, String msg) {
				mRequest = null;
				view.setVisibility(View.VISIBLE);
				// A non-empty mErrorMsg turns the footer into RETRY until a tap on it clears it.
				mErrorMsg = TextUtils.isEmpty(msg) ? "网络请求出错" : msg;
				mAdapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * Cancels any pending collect request, sends the current user's id with the runner id, and
	 * shows a progress dialog that both callbacks dismiss.
	 */
	private void collectRunner(String paoke_id) {
		if (mClooect != null) {
			mClooect.cancel();
		}
		CollectRunnerRequest.Input input = new CollectRunnerRequest.Input();
		input.paoke_id = paoke_id;
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		mClooect = new CollectRunnerRequest(this, input, OrderList.class);
		showProgressDialog("");
		sendJsonRequest(mClooect, new IRequestListener<OrderList>() {

			@Override
			public void onSucceed(BaseRequest request, OrderList result) {
				mClooect = null;
				dismissDialog();
				showToast("收藏成功");
			}

			@Override
			public void onFailed(BaseRequest request, int code, String msg) {
				showToast(TextUtils.isEmpty(msg) ? "网络请求出错" : msg);
				dismissDialog();
			}
		});
	}

	/**
	 * Same flow as collectRunner for removing the collection; on success it also sends a local
	 * broadcast so receivers registered for that action can react.
	 */
	private void cancle(String paoke_id) {
		if (mCancle != null) {
			mCancle.cancel();
		}
		CancleCollectRequest.Input input = new CancleCollectRequest.Input();
		input.paoke_id = paoke_id;
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		mCancle = new CancleCollectRequest(this, input, OrderList.class);
		showProgressDialog("");
		sendJsonRequest(mCancle, new IRequestListener<OrderList>() {

			@Override
			public void onSucceed(BaseRequest request, OrderList result) {
				mClooect = null;
				dismissDialog();
				showToast("取消收藏成功");
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(
								new Intent("com.alsavex.yaoyaoclient.canclecoll"));
			}

			@Override
			public void onFailed(BaseRequest request, int code, String msg) {
				showToast(TextUtils.isEmpty(msg) ? "网络请求出错" : msg);
				dismissDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks from a user who is not logged in do nothing.
		if (LKHelper.isLogin()) {
			if (v == cancle) {
				cancle(mRunner.user_id);
			} else if (v == collect) {
				collectRunner(mRunner.user_id);
			}
		}
	}

}
