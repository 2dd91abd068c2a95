/*
 * A list row that inflates item_account into itself and shows one Account record's time, remark,
 * amount and royalty. When update gets the flag "in", the amount is green and the royalty is
 * shown. Any other flag makes the amount red and hides the royalty.
 */
package com.alsavex.yaoyaoclient.business.my.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.data.Account;

public class AccountItem extends FrameLayout {

    private TextView time;

    private TextView money;

    private TextView remark;

    private TextView royalty;

    private Account mAccount;

    public AccountItem(Context context) {
        this(context, null);
    }

    /**
     * Passes a zero style attribute on to the three-argument constructor, so all three
     * constructors end up inflating the same layout.
     */
    public AccountItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AccountItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        inflatView(attrs);
    }

    private void inflatView(AttributeSet attrs) {
        // Inflation must come before the findViewById calls, because the four TextViews live
        // inside item_account.
        inflate(getContext(), R.layout.item_account, this);
        remark = (TextView) findViewById(R.id.account_remark);
        money = (TextView) findViewById(R.id.account_money);
        time = (TextView) findViewById(R.id.account_time);
        royalty = (TextView) findViewById(R.id.account_royalty);
    }

    /**
     * The stored Account is replaced on every call, so a recycled row always shows the last record
     * bound to it.
     */
    public void update(Account order, String flag) {
        mAccount = order;
        time.setText(mAccount.add_time);
        remark.setText(mAccount.remark);
        // Appends the currency suffix to the raw money value, for example 12.5 becomes "12.5元".
        money.setText(mAccount.money+"元");
        royalty.setText(mAccount.royalty);
        // Only the exact string "in" selects the income style; "out", null or any other value
        // falls to the else branch.
        if("in".equals(flag)){
            money.setTextColor(getResources().getColor(R.color.green));
            royalty.setVisibility(View.VISIBLE);
        }else{
            money.setTextColor(getResources().getColor(R.color.red));
            royalty.setVisibility(View.GONE);
        }
    }

}
