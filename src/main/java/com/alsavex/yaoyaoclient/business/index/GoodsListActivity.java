/*
 * Shows the goods of one store, named by the "id" and "name" intent extras, and lets the user
 * change quantities kept in LKHelper's mini-cart. The footer shows the cart's item count and its
 * money rounded to one decimal. initViews attaches an adapter with no data; getList then fills
 * goodsList and notifies it. Each row's plus or minus callback writes a MicroGoods entry,
 * refreshes the footer and redraws the list. The title's clear action empties the cart, and the
 * submit area only closes the screen, leaving the cart as it is.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.WidgetFactory;
import com.alsavex.yaoyaoclient.data.Goods;
import com.alsavex.yaoyaoclient.data.GoodsListData;
import com.alsavex.yaoyaoclient.data.MicroGoods;
import com.alsavex.yaoyaoclient.request.GetGoodsListRequest;

import java.math.BigDecimal;

public class GoodsListActivity extends LKTitleBarActivity{
    private ListView list;
    private TextView total;
    private String name;
    private GetGoodsListRequest mRequest;
    private FrameLayout submit;
    private String storeId;
    private ListAdapter madapter;
    private GoodsListData goodsList;
    private LayoutInflater inflater;
    /**
     * Reused by every getView call, so it holds whichever row was built last.
     */
    private GoodsListItem goodsListItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodslist);
        initViews();
        storeId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        setTitle(TextUtils.isEmpty(name)?"商品列表":name);
        getList();
        // madapter already exists here because initViews ran first, so clearing can redraw the
        // rows at once.
        getTitleBar()
                .addRightViewItem(
                        WidgetFactory.createMyTitleText(this, "清空"),
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	LKHelper.miniCartManager().clearMiniCart();
                                madapter.notifyDataSetChanged();
                                total.setText("暂未选择");
                            }
                        });
    }

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		total = (TextView) findViewById(R.id.price);
		submit = (FrameLayout) findViewById(R.id.submit);
		madapter = new ListAdapter(this);
		list.setAdapter(madapter);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Cart money is rounded half-up to one decimal, so 12.25 shows as 12.3.
		BigDecimal bd = new BigDecimal(
				LKHelper.miniCartManager().getMiniCartMoney()).setScale(1,
				BigDecimal.ROUND_HALF_UP);
		// An empty cart shows the "nothing selected" text instead of a zero total.
		if (LKHelper.miniCartManager().getMiniCartCount() != 0) {
			total.setText(LKHelper.miniCartManager().getMiniCartCount()
					+ "件商品,共计" + bd + "元");
		} else {
			total.setText("暂未选择");
		}
	}

	private void getList() {
		if (mRequest != null) {
			mRequest.cancel();
		}
		GetGoodsListRequest.Input input = new GetGoodsListRequest.Input();
		input.store_id = storeId;
		mRequest = new GetGoodsListRequest(this, input, GoodsListData.class);
		showProgressDialog("");
		sendJsonRequest(mRequest, new IRequestListener<GoodsListData>() {
			@Override
			public void onSucceed(BaseRequest baseRequest,
					final GoodsListData result) {
				goodsList = result;
				mRequest = null;
				madapter.notifyDataSetChanged();
				dismissDialog();
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errMsg) {
				mRequest = null;
				showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
				dismissDialog();
			}
		});
	}

	public class ListAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ListAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// Before the response arrives goodsList is null, so the count is 0 and getView is
			// never called on missing data.
			if (goodsList == null || goodsList.goodsList.size() == 0) {
				return 0;
			} else {
				return goodsList.goodsList.size();
			}
		}

		@Override
		public Object getItem(int i) {
			return goodsList.goodsList.size();
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final Goods goods = goodsList.goodsList.get(i);
			// Only this adapter creates rows, so a recycled view can be cast back to
			// GoodsListItem.
			if (view == null) {
				goodsListItem = new GoodsListItem(GoodsListActivity.this);
			} else {
				goodsListItem = (GoodsListItem) view;
			}
			// Quantities are read from the cart by goods_id, not from the row, so counts survive
			// scrolling and view reuse.
			int goodsNum = LKHelper.miniCartManager()
					.getMicroGoods(goods.goods_id).num;
			goodsListItem.update(goods, goodsNum);
			// The listener is set again on every getView because a recycled row may now show other
			// goods; the closure holds this position's goods.
			goodsListItem
					.setChangeCountLisener(new GoodsListItem.ChangeCountListener() {
						@Override
						public void onPlusClick(int item) {
							// The value passed in is stored as the new count with line money equal
							// to unit price × count, so price "3.5" and count 2 store 7.0.
							LKHelper.miniCartManager().updateMiniCart(
									goods.goods_id,
									new MicroGoods(goods.goods_id, item,
											Double.valueOf(goods.price)
													* Double.valueOf(item)));
							BigDecimal bd = new BigDecimal(
									LKHelper.miniCartManager().getMiniCartMoney())
									.setScale(1, BigDecimal.ROUND_HALF_UP);
							total.setText(LKHelper.miniCartManager().getMiniCartCount()
									+ "件商品,共计" + bd + "元");
							// Redrawing makes every row read its count from the cart again.
							madapter.notifyDataSetChanged();
						}

						@Override
						public void onReduceClick(int item) {
							// Minus writes the count it receives exactly as plus does, so the row
							// view alone decides whether the count went up or down.
							LKHelper.miniCartManager().updateMiniCart(
									goods.goods_id,
									new MicroGoods(goods.goods_id, item,
											Double.valueOf(goods.price)
													* Double.valueOf(item)));
							BigDecimal bd = new BigDecimal(
									LKHelper.miniCartManager().getMiniCartMoney())
									.setScale(1, BigDecimal.ROUND_HALF_UP);
							total.setText(LKHelper.miniCartManager().getMiniCartCount()
									+ "件商品,共计" + bd + "元");
							madapter.notifyDataSetChanged();
						}
					});
			return goodsListItem;
		}
	}
}
