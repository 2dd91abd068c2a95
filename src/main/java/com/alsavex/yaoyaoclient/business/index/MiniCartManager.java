/*
 * Keeps a process-wide mini shopping cart keyed by spec id and exposes it through a lazily created
 * single instance. updateMiniCart adds or replaces an entry and getMicroGoods reads one back. The
 * count and money methods walk every entry to total quantities and prices. clearMiniCart and
 * initMiniCart both empty the map.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.app.Application;
import android.content.Context;

import com.alsavex.yaoyaoclient.data.MicroGoods;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 管理轻量级购物车
 * 
 */
public class MiniCartManager {

	/**
	 * The map is static, so all callers share one cart; a second put for the same spec id replaces
	 * the earlier goods rather than adding to them.
	 */
	public static Map<String, MicroGoods> miniCart = new HashMap<String, MicroGoods>();

	private Context mContext;

	private static MiniCartManager _instance;

	public static MiniCartManager instance(Application application) {
		if (_instance == null) {
			_instance = new MiniCartManager(application);
		}
		return _instance;
	}

	private MiniCartManager(Context context) {
		mContext = context;
	}

	/**
	 * 保存轻量级购物车
	 */
	public void updateMiniCart(String spec_id, MicroGoods goods) {
		miniCart.put(spec_id, goods);
	}

	/**
	 * 通过规格id获取商品信息
	 */
	public MicroGoods getMicroGoods(String spec_id) {
		// Returns a new empty MicroGoods when the spec id is absent, so callers never receive
		// null.
		MicroGoods temp = new MicroGoods();
		if (miniCart.get(spec_id) != null) {
			temp = miniCart.get(spec_id);
		}
		return temp;
	}

	/**
	 * 清除
	 */
	public void clearMiniCart() {
		miniCart.clear();
	}

	/**
	 * 获取轻量级购物车总数
	 */
	public int getMiniCartCount() {
		int count = 0;
		if (miniCart != null && miniCart.size() != 0) {
			for (@SuppressWarnings("rawtypes")
			Iterator iter = miniCart.keySet().iterator(); iter.hasNext();) {
				String key = iter.next().toString();
				count += miniCart.get(key).num;
			}
		}
		return count;
	}

	/**
	 * 获取轻量级购物车总金额
	 */
	public double getMiniCartMoney() {
		double money = 0;
		if (miniCart != null && miniCart.size() != 0) {
			for (@SuppressWarnings("rawtypes")
			Iterator iter = miniCart.keySet().iterator(); iter.hasNext();) {
				String key = iter.next().toString();
				// Adds each entry's price string as parsed by Double.valueOf; a non-numeric price
				// throws NumberFormatException.
				money += Double.valueOf(miniCart.get(key).price);
			}
		}
		return money;
	}

	/**
	 * 初始化轻量级购物车
	 */
	public void initMiniCart() {
		miniCart.clear();
	}

}
