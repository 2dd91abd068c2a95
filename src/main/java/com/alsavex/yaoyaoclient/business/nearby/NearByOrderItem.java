/*
 * Binds one Order to an inflated card layout and turns taps on its four reaction buttons into
 * callbacks on a listener set by the owner. The constructors inflate the layout and look up every
 * child view once. update then fills those views from the order and rebinds the click handlers, so
 * it can be called again for a new order on the same view. The handlers read the stored order when
 * tapped and forward its task_id with a fixed type key.
 */
package com.alsavex.yaoyaoclient.business.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.Order;

/**
 * 附近订单item
 */
public class NearByOrderItem extends FrameLayout {
    private TextView            qu, song;                                          //取件地址 送件地址
    private TextView            tag;                                               //tag
    private TextView            content;                                           //内容
    private TextView            state, hopeTime;                                     // 状态 时间
    private TextView            money;                                             //金额
    private Button              baoButton, fuButton, bieButton, caoButton;
    private ImageView           iszhuanshu;
    /**
     * Optional; while it is null, taps on the buttons are ignored.
     */
    private OrderActonListener  mListener;
    /**
     * The last order passed to update; the click handlers read it when tapped, not when they were
     * bound.
     */
    private Order               myOrder;


    public NearByOrderItem(Context context) {
        this(context, null);
    }

    public NearByOrderItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation runs in the constructor, so every child field is set before update can be called.
     */
    public NearByOrderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        inflatView(attrs);
    }


    public void setOrderActionListener(OrderActonListener listener) {
        mListener = listener;
    }

    private void inflatView(AttributeSet attrs) {
        // Inflates into this FrameLayout itself, so the findViewById calls below search the
        // inflated children.
        inflate(getContext(), R.layout.item_nearby_order, this);
        iszhuanshu = (ImageView) findViewById(R.id.nearby_iszhuanshu);
        tag = (TextView) findViewById(R.id.item_nearby_order_tag);
        content = (TextView) findViewById(R.id.item_nearby_order_content);
        state = (TextView) findViewById(R.id.item_nearby_order_zhuangtai);
        hopeTime = (TextView) findViewById(R.id.tv_server_time);
        money = (TextView) findViewById(R.id.tv_money);
        song = (TextView) findViewById(R.id.tv_address);
        qu = (TextView) findViewById(R.id.tv_fetch_address);

        baoButton = (Button) findViewById(R.id.nearby_item_1);
        fuButton = (Button) findViewById(R.id.nearby_item_2);
        bieButton = (Button) findViewById(R.id.nearby_item_3);
        caoButton = (Button) findViewById(R.id.nearby_item_4);
    }


    public void update(Order order) {
        myOrder = order;
        // task_type must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException on anything else; the parsed id picks the tag background.
        tag.setBackgroundResource(LKHelper.getDrawByTyoeId(Integer.valueOf(myOrder.task_type)));

        tag.setText(myOrder.task_type_text);
        content.setText(myOrder.task_name);
        state.setText(myOrder.status);
        hopeTime.setText(myOrder.end_time);
        money.setText(myOrder.total_tip);
        // Each address row is hidden when its text is null or empty, so a card without a pickup
        // address shows only the delivery line.
        if (TextUtils.isEmpty(myOrder.address_fetch)) {
            qu.setVisibility(View.GONE);
        } else {
            qu.setVisibility(View.VISIBLE);
            qu.setText(myOrder.address_fetch);
        }
        if (TextUtils.isEmpty(myOrder.address)) {
            song.setVisibility(View.GONE);
        } else {
            song.setVisibility(View.VISIBLE);
            song.setText(myOrder.address);
        }
        // The privilege badge shows only for the exact value 1; any other number hides it.
        if (1 == myOrder.isPrivilegeOrder) {
            iszhuanshu.setVisibility(View.VISIBLE);

        } else {
            iszhuanshu.setVisibility(View.GONE);

        }


        // Each label carries its current count, e.g. bao = 3 gives 壕做友(3); tucao must be non-null
        // here.
        baoButton.setText("壕做友(" + myOrder.tucao.bao + ")");
        baoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The second argument is a fixed key that matches the tucao field behind this
                    // button.
                    mListener.actionOne(myOrder.task_id,"bao");
                }
            }
        });
        fuButton.setText("城会玩(" + myOrder.tucao.fu + ")");
        fuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.actionTwo(myOrder.task_id,"fu");
                }
            }
        });
        bieButton.setText("多加点(" + myOrder.tucao.bie + ")");
        bieButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.actionThree(myOrder.task_id,"bie");
                }
            }
        });
        caoButton.setText("纯路过(" + myOrder.tucao.cao + ")");
        caoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.actionFour(myOrder.task_id,"cao");
                }
            }
        });
        // This runs after the listeners are set because View.setOnClickListener makes a view
        // clickable again, so placed earlier these calls would be undone. With no user info the
        // buttons still show their counts but do not react.
        if(LKHelper.getUseInfoManager().getUserInfo() == null){
            baoButton.setClickable(false);
            fuButton.setClickable(false);
            bieButton.setClickable(false);
            caoButton.setClickable(false);
        }
    }

    /**
     * Implemented by the owner. Each method matches one button in update and gets the order's
     * task_id plus that button's key.
     */
    public interface OrderActonListener {
        void actionOne(String id,String type);

        void actionTwo(String id,String type);

        void actionThree(String id,String type);

        void actionFour(String id,String type);
    }
}
