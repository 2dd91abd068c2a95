package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class UserInfo {
	/**
	 * This is a non-static inner class, so every User needs an enclosing UserInfo instance to be
	 * created.
	 */
	public class User implements Serializable{
		public static final long serialVersionUID = 1L;
		public String user_id;
		public String nick_name;
		public String phone_mob;
		public String head;
		public String is_identify;
		public String rank_name;
		public String store_id;
		public String sign;
		public String is_paoke;
		public int gender;
		public String p_score;
		public String pm_score;
		public int is_store;
	}
	public User user;
}
