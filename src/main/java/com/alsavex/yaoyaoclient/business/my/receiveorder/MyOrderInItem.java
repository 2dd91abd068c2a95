/*
 * Shows one order from the accepted-order list, together with the runner attached to it, as a list
 * row, and passes its button taps on to a listener. The constructor inflates the layout once and
 * caches every child view. Each call to update then fills those views from a MySentOrder, rebinds
 * the four click handlers, and shows or hides buttons by the order's status id. Taps reach the
 * listener given to setMyInOrderActionListener, and a tap does nothing while no listener is set.
 */
package com.alsavex.yaoyaoclient.business.my.receiveorder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.MySentOrderList;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

public class MyOrderInItem extends FrameLayout{

    private TextView tag,content,state,hopeTime,money,song,qu,time;
    private LKNetworkImageView tou;
    private ImageView sex;
    private TextView name;
    private TextView lv;
    private MySentOrderList.MySentOrder mSentOrder;
    private LinearLayout runnerInfo;
    /**
     * Hold the pair from the latest successful update; the click handlers read them at tap time,
     * so a recycled row acts on whatever order it was last bound to.
     */
    private Order myOrder;
    private Runner myRunner;
    private Button look,callhe,pay;
    private ImageView iszhuanshu;
    private MyInOrderListener mListener;
    private Button click_pay;
    private TextView phone;
    /**
     * Callbacks a row raises: the bound order for details and pay, its task id for notice, and the
     * runner's mobile number for calling.
     */
    public interface MyInOrderListener{
        void callHe(String phone);
        void detailsOrder(Order myOrder);
        void notice(String id);
        void pay(Order myOrder);
    }
    public MyOrderInItem(Context context) {
        this(context, null);
    }

