/*
 * The home screen fragment. It loads index data for the current city, shows an auto-scrolling ad
 * banner and a grid of shop entries, then asks for the signed-in user's round status and hands it
 * to MainActivity. onCreate registers the local broadcast receivers and runs the update check.
 * onViewCreated binds the views and calls getData, which shows a progress dialog. On success it
 * stores and renders the IndexInfo and chains into getRoundInfo, which closes that dialog. A
 * city-change broadcast or a pull-to-refresh repeats the whole chain, while a round broadcast
 * repeats only the second request; the receivers are removed in onDestroy.
 */
package com.alsavex.yaoyaoclient.business.index;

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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.business.start.MainActivity;
import com.alsavex.yaoyaoclient.common.LKBaseFragment;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.Config;
import com.alsavex.yaoyaoclient.data.Doing;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.IndexInfoRequest;
import com.alsavex.yaoyaoclient.request.IndexRoundRequest;
import com.alsavex.yaoyaoclient.widget.MyScrollView;
import com.alsavex.yaoyaoclient.widget.NormalDialog;
import com.alsavex.yaoyaoclient.widget.ScrollGridView;
import com.alsavex.yaoyaoclient.widget.scrollimage.DragChangeView;

import java.util.ArrayList;

public class IndexFragmentActivity extends LKBaseFragment implements
		View.OnClickListener {

	private SwipeRefreshLayout mSwipeLayout;
	private MyScrollView sv;
	private LinearLayout buy;
	private LinearLayout sent;
	private LinearLayout action;
	/**
	 * The pending index request. getData cancels it before starting a new one, and both callbacks
	 * clear it.
	 */
	private IndexInfoRequest mIndexInfoRequest;
	/**
	 * The last successful response. The grid click handler indexes its list by position, so it
	 * must stay in step with the list given to the adapter.
	 */
	private IndexInfo mIndexInfo;
	private LinearLayout hasData;
	private RelativeLayout noData;
	/**
	 * The pending round request; getRoundInfo cancels it before sending another.
	 */
	private IndexRoundRequest mRoundRequest;
	private ScrollGridView mScrollGridView;
	private LinearLayout index_content;
	private LinearLayout adView;
	// 注册广播
	private BroadcastReceiver mBroadcastReceiver;

	// 广播过滤器
	private void registeBroadCastReciver() {
		// 注册城市切换id更改接收器
		IntentFilter changeCity = new IntentFilter(
				"com.alsavex.yaoyaoclient.city_changge");
		// 配送中注册
		IntentFilter BROADCAST_INDEX_ROUND = new IntentFilter(
				"com.alsavex.yaoyaoclient.index_round");
		// One receiver serves both filters and dispatches on the action string. City changes
		// reload everything; round broadcasts refresh only the round status.
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if ("com.alsavex.yaoyaoclient.city_changge".equals(intent
						.getAction())) {
					getData();
					// 配送中消息
				} else if ("com.alsavex.yaoyaoclient.index_round"
						.equals(intent.getAction())) {
					getRoundInfo();
				}
			}
		};
		// Registration goes through LocalBroadcastManager, so only broadcasts sent through that
		// same manager inside this app reach the receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBroadcastReceiver, changeCity);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBroadcastReceiver, BROADCAST_INDEX_ROUND);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This unregisters the receiver registered in onCreate, so the two stay paired over the
		// fragment's lifetime.
		unRegisteBroadCastReciver();
	}

	// 注销句柄
	private void unRegisteBroadCastReciver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mBroadcastReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers and the update check run once per fragment creation, not each time the view is
		// recreated.
		registeBroadCastReciver();
		checkUpdate();
	}

	/**
	 * The update dialog appears only when the configured version_code is greater than the
	 * installed one and an address is set. A version_code that is empty or not a decimal integer
	 * string offers no update.
	 */
	private void checkUpdate() {
		Config mConfig = LKHelper.getConfigurationManager().getConfiguration();

		// Without a configuration or its appconfig section there is nothing to compare, so the
		// check ends silently.
		if (mConfig == null || mConfig.appconfig == null) {
			return;
		}
		int newVersion;
		try {
			newVersion = Integer.valueOf(LKHelper.getConfigurationManager()
					.getConfiguration().appconfig.version_code);
		} catch (NumberFormatException e) {
			return;
		}
		int curVersion = LKHelper.appManager().getVersionCode();

		String message = TextUtils.isEmpty(mConfig.appconfig.version_content) ? "有新版本啦，前去下载"
				: mConfig.appconfig.version_content;
		final String url = mConfig.appconfig.version_address;
		final String isForce = mConfig.appconfig.version_force;

		// For example, a configured 12 against an installed 11 with an address set shows the
		// dialog, while 11 against 11 does nothing.
		if (newVersion > curVersion && !TextUtils.isEmpty(url)) {
			final NormalDialog mDialog = new NormalDialog(getActivity(), "更新提示",
					message, "忽略", "更新");
			// When version_force is "1", touching outside the dialog does not close it, so a
			// choice must be made through the buttons.
			if ("1".equals(isForce)) {
				mDialog.setCanceledOnTouchOutside(false);
			} else {
				mDialog.setCanceledOnTouchOutside(true);
			}
			mDialog.setMyDialogListener(new NormalDialog.MyDialogListener() {
				
				@Override
				public void rightFuncation() {
					// The address is opened with ACTION_VIEW, leaving the choice of handling app
					// to the system.
					if (!TextUtils.isEmpty(url)) {
						// 用默认APP打开
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));// Url 就是你要打开的网址
						startActivity(intent);
						mDialog.dismiss();
						mDialog.cancel();
					}
				}
				
				@Override
				public void leftFuncation() {
					// On a forced update, ignoring closes the dialog and exits the application;
					// otherwise ignoring only closes the dialog.
					if ("1".equals(isForce)) {
						mDialog.dismiss();
						mDialog.cancel();
						LKApplication.instance().exit();
					} else {
						mDialog.dismiss();
						mDialog.cancel();
					}
				}

			});

			
			mDialog.show();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_index, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		index_content = (LinearLayout) view.findViewById(R.id.index_content);
		// The content starts invisible and is shown only once the index request succeeds. A first
		// load that fails leaves it hidden.
		index_content.setVisibility(View.INVISIBLE);
		adView=(LinearLayout) view.findViewById(R.id.cont_add);
		hasData = (LinearLayout) view.findViewById(R.id.hasdata);
		noData = (RelativeLayout) view.findViewById(R.id.nodata);

		buy = (LinearLayout) view.findViewById(R.id.helptodo_buy);
		sent = (LinearLayout) view.findViewById(R.id.helptodo_sent);
		action = (LinearLayout) view.findViewById(R.id.helptodo_do);

		mScrollGridView = (ScrollGridView) view
				.findViewById(R.id.index_gridview);
		mScrollGridView.setFocusable(false);
		mScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				Intent intent = new Intent(getActivity(), ShopListActivity.class);
				// pos indexes mIndexInfo.list, the same list that updateUi handed to
				// IndexQuickAdapter.
				intent.putExtra("shop", mIndexInfo.list.get(pos));
				startActivity(intent);
			}
		});
		buy.setOnClickListener(this);
		sent.setOnClickListener(this);
		action.setOnClickListener(this);
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.id_swipe_ly111);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				IndexFragmentActivity.this.getData();
				// The swipe spinner is stopped at once; getData's own progress dialog shows the
				// loading state instead.
				mSwipeLayout.setRefreshing(false);

			}
		});

		sv = (MyScrollView) view.findViewById(R.id.sc);

		getData();

	}

	private void getData() {
		// Cancelling the previous request means a late response from an older city or refresh is
		// not rendered over a newer one.
		if (mIndexInfoRequest != null) {
			mIndexInfoRequest.cancel();
		}
		IndexInfoRequest.Input input = new IndexInfoRequest.Input();

		// The city id is read at call time, so a reload triggered by the city-change broadcast
		// uses the newly selected city.
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;

		mIndexInfoRequest = new IndexInfoRequest(getActivity(), input,
				IndexInfo.class);
		showProgressDialog("");
		sendJsonRequest(mIndexInfoRequest,
				new IRequestListener<IndexInfo>() {
					@Override
					public void onSucceed(BaseRequest request, IndexInfo response) {
						LKHelper.getSelectManager().setSelect(response);
						mIndexInfoRequest = null;
						mIndexInfo = response;
						index_content.setVisibility(View.VISIBLE);
						// Rendering happens before the round request. The progress dialog stays up
						// until getRoundInfo finishes or returns early.
						updateUi(response);
						//获取配送中的信息

						getRoundInfo();
					}

					@Override
					public void onFailed(BaseRequest request, int errCode,
							String errMsg) {
						// On failure the screen keeps whatever it showed before: hidden content on
						// a first load, the previous data on a refresh.
						mIndexInfoRequest = null;
						showToast(TextUtils.isEmpty(errMsg) ? "网络不给力请稍后再试"
								: errMsg);
						dismissDialog();
					}
				});
	}

	private void getRoundInfo() {
		if (mRoundRequest != null) {
			mRoundRequest.cancel();
		}

		// With no user info or an empty user id, no round request is sent. The method only shows
		// the content and closes the dialog that getData opened.
		if (LKHelper.getUseInfoManager().getUserInfo() == null || TextUtils.isEmpty(LKHelper
				.getUseInfoManager().getUserInfo().user.user_id)) {
			index_content.setVisibility(View.VISIBLE);
			dismissDialog();
			return;
		}

		IndexRoundRequest.Input input = new IndexRoundRequest.Input();
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;

		mRoundRequest = new IndexRoundRequest(getActivity(), input,
				Doing.class);
		sendJsonRequest(mRoundRequest,
				new IRequestListener<Doing>() {

					@Override
					public void onSucceed(BaseRequest request, Doing response) {
						index_content.setVisibility(View.VISIBLE);
						// A doing value of "0" passes false, and any other value passes true; the
						// raw value is forwarded in both cases.
						if ("0".equals(response.doing)) {
							MainActivity.setShowRound(false, response.doing);
						} else {
							MainActivity.setShowRound(true, response.doing);
						}
						dismissDialog();
					}

					@Override
					public void onFailed(BaseRequest request, int errCode,
							String errMsg) {
						mRoundRequest = null;
						showToast(TextUtils.isEmpty(errMsg) ? "网络不给力请稍后再试"
								: errMsg);
						dismissDialog();
					}
				});

	}

	private void updateUi(IndexInfo response) {
		// Ads are rebuilt first. The grid gets a fresh adapter only when the list has entries;
		// otherwise the no-data view replaces it.
		initScrollAd(response.actlist);
		if (response.list != null && response.list.size() > 0) {
			showDataView();
			IndexQuickAdapter ad = new IndexQuickAdapter(getActivity(),
					response.list);
			mScrollGridView.setAdapter(ad);
		} else {

			showNoDataView();
		}
	}

	private void initScrollAd(ArrayList<IndexInfo.Ad> list) {
		if (list != null && list.size()>0) {

			adView.setVisibility(View.VISIBLE);
			// 避免重新刷新的时候出现叠加的情况
			adView.removeAllViews();
			// A new banner is built on each refresh, set to move on its own and given the ad
			// adapter before it is added to the container.
			DragChangeView addView = new DragChangeView(getActivity());
			// 广告图自动滚动
			addView.setAutoMove(true);
			addView.setNoCurrIcon(R.drawable.index_cur_nor);
			addView.setCurrIcon(R.drawable.index_cur_ped);
			addView.setMoveIcon(R.drawable.index_cur_ped);
			addView.setRadius(7f);
			addView.setTimes(5 * 1000);
			addView.setMoveType(1);
			IndexAdAdapter adapter = new IndexAdAdapter(getActivity(), list);
			addView.setAdapter(adapter);
			adView.addView(addView);

		}else{
			// With no ads the container is hidden, but any banner from an earlier load stays
			// inside it.
			adView.setVisibility(View.GONE);
		}

	}

	private void setGrivdViewHeight(ScrollGridView mScrollGridView2) {
		// The cast assumes the grid's parent is a LinearLayout; the height written back is 0.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mScrollGridView2
				.getLayoutParams();
		int height = 0;
		height += 0;
		linearParams.height = height;

		mScrollGridView2.setLayoutParams(linearParams);
	}

	private void showDataView() {
		hasData.setVisibility(View.VISIBLE);
		noData.setVisibility(View.GONE);
	}

	private void showNoDataView() {
		noData.setVisibility(View.VISIBLE);
		hasData.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity to the three entry views. Each opens the detail
		// screen with a different type code, and any other view is ignored.
		if (v == buy) {

			Intent in = LKIntentFactory.geneHelpToDoDetailBuilder()
					.setType("1").build();
			startActivity(in);
		} else if (v == sent) {
			Intent in = LKIntentFactory.geneHelpToDoDetailBuilder()
					.setType("3").build();
			startActivity(in);
		} else if (v == action) {
			Intent in = LKIntentFactory.geneHelpToDoDetailBuilder()
					.setType("4").build();
			startActivity(in);

		}

	}

	private void doLocation() {
		// This shows a locating dialog, then toasts the address from the location passed to the
		// listener.
		showProgressDialog("正在定位...");
		LKHelper.locationManager().requestLocation(
				new LocationManager.ILocationListener() {

					@Override
					public void receiveLocation(Location loc) {
						showToast(loc.address);
					}
				});
	}

}
