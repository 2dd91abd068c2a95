/*
 * Shows the current user's sent orders with status "1" as a paged list, each page requested with
 * the device location and the selected city. Loading goes reset then doAction: reset cancels any
 * page request and empties the list, doAction waits for a location fix, and getDate fetches page
 * mPageIndex. While more pages may exist, the adapter ends the list with a LOADING row, and
 * drawing that row starts the next load, so scrolling to the bottom drives paging. Full reloads
 * come from becoming visible, pull-to-refresh, the GET_IT and city-change local broadcasts, and
 * successful row actions. Each kind of request sits in its own field, and an older one of the same
 * kind is cancelled before a new one starts.
 */
package com.alsavex.yaoyaoclient.business.doing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.ListView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.business.my.sentorder.MyOrderItem;
import com.alsavex.yaoyaoclient.common.LKBaseFragment;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.MySentOrderList;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.AddTipRequest;
import com.alsavex.yaoyaoclient.request.CancleOrderRequest;
import com.alsavex.yaoyaoclient.request.MessageHeRequest;
import com.alsavex.yaoyaoclient.request.MySentOrderListRequset;
import com.alsavex.yaoyaoclient.widget.AddTipDialog;
import com.alsavex.yaoyaoclient.widget.NoticeDialog;
import com.alsavex.yaoyaoclient.widget.ReasonDialog;

import java.util.ArrayList;

public class MyOrderFragmentActivity extends LKBaseFragment implements DialogInterface.OnClickListener {

    /**
     * Sent as the order-status filter of every page request; nothing here changes it.
     */
    private String flag = "1";

