/*
 * Wraps one User profile used for a personal center view. User holds counts, scores, status flags
 * and tips as strings, plus lists of CommonData titles and Prove entries. Both the outer class and
 * User implement Serializable, so serializing a MyCenter writes the whole profile.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;
import java.util.List;

public class MyCenter implements Serializable {
	private static final long serialVersionUID = 1L;

	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;

		public String user_id;
		public String nick_name;
		public String phone_mob;
		public String day;
		public String rank;
		public String score;
		public String head;
		public String account;
		public String store_name;
		public String service_num;
		public String today_service_num;
		public String gender;
		/**
		 * CommonData is Serializable; the list object itself must also be serializable at runtime,
		 * such as an ArrayList.
		 */
		public List<CommonData> titles;
		public String can_bail;
		public String is_bail;
		public String is_paoke;
		public String paoke_tags;
		public String work_status;
		public String is_train;
		public String is_identify;
		public String ke_fu;
		/**
		 * Same rule as titles: Prove is Serializable, and the list instance must be too.
		 */
		public List<Prove> prove;
		public String service_tip;
		public String today_service_tip;
		public String red_bag;
	}

	public User user;

}
