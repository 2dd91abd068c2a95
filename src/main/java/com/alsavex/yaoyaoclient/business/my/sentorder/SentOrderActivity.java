/*
 * Shows the signed-in user's sent orders as a paged list, filtered by a status tab, with per-order
 * actions such as paying, chasing, cancelling, tipping, calling and commenting. Loading goes from
 * doAction, which waits for a location fix, to getDate, which posts the page request and appends
 * the results to mOrderList. The Adapter reads mOrderList, isEnd and mErrorMsg to decide whether
 * the last row is a loading, retry or empty row, and rendering a loading row is what starts the
 * next fetch. reset clears this shared paging state and installs a fresh adapter. It runs before
 * every reload, whether the reload comes from a tab, a pull-to-refresh, a cancel or a local
 * broadcast.
 */
package com.alsavex.yaoyaoclient.business.my.sentorder;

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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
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

/**
 * 用户发的单子
 */
public class SentOrderActivity extends LKTitleBarActivity implements View.OnClickListener {

    private ListView mList;
    private Adapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Only one tip request is kept; addTip cancels the previous one before sending a new one, and
     * both callbacks clear the field.
     */
    private AddTipRequest mAdd;                               //加小费

    private CancleOrderRequest mCancle;
    private MessageHeRequest mMHRequset;
    //请求状态标识
    private String flag = "";
    private LinearLayout all_ll, doing_ll, wait_ll;   //全部、进行中、待评论所在条目
    private TextView all, doing, wait;                //全部、进行中、待评论
    private BadgeView badgeView_doing, badgeView_wait;
    //数据数据
    private int mPageIndex = 1, mPageSize = 10;
    private MySentOrderListRequset mRequest;
    /**
     * True once a page comes back shorter than the page size or empty; while false the adapter
     * adds a trailing loading or retry row.
     */
    private boolean isEnd = false;
    private ArrayList<MySentOrderList.MySentOrder> mOrderList = new ArrayList<MySentOrderList.MySentOrder>();
    /**
     * Non-null after a failed page load, which turns the trailing row into a retry row until retry
     * clears it.
     */
    private String mErrorMsg;

    /**
     * 订单完成广播监听
     */
    private BroadcastReceiver mOrderUpdateReciver;

