/*
 * Stand-in for Baidu's location result: a fix and its address as the stand-in LocationClient found
 * them. Latitude and longitude 0 mean no fix; a null province means no address.
 */
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;
    String addrStr;
    String province;
    String city;
    String district;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
