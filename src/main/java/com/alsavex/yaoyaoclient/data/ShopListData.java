/*
 * Holds a list of store entries with id, logo, name, distance and address.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopListData {
	/**
	 * It declares no serialVersionUID, so one is computed from the class shape; adding or removing
	 * a field changes it.
	 */
	public static class StoreTempData implements Serializable {
		public String store_id;
		public String logo;
		public String store_name;
		public String distance;
		public String address;
	}

	public ArrayList<StoreTempData> storeList;
}
