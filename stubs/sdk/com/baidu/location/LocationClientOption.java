/*
 * Stand-in for Baidu's location options. The stand-in LocationClient reports the device's own fix as
 * it is, so the options are taken and not used.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setAddrType(String addrType) {
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disable) {
    }
}
