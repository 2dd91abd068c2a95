package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class UserInfo {
	/**
	 * A static nested class, so a User holds no reference to a UserInfo and serializes alone.
	 */
	public static class User implements Serializable{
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
