/*
 * Shows the orders the signed-in user has accepted as a paged list, together with a panel that
 * prompts the user to apply or says the application is under review. A page load runs reset() and
 * then doAction(), which waits for a location fix before getDate requests the page at mPageIndex.
 * This happens when the page becomes visible, on a swipe refresh, or on a GET_IT or city-change
 * local broadcast. The adapter reads the shared mOrderList, isEnd and mErrorMsg, and whenever it
 * draws its trailing loading row it asks for the next page. getData loads the user's center info
 * once per view and uses it to decide whether the panel is visible.
 */
package com.alsavex.yaoyaoclient.business.doing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.business.my.receiveorder.MyOrderInItem;
import com.alsavex.yaoyaoclient.common.LKBaseFragment;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.MyCenter;
import com.alsavex.yaoyaoclient.data.MySentOrderList;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.MyAcceptOrderListRequest;
import com.alsavex.yaoyaoclient.request.MyCenterRequset;
import com.alsavex.yaoyaoclient.request.NoticeMoneyRequest;
import com.alsavex.yaoyaoclient.widget.NoticeDialog;

import java.util.ArrayList;

public class MyReceiveFragmentActivity extends LKBaseFragment {
	private RelativeLayout nodata;
	/**
	 * Sent as the status filter of every page request; nothing in this class changes it.
	 */
	private String flag = "1";
	private ListView mList;
	private Adapter mAdapter;
	/**
	 * 1-based page number that getDate sends as curPage; it goes up by one only after a page
	 * succeeds.
	 */
	private int mPageIndex = 1;
	/**
	 * A page with fewer rows than this ends paging; for example, 7 rows sets isEnd.
	 */
	private int mPageSize = 10;
	/**
	 * Once true, the adapter drops its trailing loading row, so no further page is fetched until
	 * reset().
	 */
	private boolean isEnd = false;
	/**
	 * When non-empty, the trailing row becomes a retry row that shows this text instead of a
	 * loading row.
	 */
	private String mErrorMsg;
	private ArrayList<MySentOrderList.MySentOrder> mOrderList = new ArrayList<MySentOrderList.MySentOrder>();
	private MyAcceptOrderListRequest mRequest;
	private NoticeMoneyRequest mnotice;
	private BroadcastReceiver mOrderUpdateReciver;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Request for the user's center info, kept apart from mRequest, which is the order page
	 * request.
	 */
	private MyCenterRequset mRequset;
	/**
	 * Latest center info; the apply button reads its user head, so it must be loaded before that
	 * button is tapped.
	 */
	private MyCenter mInfo;
	private TextView tv;
	private Button btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_in, null);
		nodata = (RelativeLayout) view.findViewById(R.id.cont_nodata_view);
		tv = (TextView) view.findViewById(R.id.no_find_tv);
		btn = (Button) view.findViewById(R.id.no_find_bt);
		initViews(view);
		getData(view);
		return view;
	}

	/**
	 * Routes four actions to one receiver. GET_IT and city change reload the list from page 1,
	 * userinfo change hides the panel, and apply puts the button into the same under-review state
	 * that getData sets.
	 */
	private void registOrderUpdateBroadcast() {
		IntentFilter BROADCAST_APPLY_OK = new IntentFilter(
				"com.alsavex.yaoyaoclient.apply");
		IntentFilter BROADCAST_GET_IT = new IntentFilter(
				"com.alsavex.yaoyaoclient.GET_IT");
		IntentFilter BROADCAST_USERINFO_CHANGE = new IntentFilter(
				"com.alsavex.yaoyaoclient.userinfo_changge");
		IntentFilter BROADCAST_INDEXINFO_CHANGE = new IntentFilter(
				"com.alsavex.yaoyaoclient.city_changge");

		mOrderUpdateReciver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.alsavex.yaoyaoclient.GET_IT".equals(intent.getAction())
						|| "com.alsavex.yaoyaoclient.city_changge"
								.equals(intent.getAction())) {
					reset();
					doAction();
				} else if ("com.alsavex.yaoyaoclient.userinfo_changge"
						.equals(intent.getAction())) {
					nodata.setVisibility(View.GONE);
				} else if ("com.alsavex.yaoyaoclient.apply".equals(intent
						.getAction())) {
					btn.setClickable(false);
					btn.setEnabled(false);
					btn.setText("审核中");
					btn.setVisibility(View.GONE);
					tv.setText("审核中,请耐心等待");
				}
			}
		};
		// All four filters share one receiver instance, so the single unregisterReceiver call in
		// onDestroy removes every registration.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mOrderUpdateReciver, BROADCAST_APPLY_OK);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mOrderUpdateReciver, BROADCAST_GET_IT);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mOrderUpdateReciver, BROADCAST_USERINFO_CHANGE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mOrderUpdateReciver, BROADCAST_INDEXINFO_CHANGE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegiesteOrderUpdateBroadcast();
	}

	private void unRegiesteOrderUpdateBroadcast() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mOrderUpdateReciver);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible to the user, the list is rebuilt from page 1.
		if (isVisibleToUser) {
			reset();
			doAction();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate, paired with onDestroy, keeps the receiver alive across view
		// re-creation.
		registOrderUpdateBroadcast();
	}

	private void initViews(View view) {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = LKIntentFactory.geneApplyBuilder().build();
				// Passes an empty string rather than an empty or null head to the apply screen.
				i.putExtra(
						"head",
						TextUtils.isEmpty(mInfo.user.head) == true ? ""
								: mInfo.user.head);
				startActivity(i);
			}
		});
		mList = (ListView) view.findViewById(R.id.mysent_list2);
		mAdapter = new Adapter();
		mList.setAdapter(mAdapter);
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.mysent_list_pull2);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The spinner is stopped at once; loading progress is shown by the dialog that getDate
		// opens.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reset();
				doAction();
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	private void getData(View view) {
		// Drops any earlier center request so that only the newest reply updates mInfo.
		if (mRequset != null) {
			mRequset.cancel();
		}
		MyCenterRequset.Input input = new MyCenterRequset.Input();
		// Nothing is requested for a signed-out user; user_id is set only when the stored user has
		// one.
		if (LKHelper.isLogin() == true) {
			if (LKHelper.isLogin() == true
					&& LKHelper.getUseInfoManager().getUserInfo().user.user_id != null) {
				input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
			}
			input.city_id = LKHelper.getCityIdManager().getCity().city_id;
			mRequset = new MyCenterRequset(getActivity(), input,
					MyCenter.class);
			showProgressDialog("");
			sendJsonRequest(mRequset, new IRequestListener<MyCenter>() {

				@Override
				public void onSucceed(BaseRequest baseRequest, MyCenter response) {
					mRequset = null;
					if (response != null) {
						mInfo = response;
					}
					// A reply without a body, and no earlier one, is a failed load.
					if (mInfo == null) {
						onFailed(baseRequest, 0, null);
						return;
					}
					// The panel shows with an active apply button when is_paoke is not "1" and
					// is_identify is "0". It shows in the under-review state when is_identify is
					// "2". In every other case it is hidden; for example, is_paoke "1" with
					// is_identify "0" hides it.
					if (LKHelper.isLogin() == true
							&& "1".equals(mInfo.user.is_paoke) == false
							&& "0".equals(mInfo.user.is_identify)) {
						nodata.setVisibility(View.VISIBLE);
					} else if (LKHelper.isLogin() == true
							&& "2".equals(mInfo.user.is_identify)) {
						nodata.setVisibility(View.VISIBLE);
						btn.setClickable(false);
						btn.setEnabled(false);
						btn.setText("审核中");
						btn.setVisibility(View.GONE);
						tv.setText("审核中,请耐心等待");
					} else {
						nodata.setVisibility(View.GONE);
					}
					dismissDialog();
				}

				@Override
				public void onFailed(BaseRequest baseRequest, int i, String s) {
					mRequset = null;
					showToast(TextUtils.isEmpty(s) == true ? "网络请求出错" : s);
					dismissDialog();

				}
			});
		}
	}

	private void doAction() {

		// The page request waits for an asynchronous location fix, because latitude and longitude
		// are part of its input. A fix without a province only shows a toast, which leaves the
		// list as it was.
		LKHelper.locationManager().requestLocation(
				new LocationManager.ILocationListener() {

					@Override
					public void receiveLocation(Location loc) {
						if (loc.province != null) {
							getDate(mPageIndex, loc);
						} else {
							showToast("网络不佳，请稍后再试");
						}
					}
				});
	}

	private void reset() {
		// Starts over from page 1 with no error, and cancels a page request still in flight (and
		// its progress dialog) so its answer is not appended. A fresh adapter is attached so the
		// list redraws from the top; before the view exists, onCreateView attaches it.
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
			dismissDialog();
		}
		mPageIndex = 1;
		isEnd = false;
		mOrderList.clear();
		mErrorMsg = null;
		mAdapter = new Adapter();
		if (mList != null) {
			mList.setAdapter(mAdapter);
		}
	}

	private void getDate(int pageIndex, Location loc) {
		// Cancelling the earlier page request means a second call, such as one from a redrawn
		// loading row, replaces the first instead of adding rows twice.
		if (mRequest != null) {
			mRequest.cancel();

		}
		MyAcceptOrderListRequest.Input input = new MyAcceptOrderListRequest.Input();
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		// The page number comes from the mPageIndex field, so callers must not change it between
		// reset() and the reply.
		input.curPage = "" + mPageIndex;
		input.page = "" + 10;
		input.lat = loc.latitude + "";
		input.lng = loc.longitude + "";
		input.status = flag;
		mRequest = new MyAcceptOrderListRequest(getActivity(), input,
				MySentOrderList.class);
		showProgressDialog("");
		sendJsonRequest(mRequest, new IRequestListener<MySentOrderList>() {

			@Override
			public void onSucceed(BaseRequest request,
					MySentOrderList response) {
				mRequest = null;
				// Worked example: page 1 returns 10 rows, so the list holds 10, isEnd stays false
				// and mPageIndex becomes 2. Drawing the loading row then fetches page 2; if that
				// returns 3 rows, the list holds 13 and isEnd is set.
				mPageIndex++;
				if (response.list != null && response.list.size() > 0) {
					mOrderList.addAll(response.list);
					if (response.list.size() < mPageSize) {
						isEnd = true;
					}
				} else {
					isEnd = true;
				}
				// Tells other local listeners that a page of accepted orders has arrived.
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent("com.alsavex.yaoyaoclient.index_round"));
				dismissDialog();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(BaseRequest request, int errCode,
					String errMsg) {
				// mPageIndex is left unchanged here, so a retry asks for the same page again.
				dismissDialog();
				mRequest = null;
				mErrorMsg = TextUtils.isEmpty(errMsg) == true ? "网络请求出错"
						: errMsg;
				mAdapter.notifyDataSetChanged();

			}
		});
	}

	private void noticeMoney(String id) {
		// Only one reminder request is kept in flight; the body of a successful reply is not read.
		if (mnotice != null) {
			mnotice.cancel();
		}
		NoticeMoneyRequest.Input input = new NoticeMoneyRequest.Input();
		input.task_id = id;
		mnotice = new NoticeMoneyRequest(getActivity(), input, OrderList.class);
		showProgressDialog("");
		sendJsonRequest(mnotice, new IRequestListener<OrderList>() {

			@Override
			public void onSucceed(BaseRequest baseRequest, OrderList response) {
				mnotice = null;
				dismissDialog();
				showToast("提醒成功");
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int i, String s) {
				mnotice = null;
				showToast(s);
				dismissDialog();
			}
		});
	}

	/**
	 * Rows are the loaded orders followed by at most one status row: loading, retry, or empty when
	 * nothing was found.
	 */
	class Adapter extends ListAdapter {

		@Override
		public int getCount() {
			// With 0 orders and isEnd set there is 1 row, the empty row. With 10 orders and more
			// pages there are 11, the last being loading or retry. With 13 orders and isEnd set
			// there are 13.
			if (mOrderList.size() == 0 && isEnd) {
				return 1;
			} else {
				return (mOrderList.size() + (isEnd ? 0 : 1));
			}
		}

		@Override
		public Object getItem(int position) {
			if (position < mOrderList.size()) {
				// Returns marker objects instead of orders; getView and isEnabled compare them by
				// identity.
				return DATA;
			} else if (mOrderList.size() == 0 && isEnd) {
				return EMPTY;
			} else {
				return TextUtils.isEmpty(mErrorMsg) == true ? LOADING : RETRY;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only order rows respond to taps; status rows ignore them.
			return getItem(position) == DATA;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup parent) {
			Object item = getItem(position);
			View rtn;
			if (item == DATA) {
				MyOrderInItem convertView;
				// A recycled view is reused only if it is an order row, because status rows come
				// from other layouts.
				if (arg1 == null || !(arg1 instanceof MyOrderInItem)) {
					convertView = (MyOrderInItem) getActivity()
							.getLayoutInflater().inflate(
									R.layout.item_myorderin_layout, parent,
									false);
				} else {
					convertView = (MyOrderInItem) arg1;
				}
				// The listener is set again on each bind. The item hands its own order or task id
				// to these callbacks, so a recycled row acts on the order it currently shows.
				convertView
						.setMyInOrderActionListener(new MyOrderInItem.MyInOrderListener() {

							@Override
							public void pay(Order order) {
								Intent in = LKIntentFactory
										.genePayBuilderWithParam()
										.setOrder(order).build();
								startActivity(in);

							}

							@Override
							public void notice(String taskid) {
								noticeMoney(taskid);
							}

							@Override
							public void detailsOrder(Order order) {
								Intent in = LKIntentFactory
										.geneOrderDetailsBuilder()
										.setTaskId(order.task_id)
										.setType("get").build();
								startActivity(in);

							}

							@Override
							public void callHe(final String phone) {
								final NoticeDialog mDialog = new NoticeDialog(
										getActivity(), "拨打" + phone + "?");
								mDialog.setMyNoticeDialogListener(new NoticeDialog.MyNoticeDialogListener() {

									@Override
								public void ensure() {
										// ACTION_DIAL only opens the dialer with the number filled
										// in; the user still places the call.
										Uri uri = Uri.parse("tel:"
												+ phone.toString());
										Intent in = new Intent(
												Intent.ACTION_DIAL, uri);
										startActivity(in);
										mDialog.cancel();
										mDialog.dismiss();
									}
								});
								mDialog.show();

							}
						});
				convertView.update(mOrderList.get(position));
				rtn = convertView;
			} else if (item == LOADING) {
				// Drawing this row is what fetches the next page; getDate cancels any page request
				// still running, so repeated draws send one request at a time.
				doAction();
				rtn = getLoadingItem(parent, "正在获取...");

			} else if (item == EMPTY) {
				String errorMsg = "没有订单";
				rtn = getEmptyItem(parent, errorMsg,
						R.drawable.icon_28, "", new IEmptyClick() {

							@Override
							public void onEmptyClick() {
							}
						});
			} else if (item == RETRY) {
				// Clearing the error turns this row back into a loading row, and redrawing that
				// row fetches the failed page again.
				rtn = getRetryItem(parent, mErrorMsg, new IRetry() {

					@Override
					public void retry() {
						mErrorMsg = null;
						mAdapter.notifyDataSetChanged();
					}
				});
			} else {
				rtn = null;
			}

			return rtn;
		}
	}

}
