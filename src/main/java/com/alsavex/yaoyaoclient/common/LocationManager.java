/*
 * Single process-wide wrapper around Baidu's LocationClient, created and started on the first
 * instance call. Callers queue ILocationListener objects with requestLocation(listener). When a
 * fix arrives, the client is stopped, a valid fix is cached in mLocation, and each queued listener
 * is removed and called once. A later request restarts the client, so each fix answers one
 * request.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvonia.common.Log;

import java.util.ArrayList;

public class LocationManager  {
	private  Context context;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private com.alsavex.yaoyaoclient.data.Location mLocation;
	private ArrayList<ILocationListener> listListener = new ArrayList<ILocationListener>();

	private static LocationManager _instance;
	public static LocationManager instance(Application application) {
		if(_instance == null)
			_instance = new LocationManager(application);
		return _instance;
	}
	
	private LocationManager(Context context) {
		this.context = context;
		mLocationClient = new LocationClient(context);
		mMyLocationListener=new MyLocationListener();
		InitLocation();
		start();
	}

	private void start() {
		// Unregistering first keeps the listener from being registered twice.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.registerLocationListener(mMyLocationListener);

		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	
    private void InitLocation() {
		LocationClientOption option = new LocationClientOption();

        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix per request instead of periodic updates.
        option.setScanSpan(0);
        option.setAddrType("all");
        option.setPriority(2);
        option.disableCache(false);
		
		mLocationClient.setLocOption(option);
	}

	/**
	 * Returns the cached fix, which may be null, and triggers a refresh that updates the cache
	 * later.
	 */
	public com.alsavex.yaoyaoclient.data.Location getmLocation() {
		if(!mLocationClient.isStarted()){
			mLocationClient.start();
		}
		mLocationClient.requestLocation();
		return mLocation;
	}

	//请求定位
	public void requestLocation(){
		if(!mLocationClient.isStarted()){
			mLocationClient.start();
		}
		mLocationClient.requestLocation();
	}
	public void requestLocation(ILocationListener listener){
		listListener.add(listener);
		requestLocation();
	}

	private boolean isValid(BDLocation loc) {

		// abs(x) < Double.MIN_VALUE holds only for 0.0, so a fix with latitude or longitude of
		// exactly 0 is rejected while 0.0001 passes.
		if(loc == null ||
				Math.abs(loc.getLatitude()) < Double.MIN_VALUE ||
				Math.abs(loc.getLongitude()) < Double.MIN_VALUE) {
			return false;
		}
		
		return true;
	}

	public interface ILocationListener {
		void receiveLocation(com.alsavex.yaoyaoclient.data.Location loc)throws Throwable;
	}
	 
	private class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation loc) {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}

			// An invalid fix leaves the previous mLocation in place, so listeners get the last
			// valid fix, or null if there has never been one.
			if (isValid(loc)) {
				mLocation = new com.alsavex.yaoyaoclient.data.Location();
				mLocation.latitude = loc.getLatitude();
				mLocation.longitude = loc.getLongitude();
				mLocation.address = loc.getAddrStr();
				mLocation.province = loc.getProvince();
				mLocation.cityName = loc.getCity();
				mLocation.district = loc.getDistrict();
			}
			while(listListener.size() > 0) {
				ILocationListener l = listListener.remove(0);
				// An exception from one listener is printed and does not stop the rest of the
				// queue from being notified.
				try {
					l.receiveLocation(mLocation);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poi) {
			Log.e(poi.toString());
		}
	}
}