    public MyOrderInItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is accepted but only context and attrs reach super; both shorter constructors end
     * here, so every instance inflates its layout exactly once.
     */
    public MyOrderInItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        inflatView(attrs);
    }
    public void setMyInOrderActionListener(MyInOrderListener listener){
        mListener=listener;
    }
    private void inflatView(AttributeSet attrs) {
        // Attaches the layout as children of this FrameLayout, so every findViewById below must
        // come after it.
        inflate(getContext(), R.layout.myinorderitem, this);
        iszhuanshu=(ImageView)findViewById(R.id.iszhuanshu);
        tag=(TextView)findViewById(R.id.item_nearby_order_tag111);
        content=(TextView)findViewById(R.id.item_nearby_order_content111);
        state=(TextView)findViewById(R.id.item_nearby_order_zhuangtai111);
        hopeTime=(TextView)findViewById(R.id.tv_server_time111);
        money=(TextView)findViewById(R.id.tv_money111);
        song=(TextView)findViewById(R.id.tv_address111);
        qu=(TextView)findViewById(R.id.tv_fetch_address111);
        time=(TextView)findViewById(R.id.tv_time111);
        tou=(LKNetworkImageView)findViewById(R.id.mycent_image1);
        tou.setDefaultImageResId(R.drawable.icon_def);
        sex=(ImageView)findViewById(R.id.mycent_sex1);
        name=(TextView)findViewById(R.id.mycent_name1);
        lv=(TextView)findViewById(R.id.mycent_rank1);
        phone=(TextView)findViewById(R.id.myin_phone);
        runnerInfo=(LinearLayout)findViewById(R.id.mycent_runner1);
        // The runner block starts hidden and only showButtons reveals it, for status "4".
        runnerInfo.setVisibility(View.GONE);
        look=(Button)findViewById(R.id.myin_look);
        callhe=(Button)findViewById(R.id.myin_callhe);
        pay=(Button)findViewById(R.id.my_pay);
        click_pay=(Button)findViewById(R.id.click_pay);
    }
    /**
     * When task or user is null nothing is touched, and the views keep whatever an earlier call
     * put in them.
     */
    public void update(MySentOrderList.MySentOrder mySentOrder){
       // both the order and its runner are dereferenced below
       if(mySentOrder.task!=null&&mySentOrder.user!=null){
           myOrder=mySentOrder.task;
           myRunner=mySentOrder.user;
           tag.setBackgroundResource(LKHelper.getDrawByTyoeId(Integer.valueOf(myOrder.task_type)));
           tag.setText(myOrder.task_type_text);
           phone.setText("联系电话："+myRunner.phone_mob);
           // An isPrivilegeOrder of 1 shows the iszhuanshu badge; any other value hides it, which
           // also clears a badge left by a previous order.
           if(1==mySentOrder.task.isPrivilegeOrder){
               iszhuanshu.setVisibility(View.VISIBLE);
           }else{
               iszhuanshu.setVisibility(View.GONE);
           }
           tou.setImageUrl(myRunner.head, VolleyImageLoader.imageLoader(LKApplication.instance()));
           // Only the string "1" picks the man drawable; any other gender value, null included,
           // picks woman.
           if("1".equals(myRunner.gender)){
               sex.setImageDrawable(getResources().getDrawable(R.drawable.man));
           }else{
               sex.setImageDrawable(getResources().getDrawable(R.drawable.woman));
           }
           name.setText(myRunner.nick_name);
           lv.setText(myRunner.rank);
           time.setText(myOrder.add_time);
           content.setText(myOrder.task_name);
           state.setText(myOrder.status);
           hopeTime.setText(myOrder.end_time);
           money.setText(myOrder.total_tip);
           // An empty or null address hides its row instead of showing a blank line; the same
           // holds for the address at 116.
           if(TextUtils.isEmpty(myOrder.address_fetch)){
               qu.setVisibility(GONE);
           }else{
               qu.setVisibility(VISIBLE);
               qu.setText(myOrder.address_fetch);
           }
           if(TextUtils.isEmpty(myOrder.address)){
               song.setVisibility(GONE);
           }else{
               song.setVisibility(VISIBLE);
               song.setText(myOrder.address);
           }
           // setOnClickListener also makes each button clickable again, so these bindings have to
           // come before the logged-out check below.
           look.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(mListener!=null){
                       mListener.detailsOrder(myOrder);
                   }
               }
           });
           pay.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(mListener!=null){
                       mListener.pay(myOrder);
                   }
               }
           });
           callhe.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(mListener!=null){
                       mListener.callHe(myRunner.phone_mob);
                   }


               }
           });
           click_pay.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(mListener!=null){
                       mListener.notice(myOrder.task_id);
                   }
               }
           });
           // With no logged-in user, look, pay and callhe stop taking taps, while click_pay is
           // left clickable.
           if(LKHelper.getUseInfoManager().getUserInfo()==null){
               look.setClickable(false);
               pay.setClickable(false);
               callhe.setClickable(false);
           }
           // Status ids "4", "5" and "6" show click_pay, but showButtons treats only "4"
           // specially. For example, status "5" leaves look and click_pay visible and hides pay,
           // callhe and the runner block.
           showButtons(myOrder.status_id);
           if ("4".equals(myOrder.status_id)||"6".equals(myOrder.status_id)||"5".equals(myOrder.status_id)){
               click_pay.setVisibility(View.VISIBLE);
          }else{
               click_pay.setVisibility(GONE);
           }
       }
    }

    /**
     * Status "4" shows all three buttons and the runner block; every other status shows only look.
     */
    private void showButtons(String status_id) {
        if("4".equals(status_id)){
            pay.setVisibility(VISIBLE);
            callhe.setVisibility(VISIBLE);
            look.setVisibility(VISIBLE);
            runnerInfo.setVisibility(VISIBLE);
        }else {
            look.setVisibility(View.VISIBLE);
        	pay.setVisibility(View.GONE);
            callhe.setVisibility(View.GONE);
            runnerInfo.setVisibility(View.GONE);
        }
    }
}
