/*
 * Static access point to app-wide managers, each fetched from its own singleton and given the
 * LKApplication instance where it takes one. It also has helpers for login state, JPush alias
 * binding, type-icon lookup, a reflective field check and sound playback from assets. The push
 * helpers call setAlias again from their own callback on every nonzero result, so they keep
 * retrying until JPush reports code 0.
 */
package com.alsavex.yaoyaoclient.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvonia.common.ApplicationManager;
import com.elvonia.common.DeviceManager;
import com.elvonia.util.DoubleUtils;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.business.index.MiniCartManager;
import com.alsavex.yaoyaoclient.data.UserInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Set;

public class LKHelper {
	public static ApplicationManager appManager() {
		return ApplicationManager.instance(LKApplication.instance());
	}

	public static DeviceManager deviceManager() {
		return DeviceManager.instance(LKApplication.instance());
	}

	public static ConfigurationManager getConfigurationManager() {
		return ConfigurationManager.getInstance(LKApplication.instance());
	}

	public static UseInfoManager getUseInfoManager() {
		return UseInfoManager.getInstance(LKApplication.instance());
	}

	public static SelectManager getSelectManager() {
		return SelectManager.getInstance(LKApplication.instance());
	}

	public static MiniCartManager miniCartManager() {
		return MiniCartManager.instance(LKApplication.instance());
	}

	public static LocationManager locationManager() {
		return LocationManager.instance(LKApplication.instance());
	}

	public static DomainManager domainManager() {
		return DomainManager.instance();
	}

	public static CityIdManager getCityIdManager() {
		return CityIdManager.getInstance(LKApplication.instance());
	}

	
	public static Touch_h5Manager getIdsManager() {
		return Touch_h5Manager.instance();
	}
	

	
	/**
	 * Logged in means UseInfoManager currently holds a non-null UserInfo.
	 */
	public static Boolean isLogin() {
		UserInfo info = LKHelper.getUseInfoManager().getUserInfo();

		if(info == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Requires a logged-in user, because getUserInfo().user is dereferenced to get the user id
	 * used as the alias.
	 */
	public static void turnOnPush(final Context context) {
		JPushInterface.setAlias(context, LKHelper.getUseInfoManager().getUserInfo().user.user_id, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				if(code != 0) {
					turnOnPush(context);
				}
			}
		});
	}

	/**
	 * Setting an empty alias removes the binding for this device.
	 */
	public static void clearPushAlias(final Context context) {
		JPushInterface.setAlias(context, "", new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				if(code != 0) {
					clearPushAlias(context);
				}
			}
		});
	}

	/**
	 * Ids with no case, such as 2 or 9, fall to the default type_five, which is the same icon as
	 * id 6.
	 */
	public static int getDrawByTyoeId(int id){
		int drawid;
		switch (id){
			case 1:
				drawid= R.drawable.type_buy;
				break;
			case 3:
				drawid= R.drawable.type_sent;
				break;
			case 4:
				drawid= R.drawable.type_helptodo;
				break;
			case 5:
				drawid=R.drawable.type_four;
				break;
			case 6:
				drawid=R.drawable.type_five;
				break;
			case 7:
			drawid=R.drawable.type_six;

				break;
			case 8:
			drawid=R.drawable.type_seven;

				break;
			default:
				drawid=R.drawable.type_five;
				break;
		}
		return drawid;

	}


	/**
	 * 判断对象中属性值是否全部非空
	 * @param object
	 * @return
	 * @throws Exception
	 */
	public boolean isEmpty1(Object object) throws Exception{
		boolean flag = true;
		Class stuCla = object.getClass();// 得到类对象
		Field[] fs = stuCla.getDeclaredFields();//得到属性集合
		// Only fields declared by the object's own class are checked, not inherited ones. The
		// method returns false at the first field that is null or whose toString is empty, so any
		// blank field yields false.
		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];//得到单个属性
			Class fieldType =  f.getType();
			System.out.println("类型为：" + fieldType);
			System.out.println("值为\t" + f.get(object));
			if(f.get(object) == null || "".equals(f.get(object))  || f.get(object).toString().length()==0){
				return false;
			}
		}
		return flag;
	}

	static MediaPlayer mediaPlayer;
	/**
	 * Plays ordersound.mp3 from assets when id is "ordersound" and music.mp3 for anything else.
	 * Each call creates a new player and replaces the static reference; a player is released once
	 * it has played.
	 */
	public static void MP3(Context context,String id) {
		AssetManager assetManager=context.getAssets();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		if (!mediaPlayer.isPlaying()) {
			try {
				AssetFileDescriptor assetFileDescriptor;
				if ("ordersound".equals(id)){
					assetFileDescriptor=assetManager.openFd("ordersound.mp3");
				}
				else{
					assetFileDescriptor=assetManager.openFd("music.mp3");

				}
				// The start offset and length are needed because an asset descriptor points into
				// the packaged APK, not to a standalone file.
				mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.start();
		}
	}

	/**
	 * Empty subclasses that make these types reachable under LKHelper.
	 */
	public static class LKPushManager extends PushManager {
	}
	
	public static class LKDoubleUtils extends DoubleUtils {
	}

	public static class LKLogReportor extends LogReportor {
	}

	public interface ILoginListener {
		void onLoginSuccess();
		void onLoginFailed();
	}
}
