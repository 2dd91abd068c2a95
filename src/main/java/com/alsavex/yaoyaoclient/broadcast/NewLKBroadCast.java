/*
 * Collects the intent action strings for app-wide broadcasts such as login, logout, city change
 * and order changes. An IntentFilter matches the exact string value, so changing a value breaks
 * any sender or receiver still using the old one.
 */
package com.alsavex.yaoyaoclient.broadcast;

public class NewLKBroadCast {

	public static final String BROADCAST_ACCOUNT = "com.alsavex.yaoyaoclient.account";//进入我的账户范围



    public static final String BROADCAST_LOGIN_IN = "com.alsavex.yaoyaoclient.login_in";//登录成功后，发出

	public static final String BROADCAST_NEARBYORDER_CHANGE = "com.alsavex.yaoyaoclient.nearbyorder_change";// 周边送改变了

    public static final String BROADCAST_CLOSE_SENT = "com.alsavex.yaoyaoclient.close_sent";// 订单提交成功后，关闭界面

    public static final String BROADCAST_CANCLE_COLL = "com.alsavex.yaoyaoclient.canclecoll";// 取消收藏

	public static final String BROADCAST_LOGIN_OUT = "com.alsavex.yaoyaoclient.login__out";//退出登录

    /**
     * The action actually sent and matched is the value ending in "city_changge", whatever the
     * constant's name suggests.
     */
    public static final String BROADCAST_INDEXINFO_CHANGE = "com.alsavex.yaoyaoclient.city_changge";//首页调用city,改变城市

	public static final String BROADCAST_USERINFO_CHANGE = "com.alsavex.yaoyaoclient.userinfo_changge";

	public static final String BROADCAST_ADD_CHANGE = "com.alsavex.yaoyaoclient.add_change";// 添加联系人用到,改变的之后发送广播

	public static final String BROADCAST_APPLY_OK = "com.alsavex.yaoyaoclient.apply";// 申请成功,改变的之后发送广播

    public static final String BROADCAST_SEND = "com.alsavex.yaoyaoclient.send";//这是进入寄送页面

    public static final String BROADCAST_TO_GET = "com.alsavex.yaoyaoclient.toget";//这是在第一次启动时候,定位成功了,刷新数据

	public static final String BROADCAST_MY_DATA = "com.alsavex.yaoyaoclient.mydata";//第一次进入我的，他这里需要自己创建接受者  然后重新加载信息

    public static final String BROADCAST_INDEX_ROUND = "com.alsavex.yaoyaoclient.index_round";//返回首页，刷新轮播图

    /**
     * Action matching is case-sensitive, so the upper-case suffix must be reproduced exactly by
     * senders and receivers.
     */
    public static final String BROADCAST_GET_IT = "com.alsavex.yaoyaoclient.GET_IT";  //接单广播,发出之后既通知自己刷新,也通知结单刷新

}