    /**
     * 广播接受者
     */
    private void registOrderUpdateBroadcast() {
        // One receiver is registered for two actions; a GET_IT broadcast reloads the list from
        // page 1, and the only other registered action closes the activity.
        IntentFilter BROADCAST_GET_IT = new IntentFilter("com.alsavex.yaoyaoclient.GET_IT");
        IntentFilter CLOSE = new IntentFilter("com.alsavex.yaoyaoclient.close_sent");
        mOrderUpdateReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any action other than GET_IT can only be close_sent here, because no other
                // filter is registered for this receiver.
                if ("com.alsavex.yaoyaoclient.GET_IT".equals(intent.getAction())) {
                    //完成订单更新
                    reset();
                    doAction();
                } else {
                    //关闭
                    SentOrderActivity.this.finish();
                }
            }
        };
        //本地广播,传递
        LocalBroadcastManager.getInstance(this).registerReceiver(mOrderUpdateReciver, BROADCAST_GET_IT);
        // LocalBroadcastManager keeps each receiver–filter pair separately, so a single
        // unregisterReceiver call in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mOrderUpdateReciver, CLOSE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegiesteOrderUpdateBroadcast();
    }

    /**
     * 移除广播监听
     */
    private void unRegiesteOrderUpdateBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOrderUpdateReciver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysent);
        setTitle("我的发单");
        // No explicit first load is needed: the empty list with isEnd false gives the adapter one
        // loading row, and rendering it calls doAction.
        initViews();
        //注册订单更新广播
        registOrderUpdateBroadcast();
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        all = (TextView) findViewById(R.id.mysent_all);
        doing = (TextView) findViewById(R.id.mysent_doing);
        wait = (TextView) findViewById(R.id.mysent_comment);
        all_ll = (LinearLayout) findViewById(R.id.mycent_allll);
        doing_ll = (LinearLayout) findViewById(R.id.mycent_doingll);
        wait_ll = (LinearLayout) findViewById(R.id.mycent_waitll);
        mList = (ListView) findViewById(R.id.mysent_list);
        //角标
        badgeView_doing = new BadgeView(this);
        badgeView_wait = new BadgeView(this);
        // Both badges sit over the tab labels and are filled from the counts returned with each
        // list page.
        badgeView_doing.setBadgeMargin(0, 3, 0, 0);
        badgeView_doing.setTargetView(doing);
        badgeView_wait.setBadgeMargin(0, 3, 0, 0);
        badgeView_wait.setTargetView(wait);

        //初始化适配器
        mAdapter = new Adapter();
        mList.setAdapter(mAdapter);
        all_ll.setOnClickListener(this);
        doing_ll.setOnClickListener(this);
        wait_ll.setOnClickListener(this);

        //下拉刷新
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.mysent_list_pull);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull clears the list and reloads page 1; the spinner is stopped at once, and the
        // progress dialog shown by getDate takes its place.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //重置
                reset();
                //请求
                doAction();
                //停止动画
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    //开始获取数据
    private void doAction() {
        // The page request needs coordinates, so it waits for a location fix; a fix without a
        // province is treated as a failure and no request is sent.
        LKHelper.locationManager().requestLocation(new LocationManager.ILocationListener() {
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

    //当前响应状态重置
    private void reset() {
        // A page still on its way belongs to the list before the reset, so it is let go, and
        // so is the progress shown for it.
        if (mRequest != null) {
            // Cancelling and nulling the request keeps a late response from appending an old page
            // to the cleared list.
            mRequest.cancel();
            mRequest = null;
            dismissDialog();
        }
        mPageIndex = 1;
        isEnd = false;
        mOrderList.clear();
        mErrorMsg = null;
        // A new adapter is set instead of only notifying the old one, so the list redraws from
        // scratch; its single loading row itself calls doAction again.
        mAdapter = new Adapter();
        mList.setAdapter(mAdapter);
    }

    //获取发单数据
    private void getDate(int pageIndex, Location loc) {
        // Only one page request stays in flight. A second call, for example from a loading row
        // drawn twice, cancels the first so that one page is not appended twice.
        if (mRequest != null) {
            mRequest.cancel();
        }
        MySentOrderListRequset.Input input = new MySentOrderListRequset.Input();
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        input.city_id = LKHelper.getCityIdManager().getCity().city_id;
        // The page number is read from mPageIndex, which the success callback advances.
        input.curPage = "" + mPageIndex;
        input.page = "" + 10;
        input.lat = "" + loc.latitude;
        input.lng = "" + loc.longitude;
        input.status = flag;
        mRequest = new MySentOrderListRequset(this, input,
                MySentOrderList.class);
        showProgressDialog("");
        sendJsonRequest(mRequest, new IRequestListener<MySentOrderList>() {
            @Override
            public void onSucceed(BaseRequest request,
                                  MySentOrderList response) {
                // Clearing the reference first means a later reset will not cancel a request that
                // has already finished.
                mRequest = null;
                //数据加载成功,页数加1
                mPageIndex++;
                //角标
                badgeView_doing.setBadgeCount(Integer
                        .valueOf(response.doing));
                badgeView_wait.setBadgeCount(Integer.valueOf(response.wait));
                if (response.list != null && response.list.size() > 0) {
                    //有新增数据
                    mOrderList.addAll(response.list);
                    // Example: 7 orders in a page of 10 means the server has no more, so isEnd
                    // becomes true and the trailing row disappears; exactly 10 keeps isEnd false,
                    // so one more fetch is made, and it may come back empty.
                    if (response.list.size() < mPageSize) {
                        //最后一页，没有更多数据了
                        isEnd = true;
                    }
                } else {
                    //无新增数据
                    isEnd = true;
                }
                dismissDialog();
                //通知UI的adapter，数据控制在adapter里
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseRequest request, int errCode,
                                 String errMsg) {
                dismissDialog();
                mRequest = null;
                // An empty server message is replaced so that the retry row always has text to
                // show.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "网络请求出错";
                }
                // Setting mErrorMsg and notifying swaps the trailing loading row for a retry row,
                // which stops the automatic refetch that a loading row would trigger.
                mErrorMsg = errMsg;
                //通知UI的adapter，数据控制在adapter里
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //执行取消操作
    private void cancleIt(String reason, String task_id) {
        // Only one cancel request is kept; a new one cancels any cancel still pending.
        if (mCancle != null) {
            mCancle.cancel();
        }
        CancleOrderRequest.Input input = new CancleOrderRequest.Input();
        input.task_id = task_id;
        //填写取消原因
        input.msg = reason;
        mCancle = new CancleOrderRequest(this, input, ImageUrl.class);
        showProgressDialog("");
        sendJsonRequest(mCancle, new IRequestListener<ImageUrl>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
                //成功后重新获取数据
                mCancle = null;
                // After a successful cancel the list restarts from page 1 so the order shows its
                // new status.
                reset();
                doAction();
                dismissDialog();
                showToast("取消成功");
                //刷新首页的订单
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.GET_IT"));
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int errCode, String errMsg) {
                mCancle = null;
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "网络请求出错";
                }
                showToast(errMsg);
                dismissDialog();
            }
        });
    }


    //执行催单操作
    private void pressHe(String task_id) {
        // Only one chase request is kept; a new chase cancels the one still pending.
        if (mMHRequset != null) {
            mMHRequset.cancel();
        }
        MessageHeRequest.Input input = new MessageHeRequest.Input();
        //任务id
        input.task_id = task_id;
        mMHRequset = new MessageHeRequest(this, input, ImageUrl.class);
        showProgressDialog("");
        sendJsonRequest(mMHRequset, new IRequestListener<ImageUrl>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
                mMHRequset = null;
                dismissDialog();
                showToast("催单成功");
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int errCode, String errMsg) {
                mMHRequset = null;
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "网络请求出错";
                }
                showToast(errMsg);
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each tab highlights its own label, greys the other two, sets the status filter and then
        // reloads from page 1; reset must come after flag changes so that the new request carries
        // the new filter.
        if (view == all_ll) {
            //全部
            all.setTextColor(getResources().getColor(R.color.nowtheme));
            flag = "";
            doing.setTextColor(getResources().getColor(R.color.flaggray));
            wait.setTextColor(getResources().getColor(R.color.flaggray));
            //重置
            reset();
            //请求
            doAction();
        } else if (view == doing_ll) {
            //进行中
            doing.setTextColor(getResources().getColor(R.color.nowtheme));
            flag = "1";
            all.setTextColor(getResources().getColor(R.color.flaggray));
            wait.setTextColor(getResources().getColor(R.color.flaggray));
            //重置
            reset();
            //请求
            doAction();
        } else if (view == wait_ll) {
            //待评论
            flag = "2";
            wait.setTextColor(getResources().getColor(R.color.nowtheme));
            all.setTextColor(getResources().getColor(R.color.flaggray));
            doing.setTextColor(getResources().getColor(R.color.flaggray));
            //重置
            reset();
            //请求
            doAction();
        }
    }

    /**
     * 加小费对话框
     *
     * @param order
     */

    private void addTipDialog(final Order order) {
        final AddTipDialog dialog = new AddTipDialog(this);
        dialog.setAddDialogListener(new AddTipDialog.MyAddDialogListener() {
            @Override
            public void ensure(String money) {
                // The tip amount is passed on as the string the dialog returns; addTip sends it
                // unchanged.
                addTip(money, order);
                dialog.cancel();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 加小费请求
     *
     * @param money
     * @param order
     */
    private void addTip(String money, Order order) {
        if (mAdd != null) {
            mAdd.cancel();
        }
        AddTipRequest.Input input = new AddTipRequest.Input();
        input.task_id = order.task_id;
        input.money = money;
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        mAdd = new AddTipRequest(this, input, ImageUrl.class);
        showProgressDialog("");
        // On success this only broadcasts GET_IT; the list here refreshes because its own receiver
        // handles that broadcast with reset and doAction.
        sendJsonRequest(mAdd, new IRequestListener<ImageUrl>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
                mAdd = null;
                dismissDialog();
                showToast("操作成功");
                //刷新订单状态
                LocalBroadcastManager.getInstance(SentOrderActivity.this).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.GET_IT"));
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int errCode, String errMsg) {
                mAdd = null;
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "网络请求出错";
                }
                showToast(errMsg);
                dismissDialog();
            }
        });
    }

    class Adapter extends ListAdapter {

        @Override
        public int getCount() {
            // Example: a finished load with no orders gives one row, the empty row. With 10 orders
            // and more to come there are 11 rows, the last being the loading or retry row.
            if (mOrderList.size() == 0 && isEnd) {
                //第一页空的，显示空状态条目
                return 1;
            }
            return mOrderList.size() + (isEnd ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            // Rows below mOrderList.size() are orders; the one row past them is EMPTY, LOADING or
            // RETRY depending on isEnd and mErrorMsg.
            if (position < mOrderList.size()) {
                return DATA;
            }

            if (mOrderList.size() == 0 && isEnd) {
                return EMPTY;
            }

            return TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used by this list, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            View v = null;
            if (item == DATA) {
                //常规数据
                MyOrderItem itemView = (MyOrderItem) getLayoutInflater().inflate(R.layout.item_myorder_layout, parent, false);
                v = itemView;
                itemView.setMySentOrderActionListener(new MyOrderItem.MySentOrderListener() {
                    @Override
                    public void payMoney(Order or, String id) {
                        //支付
                        Intent intent = LKIntentFactory.genePayBuilderWithParam().setOrder(or).setPaokeId(id).build();
                        startActivity(intent);
                    }

                    @Override
                    public void messageHe(String task_id) {
                        //催单
                        pressHe(task_id);
                    }

                    @Override
                    public void detailsOrder(Order order) {
                        //详情
                        Intent intent = LKIntentFactory.geneOrderDetailsBuilder().setTaskId(order.task_id).setType("sent").build();
                        startActivity(intent);
                    }

                    @Override
                    public void cancleOrder(String orderId) {
                        //取消

                        final ReasonDialog mDialog = new ReasonDialog(SentOrderActivity.this, orderId, "取消订单原因", "请填写取消订单原因");
                        mDialog.setReasonDialogListener(new ReasonDialog.MyReasonDialogListener() {
                            @Override
                            public void ensure(String reason, String id) {
                                //确定点击
                                cancleIt(reason, id);
                                mDialog.cancel();
                                mDialog.dismiss();

                            }

                        });
                        mDialog.show();
                        // The flags are cleared after show so the reason dialog's window can take
                        // focus and raise the soft keyboard, which SOFT_INPUT_STATE_VISIBLE then
                        // asks to be shown.
                        mDialog.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        mDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    }

                    @Override
                    public void callHe(final String phone) {
                        //拨打电话
                        final NoticeDialog mDialog = new NoticeDialog(SentOrderActivity.this, "拨打" + phone + "?");
                        mDialog.setMyNoticeDialogListener(new NoticeDialog.MyNoticeDialogListener() {
                            @Override
                            public void ensure() {
                                Uri uri = Uri.parse("tel:" + phone.toString());
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(it);
                                mDialog.cancel();
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                    }

                    @Override
                    public void commentOrder(String paoke_id) {
                        //评论
                        Intent intent = LKIntentFactory.geneCommentOrderBuilder().setId(paoke_id).setOrder(mOrderList.get(position).task).build();
                        startActivity(intent);
                    }

                    @Override
                    public void addTip(Order order) {
                        //加小费
                        addTipDialog(order);
                    }

                    @Override
                    public void oneMoreOrder(String task_id) {
                        //再来一单
                        Intent intent = LKIntentFactory.geneHelpToDoDetailBuilder().setTaskId(task_id).build();
                        startActivity(intent);
                    }
                });

                itemView.update(mOrderList.get(position));
            } else if (item == LOADING) {
                // Drawing the loading row is what fetches the next page; this is how both the
                // first page and later pages are loaded.
                doAction();
                //加载状态
                v = getLoadingItem(parent, "正在获取...");
            } else if (item == EMPTY) {
                //空状态
                String errorMsg = "没有订单";
                int resId = R.drawable.icon_28;
                // The empty row has no click action, so tapping it does nothing.
                v = getEmptyItem(parent, errorMsg, resId, "", new ListAdapter.IEmptyClick() {
                    @Override
                    public void onEmptyClick() {

                    }
                });
            } else if (item == RETRY) {
                //重试状态
                v = getRetryItem(parent, mErrorMsg, new ListAdapter.IRetry() {
                    @Override
                    public void retry() {
                        // Clearing the error makes the trailing row a loading row again, and
                        // drawing it calls doAction to retry the same page.
                        mErrorMsg = null;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only order rows can be clicked as list items; loading, retry and empty rows cannot.
            return getItem(position) == DATA;
        }
    }
}
