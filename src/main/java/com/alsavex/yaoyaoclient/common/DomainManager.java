/*
 * Keeps the API main domain, the H5 host and a signing secret in one private SharedPreferences
 * file, through a lazily created singleton bound to the application. On first construction,
 * missing values are seeded from Constants and written back. encryptUrl rebuilds a URL with its
 * query pairs sorted and a lowercase MD5 "sign" parameter appended.
 */
package com.alsavex.yaoyaoclient.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.elvonia.common.Log;
import com.elvonia.util.MD5Utils;
import com.alsavex.yaoyaoclient.application.LKApplication;

import java.util.Arrays;

public class DomainManager {
	
	private Context context;
	private static DomainManager _instance;
	private String mainDomain;
	private String secret;

	public static DomainManager instance(){
		if(_instance == null){
			_instance = new DomainManager(LKApplication.instance());
		}
		return _instance;
	}

	/**
	 * Set only by the two-argument setMainDomain; once true, the one-argument setMainDomain does
	 * nothing.
	 */
	private boolean isTest;

	private DomainManager(Context cxt){
		context = cxt;
		SharedPreferences pref = context.getSharedPreferences("com.elvonia.mobile.common.DomainManager", Context.MODE_PRIVATE);
		mainDomain = pref.getString("main", null);
		secret = pref.getString("secret", null);
		// Empty as well as missing values are replaced by the defaults and stored, so later reads
		// return the same values.
		if(TextUtils.isEmpty(mainDomain)){
			mainDomain = Constants.DOMAINS[0];
			pref.edit().putString("main", mainDomain).commit();
		}
		if(TextUtils.isEmpty(secret)){
			secret = Constants.URL_ENCRYPTION_SECRET;
			pref.edit().putString("secret", secret).commit();
		}		
		
	}

	public String getMainDomain(){				
		return mainDomain;
	}
	
	public void setMainDomain(String domain){
		if (!isTest){
			mainDomain = domain;
			SharedPreferences pref = context.getSharedPreferences("com.elvonia.mobile.common.DomainManager", Context.MODE_PRIVATE);
			pref.edit().putString("main", mainDomain).commit();
		}
	}
	
	public String getH5Host(){
		SharedPreferences pref = context.getSharedPreferences("com.elvonia.mobile.common.DomainManager", Context.MODE_PRIVATE);
		// This literal is returned until setH5Host stores a value.
		return pref.getString("h5", "http://203.0.113.10/index.php?app=touch2.");
	}

	public void setH5Host(String host) {
		SharedPreferences pref = context.getSharedPreferences("com.elvonia.mobile.common.DomainManager", Context.MODE_PRIVATE);
		pref.edit().putString("h5", host).commit();
	}

	public String getApiVersion() {
		return "1.0.0";
	}

	/**
	 * Always writes the domain and also records whether it is a test domain, which locks later
	 * one-argument updates.
	 */
	public void setMainDomain(String domain, boolean isTest) {
		this.isTest = isTest;
		mainDomain = domain;
		SharedPreferences pref = context.getSharedPreferences("com.elvonia.mobile.common.DomainManager", Context.MODE_PRIVATE);
		pref.edit().putString("main", mainDomain).commit();
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
		SharedPreferences pref = context.getSharedPreferences("com.elvonia.mobile.common.DomainManager", Context.MODE_PRIVATE);
		pref.edit().putString("secret", this.secret).commit();
	}
	
	/**
	 * 加密Url
	 * @param urlString URL
	 * @return 加密后URL
	 */
	public String encryptUrl(String urlString) {
		Uri uri = Uri.parse(urlString).buildUpon().build();
		urlString = signAndTrim(uri).toString();
		return urlString;
	}
	
	/**
	 * 将URL的参数排序并附加签名，返回签名后URI
	 * @return 签名后URI
	 */
	protected Uri signAndTrim(Uri uri){
		String strKvs = uri.getQuery();

				Uri.Builder temp = uri.buildUpon();
				temp.clearQuery();
				// Sorting whole "key=value" strings orders by key first, e.g. "b=2&a=1" becomes
				// "a=1","b=2".
				String[] kvs = strKvs.split("&");
				Arrays.sort(kvs);

				StringBuilder sb = new StringBuilder();
				for(String s: kvs){
					String[] kv = s.split("=");
					// Only pairs that split into exactly two parts survive; "flag" or "a=b=c" are
					// dropped from the rebuilt URI.
					if(kv.length == 2){
						temp.appendQueryParameter(kv[0], kv[1]);
					}
				}


		// The signed text is the time parameter followed by the constant secret; a missing time
		// appends "null".
		sb.append(uri.getQueryParameter("time"));
		sb.append(Constants.URL_ENCRYPTION_SECRET);

		String sign = sb.toString();

		// If hashing throws, the unhashed text is what gets lowercased and appended.
		try {
			sign = MD5Utils.Bit32(sign);			
		} catch (Exception e) {
			Log.e("encrypt sign error");
			e.printStackTrace();
		}
		// Added after the sorted pairs, so "sign" is always the last parameter.
		temp.appendQueryParameter("sign", sign.toLowerCase());
				return temp.build();
	}

}
