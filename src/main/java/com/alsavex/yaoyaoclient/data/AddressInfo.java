/*
 * Describes one delivery address: contact, region, full and detailed address text, and
 * coordinates. Every field is a string, so lng and lat must be parsed before any arithmetic.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class AddressInfo implements Serializable
{
	/**
	 * Fixed at 1, so serialized copies stay readable after compatible field changes; changing it
	 * makes older copies fail to deserialize.
	 */
	public static final long	serialVersionUID	= 1L;

	public String				addr_id;
	public String				user_id;
	public String				consignee;
	public String				region_id;
	public String				address_detail;
	public String				defaults;
	public String				address_new;
	// 地址详情
	public String				address;
	public String				create_date;
	public String				region_name;
	public String				phone_mob;

	public String				lng;
	public String				lat;

	/**
	 * Fills only id, consignee, address and phone; every other field stays null until it is
	 * assigned directly.
	 */
	public AddressInfo(String addr_id, String consignee, String address, String phoneMob) {
		this.addr_id = addr_id;
		this.consignee = consignee;
		this.address = address;
		this.phone_mob = phoneMob;
	}

}