    private ListView mList;
    private MAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * 1-based page to fetch next; reset sets it back to 1 and each successful reply moves it on by
     * one.
     */
    private int mPageIndex = 1;
    /**
     * A reply with fewer rows than this is taken as the last page.
     */
    private int mPageSize = 10;
    private MySentOrderListRequset mRequest;
    private CancleOrderRequest mCancle;
    private MessageHeRequest mMHRequset;
    private AddTipRequest mAdd;
    /**
     * True once the last page has arrived; it removes the trailing LOADING or RETRY row.
     */
    private boolean isEnd = false;
    private ArrayList<MySentOrderList.MySentOrder> mOrderList = new ArrayList<MySentOrderList.MySentOrder>();
    /**
     * Non-null turns the trailing row into a RETRY row showing this text instead of a LOADING row.
     */
    private String mErrorMsg;
    private BroadcastReceiver mOrderUpdateReciver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_out, null);
        initViews(view);
        return view;
    }

    /**
     * Registered in onCreate and removed in onDestroy, so reloads from these broadcasts happen
     * even while the page is not visible. One receiver serves both filters, and unregistering it
     * drops both.
     */
    private void registOrderUpdateBroadcast() {
        IntentFilter BROADCAST_GET_IT = new IntentFilter("com.alsavex.yaoyaoclient.GET_IT");
        IntentFilter BROADCAST_INDEXINFO_CHANGE = new IntentFilter("com.alsavex.yaoyaoclient.city_changge");

        mOrderUpdateReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.alsavex.yaoyaoclient.GET_IT".equals(intent.getAction()) || "com.alsavex.yaoyaoclient.city_changge".equals(intent.getAction())) {
                    reset();
                    doAction();
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOrderUpdateReciver, BROADCAST_INDEXINFO_CHANGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOrderUpdateReciver, BROADCAST_GET_IT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegiesteOrderUpdateBroadcast();
    }

    private void unRegiesteOrderUpdateBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOrderUpdateReciver);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registOrderUpdateBroadcast();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Every time the pager shows this page, the list is thrown away and loaded again from page
        // 1.
        if (isVisibleToUser) {
            reset();
            doAction();
        }
    }

    private void initViews(View view) {
        mList = (ListView) view.findViewById(R.id.mysent_list1);
        mAdapter = new MAdapter();
        mList.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.mysent_list_pull1);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
                doAction();
                // The swipe spinner stops at once; the progress dialog shown by getDate covers the
                // wait instead.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void doAction() {
        LKHelper.locationManager().requestLocation(new LocationManager.ILocationListener() {
            @Override
            public void receiveLocation(Location loc) {
                // A location without a province counts as no fix: a toast asks for location to be
                // enabled and nothing is requested.
                if (loc.province != null) {
                    // Requests whatever page mPageIndex points at, so the same call serves both
                    // the first load and each next page.
                    getDate(mPageIndex, loc);
                } else {
                    showToast("请开启定位服务");
                }
            }
        });
    }

    /**
     * With the list empty and isEnd false, the adapter shows a single LOADING row. Drawing that
     * row itself calls doAction. A page request still in flight is cancelled, with its progress
     * dialog, so its answer is not appended to the emptied list.
     */
    private void reset() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
            dismissDialog();
        }
        mPageIndex = 1;
        isEnd = false;
        mOrderList.clear();
        mErrorMsg = null;
        // The adapter exists once the view does; the pager may tell this page it is visible before.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getDate(int pageIndex, Location loc) {

        // Only one page request is kept in flight; a newer one replaces the older.
        if (mRequest != null) {
            mRequest.cancel();
        }

        MySentOrderListRequset.Input input = new MySentOrderListRequset.Input();
        // User id and city id are read from the shared managers, which must already hold a
        // logged-in user and a selected city.
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        input.city_id = LKHelper.getCityIdManager().getCity().city_id;
        // curPage and page are sent as strings; the page size goes out as 10, the same as
        // mPageSize.
        input.curPage = "" + mPageIndex;
        input.page = "" + 10;
        input.lat = "" + loc.latitude;
        input.lng = "" + loc.longitude;
        input.status = flag;

        mRequest = new MySentOrderListRequset(getActivity(), input, MySentOrderList.class);
        showProgressDialog("");
        sendJsonRequest(mRequest, new IRequestListener<MySentOrderList>() {

            @Override
            public void onSucceed(BaseRequest request, MySentOrderList response) {
                mRequest = null;
                // Advances even on an empty reply, but isEnd is then set, so no further page is
                // asked for.
                mPageIndex++;
                if (response.list != null && response.list.size() > 0) {
                    mOrderList.addAll(response.list);
                    // Example: a reply of 10 rows leaves isEnd false and the LOADING row fetches
                    // page 2; a reply of 7 sets isEnd and the list ends there. A last page of
                    // exactly 10 costs one more request, whose empty reply ends paging.
                    if (response.list.size() < mPageSize) {
                        isEnd = true;
                    }
                } else {
                    isEnd = true;
                }

                // 更新首页
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.index_round"));
                dismissDialog();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                dismissDialog();
                // mPageIndex is left unchanged, so a retry asks for the same page again.
                mRequest = null;
                mErrorMsg = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Cancels the given task with the user's reason; on success the list reloads from page 1.
     */
    private void cancleIt(String reason, String task_id) {

        if (mCancle != null) {
            mCancle.cancel();
        }

        CancleOrderRequest.Input input = new CancleOrderRequest.Input();
        input.task_id = task_id;
        input.msg = reason;

        mCancle = new CancleOrderRequest(getActivity(), input, ImageUrl.class);
        showProgressDialog("");
        sendJsonRequest(mCancle, new IRequestListener<ImageUrl>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
                mCancle = null;
                // reset comes before doAction so the reload starts from page 1 with an empty list.
                reset();
                doAction();
                dismissDialog();
                showToast("取消成功");
                // This fragment also receives GET_IT, so it resets and reloads once more, and
                // that reset cancels the reload started just above.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.GET_IT"));
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int i, String s) {
                mCancle = null;
                showToast(TextUtils.isEmpty(s) ? "网络请求出错" : s);
                dismissDialog();
            }
        });
    }

    /**
     * Asks the server to hurry the given task; on success the list reloads from page 1, with no
     * GET_IT broadcast.
     */
    private void pressHe(String task_id) {

        if (mMHRequset != null) {
            mMHRequset.cancel();
        }

        MessageHeRequest.Input input = new MessageHeRequest.Input();
        input.task_id = task_id;
        mMHRequset = new MessageHeRequest(getActivity(), input, ImageUrl.class);
        showProgressDialog("");
        sendJsonRequest(mMHRequset, new IRequestListener<ImageUrl>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
                mMHRequset = null;
                reset();
                doAction();
                dismissDialog();
                showToast("催单成功");
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int i, String s) {
                mMHRequset = null;
                showToast(TextUtils.isEmpty(s) ? "网络请求出错" : s);
                dismissDialog();
            }
        });
    }

    private void addTipDialog(final Order or) {
        final AddTipDialog mD = new AddTipDialog(getActivity());
        mD.setAddDialogListener(new AddTipDialog.MyAddDialogListener() {
            @Override
            public void ensure(String money) {
                // The entered amount goes to addTip as text, and the dialog closes after the
                // request has started.
                addTip(money, or);
                mD.cancel();
                mD.dismiss();
            }
        });
        mD.show();
    }

    /**
     * Adds a tip to the order for the current user. Success does not reload here; this fragment
     * receives the GET_IT broadcast that success sends, and then resets and reloads.
     */
    private void addTip(String money, Order or) {

        if (mAdd != null) {
            mAdd.cancel();
        }

        AddTipRequest.Input in = new AddTipRequest.Input();
        in.task_id = or.task_id;
        in.money = money;
        in.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;

        mAdd = new AddTipRequest(getActivity(), in, ImageUrl.class);
        showProgressDialog("");
        sendJsonRequest(mAdd, new IRequestListener<ImageUrl>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
                mAdd = null;
                dismissDialog();
                showToast("操作成功");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.GET_IT"));
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int i, String s) {
                mAdd = null;
                showToast(TextUtils.isEmpty(s) ? "网络请求出错" : s);
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Maps list positions onto DATA, EMPTY, LOADING and RETRY rows from mOrderList, isEnd and
     * mErrorMsg.
     */
    class MAdapter extends ListAdapter {

        @Override
        public int getCount() {
            // Examples: no orders and isEnd gives 1, the EMPTY row; 3 orders and not isEnd gives
            // 4, the last being LOADING or RETRY; 3 orders and isEnd gives 3.
            return (mOrderList.size() == 0 && isEnd) ? 1 : (mOrderList.size() + ((isEnd) ? 0 : 1));
        }

        @Override
        public Object getItem(int position) {
            // Positions inside the list are DATA. Past the list, the row is EMPTY when nothing was
            // found and paging is over; otherwise it is RETRY if a load failed and LOADING if not.
            return (position < mOrderList.size() ? DATA : (mOrderList.size() == 0 && isEnd) ? EMPTY : (TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            View view = null;
            if (obj == DATA) {
                // convertView is never reused: each DATA row is inflated afresh, with its own
                // listener bound to that row's order.
                MyOrderItem item = (MyOrderItem) getActivity().getLayoutInflater().inflate(R.layout.item_myorder_layout, parent, false);
                final MySentOrderList.MySentOrder order = mOrderList.get(position);
                item.setMySentOrderActionListener(new MyOrderItem.MySentOrderListener() {
                    @Override
                    public void messageHe(String task_id) {
                        pressHe(task_id);
                    }

                    @Override
                    public void detailsOrder(Order order) {
                        Intent in = LKIntentFactory.geneOrderDetailsBuilder().setTaskId(order.task_id).setType("sent").build();
                        startActivity(in);
                    }

                    @Override
                    public void cancleOrder(String orderId) {
                        final ReasonDialog mDialog = new ReasonDialog(getActivity(), orderId, "取消订单原因", "请填写取消订单原因");
                        mDialog.setReasonDialogListener(new ReasonDialog.MyReasonDialogListener() {
                            @Override
                            public void ensure(String reason, String id) {
                                cancleIt(reason, id);
                                mDialog.cancel();
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                        // Clearing these window flags lets the dialog take focus and raise the
                        // soft keyboard for its input, and the soft-input mode asks for the
                        // keyboard to be shown.
                        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }

                    @Override
                    public void callHe(final String phone) {
                        final NoticeDialog mDialog = new NoticeDialog(getActivity(), "拨打" + phone + "?");
                        mDialog.setMyNoticeDialogListener(new NoticeDialog.MyNoticeDialogListener() {
                            @Override
                            public void ensure() {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                Uri uri = Uri.parse("tel:" + phone.toString());
                                Intent in = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(in);
                                mDialog.cancel();
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }

                    @Override
                    public void commentOrder(String paoke_id) {

                        // Uses the order this row was bound to, whatever the list holds by the
                        // time of the click.
                        Intent in = LKIntentFactory.geneCommentOrderBuilder().setId(paoke_id).setOrder(order.task).build();
                        startActivity(in);
                    }

                    @Override
                    public void payMoney(Order or, String id) {
                        Intent in = LKIntentFactory.genePayBuilderWithParam().setOrder(or).setPaokeId(id).build();
                        startActivity(in);
                    }

                    @Override
                    public void addTip(Order or) {
                        addTipDialog(or);
                    }

                    @Override
                    public void oneMoreOrder(String task_id) {

                    }
                });
                item.update(mOrderList.get(position));
                view = item;
            } else if (obj == LOADING) {
                // This row may be drawn more than once while a page is pending. getDate then
                // cancels the earlier request and sends the same page again, since mPageIndex has
                // not moved.
                doAction();
                view = getLoadingItem(parent, "正在获取...");
            } else if (obj == EMPTY) {
                String errorMsg = "没有订单";
                view = getEmptyItem(parent, errorMsg, R.drawable.icon_28, "", new IEmptyClick() {
                    @Override
                    public void onEmptyClick() {

                    }
                });
            } else if (obj == RETRY) {
                view = getRetryItem(parent, mErrorMsg, new IRetry() {
                    @Override
                    public void retry() {
                        // Clearing the error makes the trailing row LOADING again, and drawing
                        // that row starts the load.
                        mErrorMsg = null;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only order rows are clickable; the status rows are not.
            return getItem(position) == DATA;
        }

    }

}
