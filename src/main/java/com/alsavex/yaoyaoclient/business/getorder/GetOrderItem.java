/*
 * A list row that inflates the item_getorder layout, fills its labels and badge from the Order
 * given to update, and forwards taps on the details, ignore and take-order buttons to a
 * GetOrderListener. The listener is read at click time, so it may be set before or after update,
 * and with none set the buttons do nothing. update must run before any click, since the click
 * handlers read myOrder.
 */
package com.alsavex.yaoyaoclient.business.getorder;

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

public class GetOrderItem extends FrameLayout {
	
	public interface GetOrderListener {
		void detailsOrder(Order order);
		void ignoreOrder(String orderId);
		void getOrder(String orderId);
	}
	
	private GetOrderListener mListener;
	
	public void setGetOrderActionListener(GetOrderListener listener) {
		this.mListener = listener;
	}
	
	private Button detailButton,ignoreButton,getOrderButton,spareButton;
	private TextView tag,time,content,state,hopeTime,money,song,qu;
	private ImageView iszhuanshu;
	private Order myOrder;
	
	public GetOrderItem(Context context) {
		this(context, null);
	}

	public GetOrderItem(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	/**
	 * defStyleAttr is not forwarded: the view is built with the two-argument super constructor and
	 * then inflates its own layout.
	 */
	public GetOrderItem(Context context, AttributeSet attrs,int defStyleAttr) {    
	        super(context, attrs);    
	        inflatView(attrs);
	}
	
	private void inflatView(AttributeSet attrs){
		// Inflating with this as root attaches the layout's views as children, which is what lets
		// the findViewById calls below find them.
		inflate(getContext(), R.layout.item_getorder, this);
		iszhuanshu = (ImageView) findViewById(R.id.iszhuanshu);
		tag = (TextView) findViewById(R.id.item_nearby_order_tag1);
		content = (TextView) findViewById(R.id.item_nearby_order_content1);
		state = (TextView) findViewById(R.id.item_nearby_order_zhuangtai1);
		hopeTime = (TextView) findViewById(R.id.tv_server_time1);
		money = (TextView) findViewById(R.id.tv_money1);
		song = (TextView) findViewById(R.id.tv_address1);
		qu = (TextView) findViewById(R.id.tv_fetch_address1);
		time = (TextView) findViewById(R.id.tv_time1);
		detailButton = (Button) findViewById(R.id.nearby_item_11);
		ignoreButton = (Button) findViewById(R.id.nearby_item_21);
		getOrderButton = (Button) findViewById(R.id.nearby_item_31);
	}
	
	public void update(Order order){
	
		myOrder = order;

		// The numeric task type picks the tag's background drawable through LKHelper, while
		// task_type_text supplies its label.
		tag.setBackgroundResource(LKHelper.getDrawByTyoeId(Integer.valueOf(myOrder.task_type)));
		tag.setText(myOrder.task_type_text);
		time.setText(myOrder.add_time);
		content.setText(myOrder.task_name);
		state.setText(myOrder.status);
		hopeTime.setText(myOrder.end_time);
		money.setText(myOrder.total_tip);
		// Only the value 1 shows the exclusive badge; any other value hides it with GONE so it
		// takes no space.
		if(1 == myOrder.isPrivilegeOrder){
			iszhuanshu.setVisibility(View.VISIBLE);
		} else {
			iszhuanshu.setVisibility(View.GONE);
		}
		// Visibility is set in both branches, so a row reused for an order with no address does
		// not keep showing the previous order's text.
		if(TextUtils.isEmpty(myOrder.address_fetch)){
			qu.setVisibility(View.GONE);
		} else {
			qu.setVisibility(View.VISIBLE);
			qu.setText(myOrder.address_fetch);
		}
		if(TextUtils.isEmpty(myOrder.address)){
			song.setVisibility(View.GONE);
		} else {
			song.setVisibility(View.VISIBLE);
			song.setText(myOrder.address);
		}
		// Handlers are reinstalled on each update and read myOrder when clicked, so they act on
		// the last order passed in.
		detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.detailsOrder(myOrder);
				}
			}
		});
		
		ignoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.ignoreOrder(myOrder.task_id);
				}
			}
		});
		
		getOrderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.getOrder(myOrder.task_id);
				}
			}
		});
		// This must come after the setOnClickListener calls, because Android's setOnClickListener
		// makes a view clickable again. A later update with a logged-in user re-enables the
		// buttons the same way.
		if(LKHelper.getUseInfoManager().getUserInfo()==null){
			detailButton.setClickable(false);
			ignoreButton.setClickable(false);
			getOrderButton.setClickable(false);
		}
	}

}
