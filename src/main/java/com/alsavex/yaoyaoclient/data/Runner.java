/*
 * Describes one runner profile: contact, score, rank, range, status and collect strings, plus
 * lists of CommonData titles and Prove entries. Serializable, so both element types must stay
 * Serializable, and MySentOrder depends on that.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;
import java.util.List;

public class Runner implements Serializable {
	private static final long serialVersionUID = 1L;
	public String head;
	public String user_id;
	public String phone_mob;
	public String nick_name;
	public String score;
	public String service_num;
	public String rank;
	public String rank_id;
	public String gender;
	public String range;
	/**
	 * The list instance must be serializable at runtime, such as an ArrayList, because List itself
	 * is not.
	 */
	public List<CommonData> titles;
	public String store_name;
	public String reg_time;
	public String work_status;
	//经纪人认证
	public List<Prove> prove;
	public String user_name;
	//收藏
	public String collect;
}
