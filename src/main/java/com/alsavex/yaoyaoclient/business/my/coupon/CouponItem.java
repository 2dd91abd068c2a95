/*
 * Renders one coupon row by inflating a fixed layout into itself and caching its child views once.
 * Each time the row is bound, including when a list reuses it, setData repaints those views for a
 * given coupon. The coupon status decides the colors, the used or expired stamp, and which
 * trailing control shows, while setSeleced only swaps the selection button's drawable.
 */
package com.alsavex.yaoyaoclient.business.my.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.data.Coupon;

public class CouponItem extends LinearLayout {
    private  TextView name, time, money, status,typeName;
    private  ImageView img;
    private LinearLayout  mLeadinglayout,mEndingLayout;
    private RelativeLayout mStatus;
    private LinearLayout view_end;
    private Button mItemcheckBtn;

    public CouponItem(Context context) {
        this(context, null, 0);
    }

    public CouponItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        inflatView(attrs);
    }

    /**
     * Must run before setData or setSeleced, since both dereference the views found here;
     * inflating with this as parent attaches the layout's children directly under this row.
     */
    void inflatView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.item_coupon, this);
        view_end = (LinearLayout) findViewById(R.id.view_end);
        mLeadinglayout = (LinearLayout) findViewById(R.id.view_head);
        mEndingLayout = (LinearLayout) findViewById(R.id.view_ending);
        mStatus = (RelativeLayout) findViewById(R.id.coupon_status_l);
        name = (TextView) findViewById(R.id.coupon_name);
        time = (TextView) findViewById(R.id.coupon_endtime);
        money = (TextView) findViewById(R.id.coupon_money);
        status = (TextView) findViewById(R.id.coupon_status_t);
        img = (ImageView) findViewById(R.id.img_status);
        mItemcheckBtn=(Button)findViewById(R.id.coupon_select);
        typeName=(TextView)findViewById(R.id.coupon_typename);
        // Turned off so taps on the button are not consumed by it and reach the enclosing list
        // row's click handling instead.
        mItemcheckBtn.setClickable(false);
    }

    /**
     * id must be non-null because it is compared with equals; tag "normal" shows view_end instead
     * of the select button for usable coupons.
     */
    public void setData(Coupon bean,String tag,String id) {
        /*
         1	可用
		 2	已使用
		 3	已过期
 */
        setSeleced(id.equals(bean.id));
        // Reset on every bind because a reused row that last showed a usable coupon would still
        // have the status block hidden.
        mStatus.setVisibility(VISIBLE);
        if("1".equals(bean.status)){
            mEndingLayout.setBackgroundResource(R.color.nowtheme);
            mLeadinglayout.setBackgroundResource(R.color.nowtheme);
            view_end.setBackgroundResource(R.color.nowtheme);
            mStatus.setVisibility(GONE);
            img.setImageDrawable(null);
            // Any tag other than "normal", including the list's "pay" mode, shows the select
            // button and hides view_end.
            if("normal".equals(tag)){
                mItemcheckBtn.setVisibility(GONE);
                view_end.setVisibility(VISIBLE);
            }else {
                mItemcheckBtn.setVisibility(VISIBLE);
                view_end.setVisibility(GONE);
            }
        }else if ("2".equals(bean.status)) {
            mEndingLayout.setBackgroundResource(R.color.gray_50x);
            mLeadinglayout.setBackgroundResource(R.color.gray_50x);
            view_end.setBackgroundResource(R.color.transparent);
            img.setImageDrawable(getResources().getDrawable(R.drawable.icon_used));
            status.setText("已使用");
            mItemcheckBtn.setVisibility(GONE);
        } else if ("3".equals(bean.status)) {
            mEndingLayout.setBackgroundResource(R.color.gray_50x);
            mLeadinglayout.setBackgroundResource(R.color.gray_50x);
            view_end.setBackgroundResource(R.color.transparent);
            status.setText("已过期");
            img.setImageDrawable(getResources().getDrawable(R.drawable.icon_passed));
            mItemcheckBtn.setVisibility(GONE);
        }
        typeName.setText(bean.type_name);
        name.setText(bean.coupon_name);
        money.setText(bean.money);
        // Begin and end are joined with "--", so fields a and b display as "a--b".
        time.setText(bean.begintime+ "--"+ bean.endtime);
    }

    public void setSeleced(boolean tag){
        if(tag)
            mItemcheckBtn.setBackgroundResource(R.drawable.icon_selected);
        else
            mItemcheckBtn.setBackgroundResource(R.drawable.icon_unselected);
    }

}
