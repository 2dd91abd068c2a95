/*
 * Stand-in for Baidu's location callback: the stand-in LocationClient calls onReceiveLocation only.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poi);
}
