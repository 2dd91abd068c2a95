/*
 * Lists orders near the user's location, one page at a time, with three drop-down header menus.
 * The menus set the sort, type and order-kind values sent with each page request. When the view is
 * created, the user's center info is loaded; its reply decides whether the order list or a no-data
 * panel with an apply button shows, and only after that reply are the list, menus and
 * pull-to-refresh wired up. Every reload runs reset and then doAction: doAction gets a location,
 * getDate fetches the page, and the adapter's trailing loading row calls doAction again for the
 * next page. Taking an order sends a receive request, and on success it broadcasts an event that
 * this fragment hears and answers with a reload.
 */
package com.alsavex.yaoyaoclient.business.getorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKBaseFragment;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.MyCenter;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.GetOrderRequest;
import com.alsavex.yaoyaoclient.request.MyCenterRequset;
import com.alsavex.yaoyaoclient.request.ReceiveOrderRequest;
import com.alsavex.yaoyaoclient.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the three header bars and as the dismiss listener of each filter
 * popup.
 */
public class GetOrderFragmentActivity extends LKBaseFragment implements
        View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Header labels for menus 1, 2 and 3. setHeadText writes the picked item into one of them, and
     * onClick and onDismiss recolour them.
     */
    private TextView quyu, jiage, huxing;
    private ImageView icon1, icon2, icon3;
    private ListView lv1, lv2;
    private MyAdapter adapter;
    private SubAdapter subAdapter;
    private LinearLayout ll_quyu, ll_jiage, ll_huxing;
    /**
     * Set in onViewCreated and used as the popup width; screenHeight is only logged.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * One sub-list per first-list row of menu 1. findViews fills it with four nulls, so a tap on
     * menu 1 takes the branch that applies the filter at once.
     */
    private String[][] cities;
    private LinearLayout lv1_layout;
    /**
     * Filled from menu 1 through changeToFlag and from menu 3 through changeTypeToFlag. Both menus
     * write this one field, so the value sent is from whichever menu was picked last.
     */
    private String select = "";
    /**
     * Tag id from menu 2 through findIdByName, which yields null when no tag name matches.
     */
    private String type_id = "";
    private String can = "1";
    private SwipeRefreshLayout mSwipeLayout;
    private View mView;
    /**
     * Which header menu is open (1, 2 or 3). onClick sets it before showPopupWindow, and the
     * popup's item click, setHeadText and onDismiss branch on it.
     */
    private int idx;
    private ListView mList;

    /**
     * Starts as an adapter not attached to any list, so reset and the load callbacks have an
     * object to notify before findViews replaces it.
     */
    private Adapter mAdapter = new Adapter();

    /**
     * In-flight handles for the page, receive-order and center-info requests. Each one is
     * cancelled before a new request of its kind is sent, and set to null when its reply arrives.
     */
    private GetOrderRequest mRequest;
    private ReceiveOrderRequest mRequset;
    private MyCenterRequset mRequset1;
    private RelativeLayout nodata;
    private Button btn;
    /**
     * Next page to request, counting from 1. reset sets it back to 1, and each successful page
     * adds one.
     */
    private int mPageIndex = 1;
    /**
     * Page size used to detect the last page; getDate sends the same count as the literal "10".
     */
    private int mPageSize = 10;
    /**
     * Set when a page load fails; while it is non-empty, the adapter's trailing row is RETRY
     * instead of LOADING.
     */
    private String mErrorMsg;
    /**
     * True once a page comes back empty or shorter than mPageSize; after that the adapter stops
     * adding a loading row.
     */
    private boolean isEnd = false;
    private ArrayList<Order> mOrderList = new ArrayList<>();
    private BroadcastReceiver mOrderUpdateReciver;
    /**
     * Last center-info reply. It is kept when a later reply has no body, and it is read by the
     * apply button and by the take-order checks.
     */
    private MyCenter mInfoo;
    private TextView tv;

    // 注册本地广播监听：城市变化或接单成功后刷新列表，申请提交后更新申请按钮
    private void registOrderUpdateBroadcast() {
        // A view made again registers again, so the receiver of the earlier view goes first.
        if (mOrderUpdateReciver != null) unRegiesteOrderUpdateBroadcast();
        // The receiver below is registered once per filter, so a single object handles all three
        // actions.
        IntentFilter BROADCAST_APPLY_OK = new IntentFilter("com.alsavex.yaoyaoclient.apply");
        IntentFilter BROADCAST_GET_IT = new IntentFilter("com.alsavex.yaoyaoclient.GET_IT");
        IntentFilter BROADCAST_INDEXINFO_CHANGE = new IntentFilter("com.alsavex.yaoyaoclient.city_changge");
        mOrderUpdateReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both a city change and a successful take change which orders are valid, so the
                // list starts again from page 1.
                if ("com.alsavex.yaoyaoclient.city_changge".equals(intent.getAction()) ||
                        "com.alsavex.yaoyaoclient.GET_IT".equals(intent.getAction())) {
                    reset();
                    doAction();
                } else if ("com.alsavex.yaoyaoclient.apply".equals(intent.getAction())) {
                    //点击申请，返回后，禁用申请跑客按钮
                    btn.setClickable(false);
                    btn.setEnabled(false);
                    btn.setText("审核中");
                    btn.setVisibility(View.GONE);
                    tv.setText("审核中,请耐心等待");
                }
            }
        };
        // Each registration adds one filter for the same receiver. unRegiesteOrderUpdateBroadcast
        // removes all three with one call, because LocalBroadcastManager drops every filter of a
        // receiver on unregister.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mOrderUpdateReciver, BROADCAST_APPLY_OK);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mOrderUpdateReciver, BROADCAST_INDEXINFO_CHANGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mOrderUpdateReciver, BROADCAST_GET_IT);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the receiver would keep running reset and doAction on this fragment after
        // it is destroyed.
        unRegiesteOrderUpdateBroadcast();
    }

    // 注销本地广播监听
    private void unRegiesteOrderUpdateBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mOrderUpdateReciver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters of the root come from the layout alone.
        View view = inflater.inflate(R.layout.fragment_receive, null);
        /**
         * 注册本地广播
         */
        registOrderUpdateBroadcast();
        // A logged-out user is sent to login with type "2", and the host activity is finished. The
        // code below still runs, but getData sends nothing when not logged in.
        if (!LKHelper.isLogin()) {
            Intent in = LKIntentFactory.genetLoginWithParamBuilder().setType("2").build();
            startActivity(in);
            getActivity().finish();
        }
        mView = view;
        nodata = (RelativeLayout) view.findViewById(R.id.get_nodata_view);
        tv = (TextView) view.findViewById(R.id.get_no_find_tv);
        btn = (Button) view.findViewById(R.id.get_no_find_bt);
        // Finding the list, menus and refresh views is left to getData's success path, so none of
        // them are wired until center info arrives.
        getData(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any header click, because showPopupWindow uses screenWidth as the popup
        // width.
        initScreenWidth();
    }

    private void findViews(final View v) {
        // This listener is only attached from getData's success path, after mInfoo has been set.
        // The head value is passed on as an empty string when it is missing.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = LKIntentFactory.geneApplyBuilder().build();
                i.putExtra("head", TextUtils.isEmpty(mInfoo.user.head) ? "" : mInfoo.user.head);
                startActivity(i);
            }
        });

        cities = new String[][]{null, null, null, null};
        ll_quyu = (LinearLayout) v.findViewById(R.id.ll_quyu);
        ll_jiage = (LinearLayout) v.findViewById(R.id.ll_jiage);
        ll_huxing = (LinearLayout) v.findViewById(R.id.ll_huxing);
        quyu = (TextView) v.findViewById(R.id.quyu);
        huxing = (TextView) v.findViewById(R.id.huxing);
        jiage = (TextView) v.findViewById(R.id.jiage);
        icon1 = (ImageView) v.findViewById(R.id.icon1);
        icon2 = (ImageView) v.findViewById(R.id.icon2);
        icon3 = (ImageView) v.findViewById(R.id.icon3);
        mList = (ListView) v.findViewById(R.id.getorder_list);
        // A new adapter replaces the one from the field initialiser (or from an earlier
        // findViews), so later notify calls reach the list that is actually shown.
        mAdapter = new Adapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only DATA rows are enabled (see isEnabled), so position always points into
                // mOrderList here.
                if (LKHelper.isLogin()){
                    Intent in = LKIntentFactory.geneOrderDetailsBuilder()
                            .setTaskId(mOrderList.get(position).task_id)
                            .setType("get")
                            .build();
                    startActivity(in);
                }else{
                    Intent in = LKIntentFactory.genetLoginBuilder().build();
                    startActivity(in);
                }

            }
        });

        ll_quyu.setOnClickListener(this);
        ll_jiage.setOnClickListener(this);
        ll_huxing.setOnClickListener(this);

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.id_swipe_ly1);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData reloads center info and calls findViews again, while reset and doAction
                // restart paging from page 1.
                getData(v);
                reset();
                doAction();
                // The spinner is stopped right away; the progress dialog of each request shows the
                // load instead.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Returns paging to page 1 and empties the list. Every change of filter or city, and every
     * refresh, calls this before doAction so new results are not appended to old ones. A page
     * request still in flight is cancelled, with its progress dialog, so its late answer is not
     * appended either.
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
        // After this, the list shows a single LOADING row, and rendering that row calls doAction
        // itself. getDate cancels a still-pending page request whenever a new one starts.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, such as coming back from order details or login, so the list
        // always restarts from page 1.
        reset();
        doAction();
    }

    private void doAction() {
        // The page request needs coordinates, so each load waits for a location fix. A fix without
        // a province sends nothing and shows a toast.
        LKHelper.locationManager().requestLocation(new LocationManager.ILocationListener() {
            @Override
            public void receiveLocation(Location loc) {
                if (loc.province != null) {
                    getDate(mPageIndex, loc);
                } else {
                    showToast("请检查网络并确定开启定位服务");
                }
            }
        });
    }

    /**
     * The page number sent comes from the field mPageIndex, which is only advanced in the success
     * callback, so a cancelled or failed request is asked for again at the same page.
     */
    private void getDate(int pageIndex, Location loc) {

        // Starting a new page request cancels any earlier one, so at most one page reply lands.
        if (mRequest != null) mRequest.cancel();
        GetOrderRequest.Input input = new GetOrderRequest.Input();
        input.city_id = LKHelper.getCityIdManager().getCity().city_id;
        input.curPage = "" + mPageIndex;
        input.page = "10";
        input.lat = loc.latitude + "";
        input.lng = loc.longitude + "";
        input.type_id = type_id;
        input.select = select;

        mRequest = new GetOrderRequest(getActivity(), input, OrderList.class);
        showProgressDialog("");
        sendJsonRequest(mRequest, new IRequestListener<OrderList>() {

            @Override
            public void onSucceed(BaseRequest request, OrderList response) {
                mRequest = null;
                // Advanced before the result is checked, so an empty final page also moves the
                // index; isEnd then stops further loads.
                mPageIndex++;
                // For example, page 1 with 10 orders leaves isEnd false and page 2 is asked for
                // next; page 2 with 4 orders appends them and sets isEnd; a null or empty list
                // sets isEnd with nothing added.
                if (response == null || response.list == null || response.list.size() <= 0) {
                    isEnd = true;
                } else {
                    mOrderList.addAll(response.list);
                    if (response.list.size() < mPageSize) {
                        isEnd = true;
                    }
                }
                dismissDialog();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                dismissDialog();
                mRequest = null;
                // A blank message is replaced so that the RETRY row always has text, which also
                // keeps getItem from falling back to LOADING.
                mErrorMsg = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 获取接单请求并发送
     */
    private void getIt(final Order morder) {

        // Asks the server to give this order to the logged-in user; a second take cancels a
        // receive request still pending.
        if (mRequset != null) mRequset.cancel();
        ReceiveOrderRequest.Input input = new ReceiveOrderRequest.Input();
        input.paoke_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        input.task_id = morder.task_id;
        mRequset = new ReceiveOrderRequest(getActivity(), input, ImageUrl.class);
        showProgressDialog("");
        sendJsonRequest(mRequset, new IRequestListener<ImageUrl>() {

            @Override
            public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
                mRequset = null;
                showToast("接单成功");
                dismissDialog();
                // This fragment's own receiver hears GET_IT and reloads the list, which drops the
                // order just taken from it.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("com.alsavex.yaoyaoclient.GET_IT"));

            }

            @Override
            public void onFailed(BaseRequest baseRequest, int i, String s) {
                // Error code 1065 opens a dialog whose right button goes to the pay-margin screen;
                // any other failure only shows a toast.
                if (1065 == i) {
                    final NormalDialog mDialog = new NormalDialog(getActivity(), "温馨提示", s, "忽略", "交押金");
                    mDialog.setMyDialogListener(new NormalDialog.MyDialogListener() {
                        @Override
                        public void rightFuncation() {

                            Intent in = LKIntentFactory.genetPayMarginBuilder().build();
                            startActivity(in);
                            mDialog.dismiss();
                            mDialog.cancel();

                        }

                        @Override
                        public void leftFuncation() {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                    });
                    mDialog.show();
                } else {
                    showToast(TextUtils.isEmpty(s) ? "网络请求出错" : s);
                }
                mRequset = null;
                dismissDialog();
            }
        });
    }

    public void showPopupWindow(View anchor, int flag, String flagName) {
        // A new popup and new list views are built on each header tap, so lv1, lv2 and adapter
        // always refer to the most recently opened menu.
        final PopupWindow popupWindow = new PopupWindow(getActivity().getApplicationContext());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_receivepop,
                null);
        lv1 = (ListView) contentView.findViewById(R.id.lv1);
        lv2 = (ListView) contentView.findViewById(R.id.lv2);
        lv1_layout = (LinearLayout) contentView.findViewById(R.id.lv_layout);
        // flag picks the first list: 1 uses the sort array, 2 uses the tag names from the select
        // manager, and 3 uses the order-kind array. flagName is the current header text, passed to
        // MyAdapter.
        switch (flag) {
            case 1:
                adapter = new MyAdapter(getActivity(), initArrayData(R.array.quyu), flagName);
                quyu.setTextColor(getResources().getColor(R.color.nowtheme));
                break;
            case 2:
                adapter = new MyAdapter(getActivity(), initArrayMoneyData(), flagName);
                jiage.setTextColor(getResources().getColor(R.color.nowtheme));
                break;
            case 3:
                adapter = new MyAdapter(getActivity(), initArrayData(R.array.qubie), flagName);
                huxing.setTextColor(getResources().getColor(R.color.nowtheme));
                break;
        }

        lv1.setAdapter(adapter);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                if (parent.getAdapter() instanceof MyAdapter) {
                    // Marks the tapped row in the first list before the filter is applied.
                    adapter.setSelectItem(position);
                    adapter.notifyDataSetChanged();
                    lv2.setVisibility(View.INVISIBLE);
                    if (lv2.getVisibility() == View.INVISIBLE) {
                        lv2.setVisibility(View.VISIBLE);
                        switch (idx) {
                            case 1:
                                // Menu 1 applies the sort straight away when its row has no
                                // sub-list, which holds for every row while cities contains only
                                // nulls.
                                lv1_layout.getLayoutParams().width = 0;
                                if (cities[position] != null) {
                                    subAdapter = new SubAdapter(getActivity()
                                            .getApplicationContext(), cities[position]);
                                } else {
                                    subAdapter = null;
                                    // The label is read from the resource array by position, so
                                    // the first list and this array must keep the same order.
                                    select = changeToFlag(getResources().getStringArray(R.array.quyu)[position]);
                                    reset();
                                    doAction();
                                }
                                break;
                            case 2:
                                lv1_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                // The tag name at this position is mapped back to its id. For
                                // example, tapping the second tag sends the id of the first entry
                                // with that same name.
                                type_id = findIdByName(initArrayMoneyData().get(position));
                                reset();
                                doAction();
                                break;
                            case 3:
                                lv1_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                select = changeTypeToFlag(getResources().getStringArray(R.array.qubie)[position]);
                                reset();
                                doAction();
                                break;
                        }
                        // With a sub-list, the header is set and the popup closed only when a
                        // sub-item is tapped. Without one, they happen at once from the first-list
                        // item.
                        if (subAdapter != null) {
                            lv2.setAdapter(subAdapter);
                            subAdapter.notifyDataSetChanged();
                            lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    String name = (String) parent.getAdapter().getItem(position);
                                    setHeadText(idx, name);
                                    popupWindow.dismiss();
                                    subAdapter = null;
                                }
                            });
                        } else {
                            String name = (String) parent.getAdapter().getItem(position);
                            setHeadText(idx, name);
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });
        // Being focusable and touchable outside, the popup can be closed by tapping away;
        // onDismiss then restores the header icons and colours.
        popupWindow.setOnDismissListener(this);
        popupWindow.setWidth(screenWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Writes the chosen label into the header of the menu given by idx; any value other than 1, 2
     * or 3 changes nothing.
     */
    private void setHeadText(int idx, String text) {
        switch (idx) {
            case 1:
                quyu.setText(text);
                break;
            case 2:
                jiage.setText(text);
                break;
            case 3:
                huxing.setText(text);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void initScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // 取得屏幕尺寸
        dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        Log.v("屏幕宽高", "宽度" + screenWidth + "高度" + screenHeight);
    }

    /**
     * Turns a sort label into the select value: for example "离我最近" gives "distance". "综合排序" and
     * any label not listed give "".
     */
    private String changeToFlag(String name) {
        String id = "";
        if (name.equals("综合排序")) {
            id = "";
        } else if (name.equals("离我最近")) {
            id = "distance";
        } else if (name.equals("最新发布")) {
            id = "new";
        } else if (name.equals("价格最高")) {
            id = "price";
        }
        return id;
    }

    /**
     * Turns an order-kind label into the select value: "可接订单" gives "can", and every other label
     * gives "".
     */
    private String changeTypeToFlag(String name) {
        String select = "";
        if (name.equals("全部订单")) {
            select = "";
        } else if (name.equals("可接订单")) {
            select = "can";
        }
        return select;
    }

    /**
     * Sets idx before showing the popup, because its item click and onDismiss branch on it. The
     * current header text is passed so the menu can mark it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_quyu:
                idx = 1;
                icon1.setImageResource(R.drawable.icon_43343434);
                quyu.setTextColor(getResources().getColor(R.color.nowtheme));
                huxing.setTextColor(getResources().getColor(R.color.black));
                jiage.setTextColor(getResources().getColor(R.color.black));
                // Every menu drops down from the same filter bar, whatever header was tapped.
                showPopupWindow(getView().findViewById(R.id.ll_layout), 1, quyu.getText()
                        .toString());
                break;
            case R.id.ll_jiage:
                idx = 2;
                icon2.setImageResource(R.drawable.icon_43343434);
                showPopupWindow(getView().findViewById(R.id.ll_layout), 2, jiage.getText()
                        .toString());
                quyu.setTextColor(getResources().getColor(R.color.black));
                huxing.setTextColor(getResources().getColor(R.color.black));
                jiage.setTextColor(getResources().getColor(R.color.nowtheme));
                break;
            case R.id.ll_huxing:
                idx = 3;
                icon3.setImageResource(R.drawable.icon_43343434);
                showPopupWindow(getView().findViewById(R.id.ll_layout), 3, huxing.getText()
                        .toString());
                huxing.setTextColor(getResources().getColor(R.color.nowtheme));
                quyu.setTextColor(getResources().getColor(R.color.black));
                jiage.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * Copies a string-array resource into a list for MyAdapter; the order of the rows matches the
     * resource.
     */
    private List<String> initArrayData(int id) {
        List<String> list = new ArrayList<String>();
        String[] array = getResources().getStringArray(id);
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;

    }

    /**
     * Tag names in the select manager's order; findIdByName maps a picked name back to its id.
     */
    private List<String> initArrayMoneyData() {
        ArrayList<IndexInfo.Select> list = LKHelper.getSelectManager().getList();
        ArrayList<String> stringList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            stringList.add(list.get(i).tag_name);
        }
        return stringList;
    }

    /**
     * Linear search over the tags; the first tag whose name matches wins, and null is returned
     * when none match.
     */
    private String findIdByName(String name) {
        ArrayList<IndexInfo.Select> list = LKHelper.getSelectManager().getList();
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.get(i).tag_name)) {
                return list.get(i).id;
            }
        }
        return null;
    }

    /**
     * Puts the arrow icons back to their closed image for all three headers, and keeps the last
     * opened header in the theme colour for menus 1 and 2.
     */
    @Override
    public void onDismiss() {
        if (1 == idx) {
            quyu.setTextColor(getResources().getColor(R.color.nowtheme));
            jiage.setTextColor(getResources().getColor(R.color.black));
            huxing.setTextColor(getResources().getColor(R.color.black));
        } else if (2 == idx) {
            jiage.setTextColor(getResources().getColor(R.color.nowtheme));
            quyu.setTextColor(getResources().getColor(R.color.black));
            huxing.setTextColor(getResources().getColor(R.color.black));
        }
        icon1.setImageResource(R.drawable.icon_435);
        icon2.setImageResource(R.drawable.icon_435);
        icon3.setImageResource(R.drawable.icon_435);
    }

    /**
     * Loads the user's center info and, from its reply, chooses between the order list and the
     * no-data panel. Logged-out users get no request and no wiring.
     */
    private void getData(final View view) {
        if (mRequset1 != null) mRequset1.cancel();
        MyCenterRequset.Input input = new MyCenterRequset.Input();

        if (LKHelper.isLogin()) {
            // user_id is only sent when it is non-null; city_id is always taken from the current
            // city.
            if (LKHelper.isLogin() && LKHelper.getUseInfoManager().getUserInfo().user.user_id != null)
                input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
            input.city_id = LKHelper.getCityIdManager().getCity().city_id;
            mRequset1 = new MyCenterRequset(getActivity(), input, MyCenter.class);
            showProgressDialog("");
            sendJsonRequest(mRequset1, new IRequestListener<MyCenter>() {
                @Override
                public void onSucceed(BaseRequest baseRequest, MyCenter response) {
                    mRequset1 = null;
                    if (response != null) {
                        mInfoo = response;
                    }
                    // A reply without a body, and no earlier one, is a failed load.
                    if (mInfoo == null) {
                        onFailed(baseRequest, 0, null);
                        return;
                    }
                    // For a non-paoke user, is_identify picks the panel: "0" shows the apply panel
                    // and hides the filter bar, "1" shows the under-review text with the button
                    // hidden, and "2" shows the rejected text. Everyone else gets the list.
                    if (LKHelper.isLogin() && !"1".equals(mInfoo.user.is_paoke) && "0".equals(mInfoo.user.is_identify)) {
                        nodata.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.ll_layout).setVisibility(View.GONE);

                    } else if (LKHelper.isLogin() && !"1".equals(mInfoo.user.is_paoke) && "1".equals(mInfoo.user.is_identify)) {
                        nodata.setVisibility(View.VISIBLE);
                        btn.setClickable(false);
                        btn.setEnabled(false);
                        btn.setText("审核中");
                        btn.setVisibility(View.GONE);
                        tv.setText("审核中,请耐心等待");
                    } else if (LKHelper.isLogin() && !"1".equals(mInfoo.user.is_paoke) && "2".equals(mInfoo.user.is_identify)) {
                        nodata.setVisibility(View.VISIBLE);
                        tv.setText("审核未通过，重新申请");
                    } else {
                        getView().findViewById(R.id.lll_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                    }
                    // Runs after each successful reply, including ones from pull-to-refresh, so
                    // the list gets a new adapter and listeners every time.
                    findViews(view);
                    dismissDialog();
                }

                @Override
                public void onFailed(BaseRequest baseRequest, int i, String s) {
                    mRequset1 = null;
                    showToast(TextUtils.isEmpty(s) ? "网络请求出错" : s);
                    dismissDialog();
                }
            });

        }

    }

    /**
     * Rows are the loaded orders plus at most one trailing status row (LOADING, RETRY or EMPTY),
     * chosen from isEnd, mErrorMsg and the list size.
     */
    class Adapter extends ListAdapter {
        @Override
        public Object getItem(int position) {

            if (position < mOrderList.size()) {
                return DATA;
            }
            //为了避免当最后取到0条数时候，最后一项一直是Loading状态
            if (mOrderList.size() == 0 && isEnd) {
                return EMPTY;
            }
            // A trailing row with no error is LOADING, and getView starts the next page load when
            // it shows one.
            if (TextUtils.isEmpty(mErrorMsg)) {
                return LOADING;
            } else {
                return RETRY;
            }

        }

        @Override
        public int getCount() {
            // One extra row is counted unless the end has been reached with orders present. For
            // example, 10 orders and not at the end give 11 rows; 14 orders at the end give 14; no
            // orders at the end give 1 EMPTY row.
            return mOrderList.size() + (isEnd && mOrderList.size() != 0 ? 0 : 1);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only the DATA check depends on position; a status row can only be the last row,
            // because getCount adds at most one.
            Object o = getItem(position);
            if (o == DATA) {
                // A fresh item view is inflated for each order row, and its listener is bound to
                // this position.
                GetOrderItem item = (GetOrderItem) getActivity().getLayoutInflater().inflate(
                        R.layout.item_getorder_, parent, false);
                convertView = item;
                item.setGetOrderActionListener(new GetOrderItem.GetOrderListener() {
                    @Override
                    public void ignoreOrder(String orderId) {
                        //no impl
                    }

                    @Override
                    public void getOrder(String orderId) {
                        // Users with is_paoke "0" are offered the apply screen when is_identify is
                        // "0", or told to wait when it is "2". Anyone else must confirm before
                        // getIt is called.
                        if ("0".equals(mInfoo.user.is_paoke) && "0".equals(mInfoo.user.is_identify)) {
                            final NormalDialog mDialog = new NormalDialog(getActivity(), "温馨提示", "您目前还不是跑客，暂时不能接单，是否申请成为跑客？", "忽略", "申请");
                            mDialog.setMyDialogListener(new NormalDialog.MyDialogListener() {
                                @Override
                                public void rightFuncation() {

                                    Intent in = LKIntentFactory.geneApplyBuilder().build();
                                    startActivity(in);

                                    mDialog.dismiss();
                                    mDialog.cancel();

                                }

                                @Override
                                public void leftFuncation() {
                                    mDialog.dismiss();
                                    mDialog.cancel();
                                }
                            });
                            mDialog.show();
                        } else if ("0".equals(mInfoo.user.is_paoke) && "2".equals(mInfoo.user.is_identify)) {
                            showToast("审核正在审批中，请耐心等待");
                        } else {
                            new AlertDialog.Builder(getActivity()).setTitle("确认接单？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reads mOrderList at the position captured when the
                                            // row was built.
                                            getIt(mOrderList.get(position));
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                        }

                    }

                    @Override
                    public void detailsOrder(Order order) {
                        Intent in = LKIntentFactory.geneOrderDetailsBuilder()
                                .setTaskId(order.task_id)
                                .setType("get")
                                .build();

                        startActivity(in);
                    }
                });
                item.update(mOrderList.get(position));
            } else {
                if (o == LOADING) {
                    // Showing the loading row is what triggers loading the next page, so scrolling
                    // to the end fetches the page at mPageIndex.
                    doAction();
                    convertView = getLoadingItem(parent, "正在获取...");
                } else if (o == EMPTY) {
                    String errorMsg = "没有订单";
                    convertView = getEmptyItem(parent, errorMsg, R.drawable.icon_28, "", new ListAdapter.IEmptyClick() {
                        @Override
                        public void onEmptyClick() {
                        }
                    });
                } else if (o == RETRY) {
                    convertView = getRetryItem(parent, mErrorMsg,
                            new ListAdapter.IRetry() {
                                @Override
                                public void retry() {
                                    // Clearing the error turns the last row back into LOADING; the
                                    // redraw then calls doAction from getView.
                                    mErrorMsg = null;
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                } else {
                    convertView = null;
                }
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Status rows cannot be clicked, so the list's item click listener only ever receives
            // positions of real orders.
            return getItem(position) == DATA;
        }

    }


}
