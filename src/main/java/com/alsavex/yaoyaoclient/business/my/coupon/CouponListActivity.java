/*
 * Shows the user's coupons as a list fetched from the server ten at a time. onCreate reads the
 * mode, task id and selected coupon id from the launching intent, then requests the first page.
 * Each success appends to mOrderList and advances mPageIndex. The adapter adds a trailing loading,
 * retry or empty row, and the loading row pulls the next page when it is drawn. In "pay" mode,
 * tapping a coupon returns it, or null to clear the choice, as the activity result.
 */
package com.alsavex.yaoyaoclient.business.my.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.data.Coupon;
import com.alsavex.yaoyaoclient.data.CouponList;
import com.alsavex.yaoyaoclient.intent.CouponBuilder;
import com.alsavex.yaoyaoclient.request.CouponListRequest;

import java.util.ArrayList;

public class CouponListActivity extends LKTitleBarActivity {
    private Adapter mAdapter;
    private CouponListRequest mRequest;
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private String tag, taskid, mid, type;
    private boolean isEnd = false;// 是否全部加载
    private ArrayList<Coupon> mOrderList = new ArrayList<Coupon>();
    private ListView mList;
    private String mErrorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponlist);
        setTitle("我的红包");
        CouponBuilder mBuilder = new CouponBuilder(getIntent());
        tag = mBuilder.getType();
        taskid = mBuilder.getTaskId();
        //获取选中的当前红包id;
        if (TextUtils.isEmpty(mBuilder.getId())) {
            // Sentinel keeps mid non-null for the equals checks in CouponItem.setData and the
            // click handler.
            mid = "-1";
        } else {
            mid = mBuilder.getId();
        }
        initViews();
        reset();
        getDate(mPageIndex);
    }

    private void initViews() {
        mList = (ListView) findViewById(R.id.couponlist);
        mAdapter = new Adapter();
        mList.setAdapter(mAdapter);
        if ("pay".equals(tag)) {
            // Request filter used only in pay mode; other modes send an empty type.
            type = "1";
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent in = new Intent();
                    Bundle bundle = new Bundle();
                    // Positions map straight to mOrderList because isEnabled lets only data rows
                    // be clicked. Tapping the coupon already chosen sends null under "quaddress"
                    // to clear the choice; result code 15 carries either.
                    if (mid.equals(mOrderList.get(position).id)) {
                        bundle.putSerializable("quaddress", null);
                    } else {
                        bundle.putSerializable("quaddress", mOrderList.get(position));
                    }
                    in.putExtras(bundle);
                    CouponListActivity.this.setResult(15, in);
                    CouponListActivity.this.finish();
                }
            });
        } else {
            type = "";
        }
    }


    private void reset() {
        mPageIndex = 1;
        isEnd = false;
        mOrderList.clear();
        mErrorMsg = null;
    }



    private void getDate(final int locationPage) {
        // Cancelling any request still in flight keeps only one page load active; the request
        // names page mPageIndex with page size "10", matching mPageSize.
        if (mRequest != null)
            mRequest.cancel();
        CouponListRequest.Input input = new CouponListRequest.Input();
        input.curPage = "" + mPageIndex;
        input.page = "10";
        input.type = type;
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        input.task_id = TextUtils.isEmpty(taskid) ? "" : taskid;
        mRequest = new CouponListRequest(getApplicationContext(), input, CouponList.class);
        showProgressDialog("");
        sendJsonRequest(mRequest, new IRequestListener<CouponList>() {
            @Override
            public void onSucceed(BaseRequest request, CouponList response) {
                mRequest = null;
                // mPageIndex advances only on success, so a failed page is requested again on
                // retry. A page shorter than mPageSize ends paging: with 7 items returned, isEnd
                // becomes true and the trailing row disappears.
                mPageIndex++;
                if (response.list == null || response.list.size() <= 0) {
                    isEnd = true;
                } else {
                    mOrderList.addAll(response.list);
                    if (response.list.size() < mPageSize)
                        isEnd = true;
                }
                dismissDialog();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                dismissDialog();
                mRequest = null;
                // A non-null mErrorMsg turns the trailing row into a retry row.
                mErrorMsg = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    class Adapter extends ListAdapter {
        LayoutInflater inflater;

        @Override
        public int getCount() {
            // One extra row follows the data until isEnd; an empty finished list shows a single
            // empty row. For example, 10 coupons and not ended gives 11 rows, and 0 coupons and
            // ended gives 1.
            return mOrderList.size() == 0 && isEnd ? 1 : mOrderList.size() + (isEnd ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            // Positions past the data resolve to EMPTY when the finished list has nothing, to
            // RETRY after a failure, and to LOADING otherwise; the markers are compared by
            // identity.
            return position < mOrderList.size() ? DATA :
                    mOrderList.size() == 0 && isEnd ? EMPTY :
                            (TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Object obj = getItem(position);
            if (obj == DATA) {
                CouponItem item;
                if (convertView != null && convertView instanceof CouponItem) {
                    item = (CouponItem) convertView;
                    view = item;
                } else {
                    item = (CouponItem) getLayoutInflater().inflate(R.layout.item_coupon_layout, parent, false);
                    view = item;
                }

                item.setData(mOrderList.get(position), tag, mid);
            } else if (obj == LOADING) {
                // Drawing the loading row is what fetches the next page, so reaching the end of
                // the list triggers paging.
                getDate(mPageIndex);
                view = getLoadingItem(parent, "正在获取...");
            } else if (obj == EMPTY) {
                String errorMsg = "暂无红包";
                view = getEmptyItem(parent, errorMsg, R.drawable.no_redbag, "",new IEmptyClick() {
                    @Override
                    public void onEmptyClick() {
                    }
                });
            } else if (obj == RETRY) {
                view = getRetryItem(parent, mErrorMsg, new IRetry() {
                    @Override
                    public void retry() {
                        // Clearing the error makes the trailing row LOADING again, and redrawing
                        // it re-requests the same page.
                        mErrorMsg = null;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) == DATA;
        }
    }
}
