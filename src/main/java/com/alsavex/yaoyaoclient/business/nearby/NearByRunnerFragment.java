/*
 * Shows a paged list of runners near the device and lets a logged-in user open a runner's details
 * or add the runner to favourites. The adapter drives paging: when it renders the trailing loading
 * row it calls doAction, which asks for a location and then calls requestRunnerList for page
 * mPageIndex. The answer is appended to mRunnerList and may set isEnd. reset clears that shared
 * state so the next loading row starts from page one; pull-to-refresh, a successful favourite and
 * a city-change broadcast each call reset before doAction. mRequest and mClooect each hold the one
 * pending request of their kind, so a new request can cancel the old one.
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
import android.widget.ListView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKBaseFragment;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.data.RunnerList;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.CollectRunnerRequest;
import com.alsavex.yaoyaoclient.request.NearByRunnersRequest;

import java.util.ArrayList;

/**
 * 附近跑客界面
 */
public class NearByRunnerFragment extends LKBaseFragment {
    private Adapter     mAdapter;               //列表adapter
    private String                  id;              //我的ID
    /**
     * The next page to fetch, starting at 1. It is raised only after a successful answer, so a
     * failed page is asked for again.
     */
    private int                     mPageIndex = 1;  //列表请求页 第一页
    /**
     * This must match the "10" sent as the page size in requestRunnerList. A shorter page marks the
     * end of the list.
     */
    private int                     mPageSize  = 10; //页内数据
    /**
     * Set once a page comes back empty or shorter than mPageSize. From then on no loading row is
     * added and no more pages are fetched.
     */
    private boolean                 isEnd      = false; //没有更多
    private ArrayList<Runner>       mRunnerList = new ArrayList<Runner>();  // 列表数据
    /**
     * Non-null after a failed page; it turns the trailing row into a retry row until it is
     * cleared.
     */
    private String                  mErrorMsg; //请求错误信息
    private CollectRunnerRequest mClooect;
    private ListView                mList; //列表
    private BroadcastReceiver       mOrderUpdateReciver;
    private NearByRunnersRequest mRequest;
    private SwipeRefreshLayout mSwipeLayout; //刷新


    /**
     * 收藏跑客
     */
    private void collectRunner(String paoke_id) {
        // A previous favourite request that is still pending is cancelled before the new one
        // replaces it.
        if (mClooect != null) {
            mClooect.cancel();
        }
        CollectRunnerRequest.Input input = new CollectRunnerRequest.Input();
        input.paoke_id = paoke_id;
        // Needs a logged-in user; the adapter's collect callback checks LKHelper.isLogin before
        // calling here.
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        mClooect = new CollectRunnerRequest(getActivity(), input, OrderList.class);
        showProgressDialog("");
        sendJsonRequest(mClooect, new IRequestListener<OrderList>() {
            @Override
            public void onSucceed(BaseRequest request, OrderList response) {
                mClooect = null;
                dismissDialog();
                showToast("收藏成功");
                // Reloads from page one so the runner rows are rebuilt from fresh server data.
                reset();
                doAction();
            }

            @Override
            public void onFailed(BaseRequest request, int errorCode, String message) {
                // On failure the list is left as it is. Only the dialog is closed, and the message
                // is shown, or a default text when the message is empty.
                mClooect = null;
                showToast(TextUtils.isEmpty(message) ? "网络请求出错" : message);
                dismissDialog();
            }
        });
    }

