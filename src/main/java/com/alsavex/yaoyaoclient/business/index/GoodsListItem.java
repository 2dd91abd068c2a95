/*
 * A list row view that inflates its own layout into itself and shows one goods entry: image,
 * title, price and a quantity stepper. update() fills the views from a Goods object and sets the
 * starting count. The plus and minus buttons then change that count in place and redraw it through
 * refreshNum. Only after that do they report the new value to the registered ChangeCountListener.
 * The count lives only in this view and is overwritten whenever update is called.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.data.Goods;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

import java.security.InvalidParameterException;

public class GoodsListItem extends LinearLayout {

	private ImageButton minusButton;
	private TextView goodsNumView;
	private TextView goodsName;
	private String goodsTitle;
	private String goodsPrice;
	private String iconUrl;
	private LKNetworkImageView imageView;
	private  TextView priceView;
	private  TextView oldPriceTextView;
	private ChangeCountListener listener;
	/**
	 * The quantity shown by the stepper. It starts at 0, update replaces it, and each button click
	 * moves it by exactly one.
	 */
	private  int goodsNum;
	private LinearLayout itemLayout;
	private LinearLayout updateCountLayout;
	private Goods goods;
	/**
	 * Both callbacks receive the count after the change; for example, with count 2 a minus click
	 * calls onReduceClick(1).
	 */
	public interface ChangeCountListener {
		public void onPlusClick(int count);
		public void onReduceClick(int count);
	}

	/**
	 * Both shorter constructors chain to the three-argument one, so every creation path inflates
	 * the layout and binds the views.
	 */
	public GoodsListItem(Context context) {
		this(context, null);
	}
	
	
	public GoodsListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public GoodsListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attachToRoot is true, so the layout's children become children of this LinearLayout and
		// the findViewById calls in initViews find them on this view.
		LayoutInflater.from(context).inflate(R.layout.layout_goods_list_item, this, true);
		initViews();
	}
	
	private void initViews() {
		updateCountLayout= (LinearLayout) findViewById(R.id.goods_list_item_update_layout);
		itemLayout=(LinearLayout) findViewById(R.id.goods_list_item_layout
				);
		imageView = (LKNetworkImageView) findViewById(R.id.goods_list_item_image);
		goodsName = (TextView) findViewById(R.id.goods_list_item_title);
		priceView=(TextView) findViewById(R.id.goods_list_item_price);
		goodsNumView=(TextView) findViewById(R.id.goods_list_item_num);
		ImageButton PlusButton=(ImageButton) findViewById(R.id.goods_list_item_btn_plus);
		oldPriceTextView=(TextView) findViewById(R.id.goods_list_item_old_price);
		PlusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count is incremented and redrawn before the listener is told, so the
				// callback value always matches what is on screen.
				goodsNum++;
				refreshNum();
				if(listener!=null){
					listener.onPlusClick(goodsNum);
				}

			}
		});
		minusButton=(ImageButton) findViewById(R.id.goods_list_item_btn_minus);
		minusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// refreshNum hides the minus button once the count drops below 1, so a
				// visible-button click cannot take it from 0 to -1.
				goodsNum--;
				refreshNum();

				if(listener!=null){
					listener.onReduceClick(goodsNum);
				}

			}
		});
	}
	
	private void refreshNum(){
		// A count below 1 hides both the number and the minus button, leaving only plus. For
		// example, 1 then minus gives 0 and hides them; 0 then plus shows "1" and the minus button
		// again.
		if(goodsNum<1){
			goodsNumView.setVisibility(View.GONE);
			minusButton.setVisibility(View.GONE);
		}else{
			goodsNumView.setText(goodsNum+"");
			goodsNumView.setVisibility(View.VISIBLE);
			minusButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * goodsContent must be non-null, and its goods_name must be non-null or setTitle throws. The
	 * passed num then becomes the count and is drawn by refreshNum.
	 */
	public void update(Goods goodsContent,int num){
		goods=goodsContent;
		imageView.setUrl(goods.default_image);
		setTitle(goods.goods_name);
		// The currency sign is prefixed by string concatenation, so setPrice always receives a
		// non-null string from this path.
		setPrice("￥"+goods.price);
		goodsNum=num;
		refreshNum();
	}
	public String getIconUrl() {
		return iconUrl;
	}


	/**
	 * A null title throws InvalidParameterException before any field or view changes.
	 */
	public void setTitle(String title) {
		if (title == null) {
			throw new InvalidParameterException("title can't be null");
		}
		
		this.goodsTitle = title;
		
		goodsName.setText(goodsTitle);
	}
	
	public String getTitle() {
		return goodsTitle;
	}
	
	
	public void setPrice(String price){
		if (price == null) {
			throw new InvalidParameterException("price can't null");
		}
		this.goodsPrice=price;
		
		// This looks up the same price view that initViews already stored in priceView.
		TextView tv = (TextView) findViewById(R.id.goods_list_item_price);
		
		tv.setText(goodsPrice);
	}
	public String getPrice() {
		return goodsPrice;
	}
	
	/**
	 * This replaces any earlier listener; passing null stops notifications, because both click
	 * handlers check for null.
	 */
	public void setChangeCountLisener(ChangeCountListener lisener){
		this.listener=lisener;
	}

}
