/*
 * Lists the orders the user has accepted, one page at a time, with a filter between all orders and
 * those in progress. Each load first asks for the current location, then sends a page request with
 * the user, city, page number and filter. Results are appended to mOrderList, and the adapter
 * shows them plus at most one trailing row for loading, retry or empty. Drawing the loading row
 * starts the next page, so reaching the end of the list pages on. A filter tap, a pull to refresh
 * or a GET_IT broadcast runs reset and then loads page one.
 */
package com.alsavex.yaoyaoclient.business.my.receiveorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.MySentOrderList;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.MyAcceptOrderListRequest;
import com.alsavex.yaoyaoclient.request.NoticeMoneyRequest;
import com.alsavex.yaoyaoclient.widget.NoticeDialog;

import java.util.ArrayList;

public class ReceiveOrderActivity extends LKTitleBarActivity implements
		View.OnClickListener {

	private TextView all, doing;
	private LinearLayout all_ll, doing_ll;
	private ListView mList;
	private Adapter mAdapter;
	private SwipeRefreshLayout mSwipeLayout;
	private String flag = ""; // ""为全部，"1"为进行中
	private MyAcceptOrderListRequest mRequest;
	/**
	 * The next page to ask for; it starts at 1 and moves on only after a successful response.
	 */
	private int mPageIndex = 1;
	/**
	 * A page shorter than this marks the end of the list, while the request itself sends the
	 * literal page size "10".
	 */
	private int mPageSize = 10;
	/**
	 * Becomes true after a short or empty page, which stops the adapter from adding its trailing
	 * loading row.
	 */
	private boolean isEnd = false;
	/**
	 * When non-null, the trailing row becomes a retry row showing this text.
	 */
	private String mErrorMsg;
	private ArrayList<MySentOrderList.MySentOrder> mOrderList = new ArrayList<MySentOrderList.MySentOrder>();
	private NoticeMoneyRequest mnotice;
	/**
	 * Kept so that onDestroy unregisters the same receiver instance.
	 */
	private BroadcastReceiver mOrderUpdateReciver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreceive);
		setTitle("我的接单");
		initViews();
		registOrderUpdateBroadcast();
	}

	// 注册接单广播接收器，收到广播后重新加载列表
	private void registOrderUpdateBroadcast() {
		IntentFilter BROADCAST_GET_IT = new IntentFilter(
				"com.alsavex.yaoyaoclient.GET_IT");
		mOrderUpdateReciver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.alsavex.yaoyaoclient.GET_IT".equals(intent.getAction())) {
					reset();
					doAction();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mOrderUpdateReciver, BROADCAST_GET_IT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 在activity 被摧毁时发送login_in广播
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.alsavex.yaoyaoclient.login_in"));
		unRegiesteOrderUpdateBroadcast();
	}

	// 注销广播的方法
	private void unRegiesteOrderUpdateBroadcast() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mOrderUpdateReciver);
	}

	private void initViews() {
		all = (TextView) findViewById(R.id.mysent_all1);
		doing = (TextView) findViewById(R.id.mysent_doing1);
		all_ll = (LinearLayout) findViewById(R.id.mycent_allll1);
		doing_ll = (LinearLayout) findViewById(R.id.mycent_doingll1);
		mList = (ListView) findViewById(R.id.mysent_list1);
		// No load is started in onCreate: with an empty list and isEnd false, the adapter reports
		// a single loading row, and drawing that row triggers the first request.
		mAdapter = new Adapter();
		mList.setAdapter(mAdapter);
		all_ll.setOnClickListener(this);
		doing_ll.setOnClickListener(this);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.mysent_list_pull1);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reset();
				doAction();
				// The spinner is stopped at once because doAction only starts asynchronous work;
				// the progress dialog from getDate shows the load instead.
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	private void doAction() {
		LKHelper.locationManager().requestLocation(
				new LocationManager.ILocationListener() {
					@Override
					public void receiveLocation(Location loc) {
						// Without a province no request is sent and the list is left as it was,
						// apart from a toast.
						if (loc.province != null) {
							getDate(mPageIndex, loc);
						} else {
							showToast("网络不佳，请稍后再试");
						}
					}
				});
	}

	private void reset() {
		// A page still on its way belongs to the list before the reset, so it is let go, and
		// so is the progress shown for it.
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
			dismissDialog();
		}
		mPageIndex = 1;
		isEnd = false;
		mOrderList.clear();
		mErrorMsg = null;
		// A fresh adapter makes the ListView rebuild from the cleared state, so old order rows are
		// not reused on screen.
		mAdapter = new Adapter();
		mList.setAdapter(mAdapter);
	}

	private void getDate(final int pageIndex, Location loc) {
		// Cancelling here means that when reset's caller and the new loading row both start a
		// load, only the later request stays live.
		if (mRequest != null) {
			mRequest.cancel();
		}


		MyAcceptOrderListRequest.Input input = new MyAcceptOrderListRequest.Input();
		// A logged-in user and a selected city are required, since both are dereferenced here.
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		// curPage comes from mPageIndex; after two successful pages, for example, it is "3".
		input.curPage = "" + mPageIndex;
		input.page = "10";
		input.lat = "" + loc.latitude;
		input.lng = "" + loc.longitude;
		input.status = flag;
		mRequest = new MyAcceptOrderListRequest(this, input,
				MySentOrderList.class);
		showProgressDialog("");
		sendJsonRequest(mRequest, new IRequestListener<MySentOrderList>() {

			@Override
			public void onSucceed(BaseRequest request, MySentOrderList response) {
				mRequest = null;
				mPageIndex++;
				// A full page of 10 leaves isEnd false so the loading row fetches more; a page of
				// 7, an empty list or a null list sets isEnd and ends paging.
				if (response.list != null && response.list.size() > 0) {
					mOrderList.addAll(response.list);
					if (response.list.size() < mPageSize) {
						isEnd = true;
					}
				} else {
					isEnd = true;
				}
				dismissDialog();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(BaseRequest request, int errCode, String errMsg) {
				dismissDialog();
				mRequest = null;
				// An empty error text is replaced so the retry row always has a message.
				mErrorMsg = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab highlights itself, greys the other, sets the status filter, then drops the
		// current list and loads page one.
		if (v == all_ll) {
			all.setTextColor(getResources().getColor(R.color.nowtheme));
			flag = "";
			doing.setTextColor(getResources().getColor(R.color.flaggray));
			reset();
			doAction();
		} else if (v == doing_ll) {
			doing.setTextColor(getResources().getColor(R.color.nowtheme));
			flag = "1";
			all.setTextColor(getResources().getColor(R.color.flaggray));
			reset();
			doAction();
		}
	}

	// 发送提醒请求
	private void noticeMoney(String id) {
		// A notice still pending is cancelled before the new one is sent; the response body is
		// ignored and only success or failure is reported.
		if (mnotice != null) {
			mnotice.cancel();
		}
		NoticeMoneyRequest.Input input = new NoticeMoneyRequest.Input();
		input.task_id = id;
		mnotice = new NoticeMoneyRequest(this, input, OrderList.class);
		showProgressDialog("");
		sendJsonRequest(mnotice, new IRequestListener<OrderList>() {
			@Override
			public void onSucceed(BaseRequest baseRequest, OrderList response) {
				mnotice = null;
				dismissDialog();
				showToast("提醒成功");
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errMsg) {
				mnotice = null;
				showToast(errMsg);
				dismissDialog();

			}
		});
	}

	class Adapter extends ListAdapter {
		@Override
		public int getCount() {
			// Worked cases: 0 orders with isEnd gives 1 (the empty row), 0 without isEnd gives 1
			// (loading), 15 without isEnd gives 16, and 15 with isEnd gives 15.
			return (mOrderList.size() == 0 && isEnd) ? 1 : (mOrderList.size() + (isEnd ? 0
					: 1));
		}

		@Override
		public Object getItem(int position) {
			// Returns a row-type marker, not the order: positions inside the list are DATA, and
			// the one row past them is EMPTY, LOADING or RETRY.
			return position < mOrderList.size() ? DATA
					: (mOrderList.size() == 0 && isEnd) ? EMPTY
							: TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object type = getItem(position);
			View item;
			if (type == DATA) {
				MyOrderInItem tv;
				// A recycled view is reused only when it is an order row, since the trailing
				// loading, empty and retry rows share the same recycler.
				if (convertView == null || !(convertView instanceof MyOrderInItem)) {
					tv = (MyOrderInItem) getLayoutInflater().inflate(
							R.layout.item_myorderin_layout, parent, false);
				} else {
					tv = (MyOrderInItem) convertView;
				}
				item = tv;
                tv.setMyInOrderActionListener(new MyOrderInItem.MyInOrderListener() {
                    @Override
                    public void pay(Order myOrder) {
                        Intent in = LKIntentFactory.genePayBuilderWithParam()
                                .setOrder(myOrder).build();
                        startActivity(in);
                    }

                    @Override
                    public void notice(String taskid) {
                        noticeMoney(taskid);
                    }

                    @Override
                    public void detailsOrder(Order myOrder) {
                        Intent in = LKIntentFactory.geneOrderDetailsBuilder()
                                .setTaskId(myOrder.task_id).setType("get")
                                .build();
                        startActivity(in);
                    }

                    @Override
                    public void callHe(final String phone) {
                        final NoticeDialog mDialog = new NoticeDialog(
                                ReceiveOrderActivity.this, "拨打" + phone
                                + "?");
                        mDialog.setMyNoticeDialogListener(new NoticeDialog.MyNoticeDialogListener() {
                            @Override
                            public void ensure() {
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call itself.
                                Uri uri = Uri.parse("tel:" + phone.toString());
                                Intent in = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(in);
                                mDialog.cancel();
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                    }
                });
				tv.update(mOrderList.get(position));
			} else if (type == LOADING) {
				// Each time this row is drawn it requests the next page; getDate cancels any
				// request still pending, so redraws do not stack requests.
				doAction();
				item = getLoadingItem(parent, "正在获取...");
			} else if (type == EMPTY) {
				String errorMsg = "没有订单";
				item = getEmptyItem(parent, errorMsg, R.drawable.icon_28, "",
						new IEmptyClick() {
							@Override
							public void onEmptyClick() {
							}
						});
			} else if (type == RETRY) {
				item = getRetryItem(parent, mErrorMsg, new IRetry() {
					@Override
					public void retry() {
						// Clearing the error turns the trailing row back into LOADING, and drawing
						// that row reloads the failed page.
						mErrorMsg = null;
						mAdapter.notifyDataSetChanged();
					}
				});
			} else {
				item = null;
			}
			return item;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only order rows respond to taps; the loading, empty and retry rows do not.
			return getItem(position) == DATA;
		}
	}
}
