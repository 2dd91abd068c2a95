/*
 * Paged list of orders near the current location. The adapter drives the loading: while the list
 * has not reached its end, it adds a trailing loading row, and drawing that row calls doAction,
 * which gets the location and requests page mPageIndex for the current city. Each successful page
 * is appended and moves the page index forward. A short or empty page marks the end, and a failure
 * turns the trailing row into a retry row. Pull-to-refresh, a city-change or GET_IT broadcast, and
 * a successful tucao all call reset and then doAction to start again from page 1.
 */
package com.alsavex.yaoyaoclient.business.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKBaseFragment;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.request.NearByOrderListRequest;
import com.alsavex.yaoyaoclient.request.ToCaoRequest;

import java.util.ArrayList;

public class NearByOrderFragment extends LKBaseFragment implements
		NearByOrderItem.OrderActonListener {
	private ListView mList;
	private Adapter mAdapter;
	/**
	 * The next page to request, starting at 1. Only a successful response moves it forward.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;
	/**
	 * Set once a page comes back empty or shorter than mPageSize. It removes the trailing loading
	 * row, so no further pages are requested.
	 */
	private boolean isEnd = false;
	private SwipeRefreshLayout mSwipeLayout;
	private ArrayList<Order> mOrderList = new ArrayList<Order>();
	private Location cur = new Location();
	private NearByOrderListRequest mRequest;
	/**
	 * Non-null after a failure. It turns the trailing row from a loading row into a retry row that
	 * shows this text.
	 */
	private String mErrorMsg;
	private ToCaoRequest mToCao;
	private BroadcastReceiver mOrderUpdateReciver;
	private String id;

	private void registOrderUpdateBroadcast() {
		IntentFilter BROADCAST_GET_IT = new IntentFilter(
				"com.alsavex.yaoyaoclient.GET_IT");
		IntentFilter BROADCAST_LOGIN_IN = new IntentFilter(
				"com.alsavex.yaoyaoclient.login_in");
		IntentFilter BROADCAST_INDEXINFO_CHANGE = new IntentFilter(
				"com.alsavex.yaoyaoclient.city_changge");
		mOrderUpdateReciver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// login_in is registered but ignored. Only a city change or GET_IT reloads the
				// list.
				if ("com.alsavex.yaoyaoclient.login_in".equals(intent.getAction())) {
					return;
				} else if ("com.alsavex.yaoyaoclient.city_changge".equals(intent
						.getAction())
						|| "com.alsavex.yaoyaoclient.GET_IT".equals(intent.getAction())) {
					reset();
					doAction();
				}
			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mOrderUpdateReciver, BROADCAST_LOGIN_IN);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mOrderUpdateReciver, BROADCAST_INDEXINFO_CHANGE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mOrderUpdateReciver, BROADCAST_GET_IT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A single unregister call removes the receiver from all three filters it was registered
		// under.
		unRegiesteOrderUpdateBroadcast();
	}

	private void unRegiesteOrderUpdateBroadcast() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mOrderUpdateReciver);
	}

	private void tuCao(String id, String flag) {
		if (mToCao != null) {
			mToCao.cancel();
		}
		ToCaoRequest.Input input = new ToCaoRequest.Input();
		input.task_id = id;
		input.tucao_id = flag;
		// This needs a logged-in user, because the user id is read from the stored user info.
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		mToCao = new ToCaoRequest(getActivity(), input, OrderList.class);
		showProgressDialog("");
		sendJsonRequest(mToCao, new IRequestListener<OrderList>() {
			@Override
			public void onSucceed(BaseRequest baseRequest, OrderList response) {
				mToCao = null;
				// A successful tucao throws the list away and reloads it from page 1.
				reset();
				doAction();
				dismissDialog();
				showToast("吐槽成功");
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errMsg) {
				mToCao = null;
				// A failure keeps the current list. Because mErrorMsg is set, a trailing row, if
				// there is one, becomes a retry row.
				mErrorMsg = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
				showToast(mErrorMsg);
				mAdapter.notifyDataSetChanged();
				dismissDialog();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are registered before onCreateView sets mAdapter, which is why reset checks
		// mAdapter for null.
		registOrderUpdateBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearbyorder, null);
		if (LKHelper.isLogin()) {
			id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		}
		mList = (ListView) view.findViewById(R.id.nearby_list);
		mAdapter = new Adapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reset();
				doAction();
				// The refresh spinner is hidden right away. Loading progress then shows through
				// the trailing loading row instead.
				mSwipeLayout.setRefreshing(false);
			}
		});
		return view;
	}

	/**
	 * Returns to page 1 and clears the data and the error, so the adapter shows a single loading
	 * row. A page request still in flight is cancelled, so its answer is not appended.
	 */
	private void reset() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
		mPageIndex = 1;
		isEnd = false;
		mOrderList.clear();
		mErrorMsg = null;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void doAction() {
		LKHelper.locationManager().requestLocation(
				new LocationManager.ILocationListener() {

					@Override
					public void receiveLocation(Location loc) {
						// Without a province, no request is made and mErrorMsg stays null. The row
						// stays a loading row, and the next time it is drawn it asks for the
						// location again.
						if (loc.province != null) {
							requestOrderList(mPageIndex, loc);
						} else {
							showToast("网络不佳，请稍后再试");
						}
					}
				});

	}

	private void requestOrderList(int pageIndex, Location loc) {
		if (mRequest != null) {
			mRequest.cancel();
		}
		NearByOrderListRequest.Input input = new NearByOrderListRequest.Input();
		// This uses the field, which holds the same value doAction passes in.
		input.curPage = mPageIndex + "";
		// The page size is sent as "10" and must match mPageSize, which the end-of-list check in
		// onSucceed compares against.
		input.page = "10";
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		input.lat = loc.latitude + "";
		input.lng = loc.longitude + "";
		mRequest = new NearByOrderListRequest(getActivity(), input,
				OrderList.class);
		sendJsonRequest(mRequest, new IRequestListener<OrderList>() {
			@Override
			public void onSucceed(BaseRequest baseRequest, OrderList response) {
				mRequest = null;
				// With a page size of 10: page 1 returns 10 items, so the index becomes 2 and the
				// list is not at its end. Page 2 returns 4 items, so the list holds 14, the index
				// becomes 3 and isEnd is set.
				mPageIndex++;
				if (response.list == null || response.list.size() <= 0) {
					isEnd = true;
				} else {
					mOrderList.addAll(response.list);
					if (response.list.size() < mPageSize) {
						isEnd = true;
					}
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errMsg) {
				mRequest = null;
				mErrorMsg = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * All four actions forward type as tucao_id.
	 */
	@Override
	public void actionOne(String id, String type) {
		tuCao(id, type);
	}

	@Override
	public void actionTwo(String id, String type) {
		tuCao(id, type);
	}

	@Override
	public void actionThree(String id, String type) {
		tuCao(id, type);
	}

	@Override
	public void actionFour(String id, String type) {
		tuCao(id, type);
	}

	class Adapter extends ListAdapter {
		@Override
		public int getCount() {
			// an empty finished list still shows one "empty" item
			return mOrderList.size() == 0 && isEnd ? 1
					: mOrderList.size() + (isEnd ? 0 : 1);
		}

		@Override
		public Object getItem(int position) {
			if (position < mOrderList.size()) {
				return DATA;
			} else if (mOrderList.size() == 0 && isEnd) {
				return EMPTY;
			} else {
				return TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are never reused: each call inflates or builds a new row.
			View v = null;
			Object obj = getItem(position);
			if (obj == DATA) {
				v = getActivity().getLayoutInflater()
						.inflate(R.layout.item_order_layout, parent, false);
				((NearByOrderItem) v).setOrderActionListener(NearByOrderFragment.this);
			} else if (obj == LOADING) {
				// Drawing the loading row starts the next page load. If it is drawn again,
				// requestOrderList cancels the earlier request, so only the latest answer is
				// appended.
				doAction();
				v = getLoadingItem(parent, "正在获取订单...");
			} else if (obj == EMPTY) {
				String errorMsg = "附近没有订单呢";
				v = getEmptyItem(parent, errorMsg, R.drawable.icon_28,
						"", new ListAdapter.IEmptyClick() {

							@Override
							public void onEmptyClick() {
							}
						});
			} else if (obj == RETRY) {
				v = getRetryItem(parent, mErrorMsg, new ListAdapter.IRetry() {
					@Override
					public void retry() {
						// Clearing the error turns the row back into a loading row, and drawing
						// that row requests the page again.
						mErrorMsg = null;
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			if (obj == DATA) {
				((NearByOrderItem) v).update(mOrderList.get(position));
			}
			return v;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only order rows can be clicked. Loading, retry and empty rows are disabled.
			return getItem(position) == DATA;
		}
	}
}
