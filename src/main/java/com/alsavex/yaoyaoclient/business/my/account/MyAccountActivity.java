/*
 * An account screen that shows the balance and two paged lists of records, "in" and "out", chosen
 * through a radio group. Each tab has its own record list, next-page counter, end flag and error
 * message, and the flag field picks which set the adapter reads. Paging is driven by the adapter:
 * when the list draws the trailing LOADING row, getView fetches the next page of 10, which is
 * appended on success. The recharge and withdraw buttons open other screens. The
 * "com.alsavex.yaoyaoclient.account" local broadcast, sent after a recharge or withdrawal, resets
 * both tabs and reloads the current one.
 */
package com.alsavex.yaoyaoclient.business.my.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.LKUtils;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.data.Account;
import com.alsavex.yaoyaoclient.data.AccountInfo;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.AccountInRequest;
import com.alsavex.yaoyaoclient.request.AccountOutRequest;

import java.util.ArrayList;

public class MyAccountActivity extends LKTitleBarActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView money;
    private Button tx;
    private Button cz;
    private RadioGroup group;
    private ListView mList;
    /**
     * Selects the tab the adapter shows; it starts as "in" and is changed only in
     * onCheckedChanged.
     */
    private String flag = "in";
    private AccountInRequest mRequestIn;
    private AccountOutRequest mRequestOut;
    private RadioButton in;
    private RadioButton out;
    private int mPageIndex_in;
    private int mPageIndex_out;
    /**
     * Becomes true once a page comes back empty or with fewer than 10 records, which drops the
     * trailing LOADING row.
     */
    private boolean isEnd_in = false;
    private boolean isEnd_out = false;
    private ArrayList<Account> mInList = new ArrayList<Account>();
    /**
     * One-element arrays that hold the next page number to request. Each starts at 1 and goes up
     * by one after each successful page.
     */
    final int[] outPageCounter = {1};
    final int[] inPageCounter = {1};
    private ArrayList<Account> mOutList = new ArrayList<Account>();
    /**
     * A non-null message turns the tab's trailing row into a RETRY row instead of LOADING.
     */
    private String mErrorMsg_in;
    private String mErrorMsg_out;
    private BroadcastReceiver myReciver;
    private Adapter mAdapter;

    private void registOrderUpdateBroadcast() {
        IntentFilter BROADCAST_ACCOUNT = new IntentFilter("com.alsavex.yaoyaoclient.account");
        myReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.alsavex.yaoyaoclient.account".equals(intent.getAction())) {
                   // Reset clears both tabs before getDate, so page 1 is fetched again into empty
                   // lists.
                   reset();
                   getDate();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(myReciver, BROADCAST_ACCOUNT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the "com.alsavex.yaoyaoclient.login_in" local broadcast when the screen is
        // destroyed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.login_in"));
        // Pairs with the registration in onCreate, so the receiver never outlives the activity.
        unRegiesteOrderUpdateBroadcast();
    }

    private void unRegiesteOrderUpdateBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReciver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的账户");
        setContentView(R.layout.activity_myaccount);
        initViews();
        registOrderUpdateBroadcast();
    }

    private void initViews() {
        money = (TextView) findViewById(R.id.allmoney);
        tx = (Button) findViewById(R.id.myaccout_tixian);
        cz = (Button) findViewById(R.id.myaccout_chongzhi);
        tx.setOnClickListener(this);
        cz.setOnClickListener(this);
        group = (RadioGroup) findViewById(R.id.group);
        group.setOnCheckedChangeListener(this);
        mList = (ListView) findViewById(R.id.account_mList);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mList.getLayoutParams();
        // Sets the list height to the screen height minus 180 pixels, for example 1920 gives 1740.
        params.height = LKUtils.getScreenHeightPixels(getApplicationContext()) - 180;
        mList.setLayoutParams(params);
        mAdapter = new Adapter();
        mList.setAdapter(mAdapter);
        in = (RadioButton) findViewById(R.id.rb1);
        out = (RadioButton) findViewById(R.id.rb2);
    }

    @Override
    public void onClick(View v) {
        if (v == cz) {
            Intent intent = LKIntentFactory.genetRechargeBuilder().build();
            startActivity(intent);
        } else {
            Intent intent = LKIntentFactory.geneGetMoneyBuilder().setMoney(money.getText().toString()).build();
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching tabs changes flag, highlights the chosen button and asks for that tab's next
        // page. The list redraws when the callback notifies the adapter.
        switch (checkedId) {
            case R.id.rb1:
                flag = "in";
                in.setBackgroundColor(getResources().getColor(R.color.white));
                out.setBackgroundColor(getResources().getColor(R.color.gray_50x));
                getDate();
                break;
            case R.id.rb2:
                flag = "out";
                out.setBackgroundColor(getResources().getColor(R.color.white));
                in.setBackgroundColor(getResources().getColor(R.color.gray_50x));
                getDate();
                break;
        }

    }

    private void getDate() {
        if("in".equals(flag)){
            getInDate(mPageIndex_in);
        }else{
            getOutDate(mPageIndex_out);
        }
    }

    private void reset() {
        // Sets the page fields and the counters back to 1 in a single chained assignment.
        mPageIndex_in = inPageCounter[0] = 1;
        mPageIndex_out = outPageCounter[0] = 1;
        isEnd_in = false;
        isEnd_out = false;
        mInList.clear();
        mOutList.clear();
        mErrorMsg_in = null;
        mErrorMsg_out = null;
        // Redrawing with empty lists that are not at the end leaves one LOADING row.
        mAdapter.notifyDataSetChanged();
    }

    private void getInDate(int mPageIndex_in) {
        // Any income request still in flight is cancelled before a new one starts.
        if (mRequestIn != null) {
            mRequestIn.cancel();
        }
        AccountInRequest.Input input = new AccountInRequest.Input();
        // The page number sent comes from inPageCounter, and the page size is fixed at 10.
        input.curPage = "" + inPageCounter[0];
        input.page = "10";
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        mRequestIn = new AccountInRequest(getApplicationContext(), input, AccountInfo.class);
        showProgressDialog("");
        sendJsonRequest(mRequestIn, new IRequestListener<AccountInfo>() {
            @Override
            public void onSucceed(BaseRequest request, AccountInfo response) {
                mRequestIn = null;
                // The balance is updated only from income responses; an empty value is shown as
                // "0.0".
                if(TextUtils.isEmpty(response.money)){
                    money.setText("0.0");
                }else{
                    money.setText(response.money);
                }
                // The counter moves on only after a success, so after a failure a retry asks for
                // the same page.
                inPageCounter[0]++;
                if (response.list != null && response.list.size() > 0) {
                    mInList.addAll(response.list);
                    // A short page marks the end. For example, 7 records means no further request.
                    // A final page of exactly 10 needs one more, empty, request to set the flag.
                    if (response.list.size() < 10) {
                        isEnd_in = true;
                    }
                } else {
                    isEnd_in = true;
                }
                dismissDialog();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                dismissDialog();
                mRequestIn = null;
                // Keeping the message turns the trailing row into RETRY on the next redraw.
                mErrorMsg_in = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
                mAdapter.notifyDataSetChanged();

            }
        });

    }

    private void getOutDate(int mPageIndex_out) {
        if (mRequestOut != null) {
            mRequestOut.cancel();
        }
        AccountOutRequest.Input input = new AccountOutRequest.Input();
        input.curPage = outPageCounter[0] + "";
        input.page = "10";
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        mRequestOut = new AccountOutRequest(getApplicationContext(), input, AccountInfo.class);
        showProgressDialog("");
        sendJsonRequest(mRequestOut, new IRequestListener<AccountInfo>() {
            @Override
            public void onSucceed(BaseRequest request, AccountInfo response) {
                mRequestOut = null;
                // Same paging rules as the income tab, but the balance text is left unchanged.
                outPageCounter[0]++;
                if (response.list != null && response.list.size() > 0) {
                    mOutList.addAll(response.list);
                    if (response.list.size() < 10) {
                        isEnd_out = true;
                    }
                } else {
                    isEnd_out = true;
                }
                dismissDialog();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                dismissDialog();
                mRequestOut = null;
                // Keeping the message turns the out tab's trailing row into RETRY.
                mErrorMsg_out = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    class Adapter extends ListAdapter {
        @Override
        public int getCount() {
            // Row count examples: 23 records not at the end give 24 rows, the last being LOADING
            // or RETRY. No records at the end gives 1 EMPTY row. 5 records at the end give 5 rows.
            int count = 1;
            if ("in".equals(flag)) {
                if (mInList.size() == 0 && isEnd_in) {
                    // one row for the empty hint
                    count = 1;
                } else {
                    count = mInList.size() + (!isEnd_in ? 1 : 0);
                }
            } else {
                if (mOutList.size() == 0 && isEnd_out) {
                    count = 1;
                } else {
                    count = mOutList.size() + (!isEnd_out ? 1 : 0);
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if ("in".equals(flag)) {
                // Rows below the list size are DATA. The first row past the list is EMPTY when
                // there are no records and paging has ended, RETRY when an error is stored, and
                // LOADING otherwise.
                return position < mInList.size() ? DATA : (mInList.size() == 0 && isEnd_in) ? EMPTY : (TextUtils.isEmpty(mErrorMsg_in)) ? LOADING : RETRY;
            } else {
                return position < mOutList.size() ? DATA : (mOutList.size() == 0 && isEnd_out) ? EMPTY : (TextUtils.isEmpty(mErrorMsg_out)) ? LOADING : RETRY;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountItem item;
            Object data = getItem(position);
            View v = null;
            if (data == DATA) {
                // A convertView is reused only if it is an AccountItem, because loading, empty and
                // retry rows use other views.
                if (convertView == null || !(convertView instanceof AccountItem)) {
                    // The cast relies on item_account_item having an AccountItem as its root.
                    item = (AccountItem) getLayoutInflater().inflate(R.layout.item_account_item, parent, false);
                } else {
                    item = (AccountItem) convertView;
                }
                if ("in".equals(flag)) {
                    item.update(mInList.get(position), flag);
                } else {
                    item.update(mOutList.get(position), flag);
                }
                v = item;

            } else if (data == LOADING) {
                // Drawing the LOADING row is what fetches the next page, so scrolling to the
                // bottom loads more. On first display the empty in tab has one LOADING row, which
                // loads page 1.
                if ("in".equals(flag)) {
                    getInDate(mPageIndex_in);
                } else {
                    getOutDate(mPageIndex_out);
                }
                v = getLoadingItem(parent, "正在获取...");
            } else if (data == EMPTY) {
                String errorMsg = "没有记录";
                // Tapping the empty hint does nothing.
                v = getEmptyItem(parent, errorMsg, R.drawable.no_account,"",new IEmptyClick() {
                    @Override
                    public void onEmptyClick() {
                    }
                });
            } else if (data == RETRY) {
                // The tab is captured when the row is drawn, so retry clears the error of the tab
                // that failed.
                final boolean isIn = "in".equals(flag);
                v = getRetryItem(parent, isIn ? mErrorMsg_in : mErrorMsg_out, new IRetry() {
                    @Override
                    public void retry() {
                        if (isIn) {
                            mErrorMsg_in = null;
                        } else {
                            mErrorMsg_out = null;
                        }
                        // Once the error is cleared, the row is redrawn as LOADING, and getView
                        // then sends the request again.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only record rows can be clicked; loading, empty and retry rows cannot.
            return getItem(position) == DATA;
        }
    }

}
