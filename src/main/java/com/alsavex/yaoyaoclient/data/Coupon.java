/*
 * Serializable coupon holder with public mutable fields; every value, money included, is kept as a
 * string. The three-argument constructor sets only money, coupon_name and id and leaves the rest
 * null.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

/**
 * A red packet of the user, an element of CouponList.list. status is "1" usable, "2" used,
 * "3" expired. Serializable, because the coupon list hands the picked one back to the pay screen.
 */
public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String status;
    public String type_name;
    public String coupon_name;
    public String money;
    public String begintime;
    public String endtime;

    public Coupon() {
    }

    public Coupon(String money, String coupon_name, String id) {
        this.money = money;
        this.coupon_name = coupon_name;
        this.id = id;
    }
}
