/*
 * Describes one task or order: participant details, pickup, delivery and map coordinates, amounts,
 * tips, status and time stamps. Every field is a string except isPrivilegeOrder, so amounts and
 * coordinates must be parsed before use. Serializable, and it depends on Tucao and Img_url being
 * Serializable too.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	public String head;
	public String user_id;
	public String add_time;
	public String quLng;
	public String quLat;
	public String payment_name;
	public String songLat;
	public String songLng;
	public String map_lat;
	public String map_lng;
	public String rank_name;
	public String gender;
	public String mobile;
	public String mobile_fetch;
	public String moblie_fetch;
	/**
	 * Tucao implements Serializable; replacing it with a type that does not would break
	 * serializing an Order.
	 */
	public Tucao tucao;
	public String money;
	public String cost;
	public String nick_name;
	public String task_name;
	public String status;
	public String status_id;
	public String task_type;
	public String task_type_text;
	public String order_sn_main;
	public String qu_id;
	public String phone_mob;
	/**
	 * The declared type is List, so the runtime instance must be serializable, such as an
	 * ArrayList.
	 */
	public List<Img_url> task_img;
	public String task_id;
	public String song_id;
	public String name;
	public String address;
	public String address_fetch;
	public String realpay;
	public String tip;
	public String total_tip;
	public String redbag;
	/**
	 * The only numeric field here; it is 0 when never set.
	 */
	public int isPrivilegeOrder;
	public String pay_time;
	public String end_time;
	public String name_fetch;
	public String activity_id;
	public String push_paoke;
	public String city_id;
}