    /**
     * 监听数据更新
     */
    private void registOrderUpdateBroadcast() {
        IntentFilter BROADCAST_LOGIN_IN = new IntentFilter("com.alsavex.yaoyaoclient.login_in");
        IntentFilter BROADCAST_INDEXINFO_CHANGE = new IntentFilter("com.alsavex.yaoyaoclient.city_changge");
        mOrderUpdateReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the city-change action passes this test. For it, the list restarts from
                // page one at the current location; a login broadcast does nothing here.
                if (!"com.alsavex.yaoyaoclient.login_in".equals(intent.getAction())
                        && "com.alsavex.yaoyaoclient.city_changge".equals(intent.getAction())) {
                    reset();
                    doAction();
                }
            }
        };

        // Both filters go to the same receiver, and the single unregister call in onDestroy
        // removes it for every filter.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mOrderUpdateReciver, BROADCAST_LOGIN_IN);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mOrderUpdateReciver, BROADCAST_INDEXINFO_CHANGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives as long as the fragment,
        // not as long as its view.
        unRegiesteOrderUpdateBroadcast();
    }

    private void unRegiesteOrderUpdateBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mOrderUpdateReciver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registOrderUpdateBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearbyrunner, null);
        // id stays null for a guest; it is read once here and is not refreshed on a later login.
        if (LKHelper.isLogin()) {
            id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        }
        mList = (ListView) view.findViewById(R.id.nearby_list1);
        mAdapter = new Adapter();
        mList.setAdapter(mAdapter);
        // 刷新
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly1);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
                doAction();
                // The swipe spinner is stopped at once; the reload shows its progress in the
                // dialog that requestRunnerList opens.
                mSwipeLayout.setRefreshing(false);
            }
        });
        return view;
    }


    private void doAction() {
        // The location arrives asynchronously. With a null province only a toast is shown and no
        // page is requested.
        LKHelper.locationManager().requestLocation(new LocationManager.ILocationListener() {
            @Override
            public void receiveLocation(Location loc) {
                if (loc.province != null) {
                    requestRunnerList(mPageIndex, loc);
                } else {
                    showToast("网络不佳，请稍后再试");
                }
            }
        });
    }

    /**
     * Leaves the list empty, not at end and without an error, so the adapter shows a single
     * loading row. A page request still in flight is cancelled, with its progress
     * dialog, so its answer is not appended.
     */
    private void reset() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
            dismissDialog();
        }
        mPageIndex = 1;
        isEnd = false;
        mRunnerList.clear();
        mErrorMsg = null;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能: 获取附近跑客列表
     */
    private void requestRunnerList(int pageIndex, Location loc) {
        if (mRequest != null) {
            mRequest.cancel();
        }
        NearByRunnersRequest.Input input = new NearByRunnersRequest.Input();
        input.curPage = mPageIndex + "";
        input.page = "10";
        input.city_id = LKHelper.getCityIdManager().getCity().city_id;
        // lat and lng are sent as strings built from the coordinates of the location just
        // received.
        input.lat = "" + loc.latitude;
        input.lng = "" + loc.longitude;


        mRequest = new NearByRunnersRequest(getActivity(), input, RunnerList.class);
        showProgressDialog("");
        sendJsonRequest(mRequest, new IRequestListener<RunnerList>() {

            @Override
            public void onSucceed(BaseRequest request, RunnerList response) {
                mRequest = null;
                mPageIndex++;
                // Example: a page of 10 leaves isEnd false, so the loading row fetches the next
                // page. A page of 7, or no page at all, sets isEnd; the list then ends with the
                // rows already loaded, or with the empty row if nothing was ever loaded.
                if (response == null || response.list == null || response.list.size() <= 0) {
                    isEnd = true;
                } else {
                    mRunnerList.addAll(response.list);
                    if (response.list.size() < mPageSize) {
                        isEnd = true;
                    }
                }
                mAdapter.notifyDataSetChanged();
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest request, int errorCode, String message) {
                // The appended rows are kept, and the trailing row becomes a retry row that shows
                // the message.
                mRequest = null;
                mErrorMsg = TextUtils.isEmpty(message) ? "网络请求出错" : message;
                mAdapter.notifyDataSetChanged();
                dismissDialog();

            }
        });
    }

    class Adapter extends ListAdapter {
        @Override
        public int getCount() {
            // The row count is the loaded runners plus one trailing row while more may follow; a
            // finished empty list still gets one row for the empty message. E.g. 0 loaded and
            // ended gives 1, 10 loaded and not ended gives 11, 7 loaded and ended gives 7.
            return (mRunnerList.size() == 0 && isEnd) ? 1 : (mRunnerList.size() + (isEnd ? 0 : 1));
        }

        /**
         * A row past the data is EMPTY when nothing was loaded and the end was reached. Otherwise
         * it is RETRY if an error message is set, and LOADING if not.
         */
        @Override
        public Object getItem(int position) {
            // 如果不是已数的最后一个，则说明，是已加载的数据
            return (position < mRunnerList.size()) ? (DATA) : (((mRunnerList.size() == 0 && isEnd) ? (EMPTY) : (TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY)));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            Object obj = getItem(position);
            View rview = null;

            // A new item is inflated for each data row and convertView is not reused, so the
            // listener and the view content are bound fresh every time.
            if (obj == DATA) {
                // 已数数据
                NearByRunnerItem item = (NearByRunnerItem) getActivity().getLayoutInflater().inflate(R.layout.item_runner_layout, parent, false);
                item.setRunnerActionListener(new NearByRunnerItem.RunnerActonListener() {
                    @Override
                    public void details(Runner r) {
                        // A guest is sent to the login screen, and the hosting activity is
                        // finished.
                        if (!LKHelper.isLogin()) {
                            Intent in = LKIntentFactory.genetLoginBuilder().build();
                            startActivity(in);
                            getActivity().finish();
                        } else {
                            Intent i = LKIntentFactory.geneRunnerDetailsBuilder().setRunner(r).build();
                            startActivity(i);
                        }
                    }

                    @Override
                    public void collect(String paoke_id) {
                        if (!LKHelper.isLogin()) {
                            Intent in = LKIntentFactory.genetLoginBuilder().build();
                            startActivity(in);
                            getActivity().finish();
                        } else {

                            collectRunner(paoke_id);
                        }
                    }
                });
                // The flag "my" is not "help", so the item keeps its detail and favourite buttons.
                item.update(mRunnerList.get(position), getActivity(), "my");
                rview = item;

            } else if (obj == LOADING) {

                // Rendering the loading row is what fetches the next page; requestRunnerList
                // cancels any request still held in mRequest before it sends a new one.
                doAction();
                // 加载中Item
                rview = getLoadingItem(parent, "正在获取...");
            } else if (obj == EMPTY) {
                // 为空Item
                String errorMsg = "附近没有跑客";

                // The click handler is empty, so tapping the empty row does nothing.
                rview = getEmptyItem(parent, errorMsg, R.drawable.no_man, "", new IEmptyClick() {
                    @Override
                    public void onEmptyClick() {
                    }
                });
            } else if (obj == RETRY) {
                // 失败Item
                rview = getRetryItem(parent, mErrorMsg, new IRetry() {
                    @Override
                    public void retry() {
                        // Clearing the error turns the last row back into a loading row, and
                        // rendering that row requests the same page again.
                        mErrorMsg = null;
                        mAdapter.notifyDataSetChanged();

                    }
                });
            }


            return rview;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only runner rows are enabled; the loading, empty and retry rows cannot be selected
            // in the ListView.
            Object obj = getItem(position);

            if (obj == DATA) {
                return true;
            }
            return false;
        }
    }

}
