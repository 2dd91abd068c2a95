/*
 * Application subclass that exposes itself through a static accessor, sets up the Baidu map SDK,
 * JPush and networking, and tracks open activities for a full exit. onCreate resets the font
 * configuration, starts the map SDK and JPush in each process it runs in, then stops early in a
 * process whose name contains ":remote". In the main process it creates one Reportor that both the
 * application and device managers send logs through, then creates the HTTP service and the Volley
 * image loader.
 */
package com.alsavex.yaoyaoclient.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.elvonia.common.ApplicationManager;
import com.elvonia.common.DeviceManager;
import com.elvonia.common.ILogReportor;
import com.elvonia.common.Log;
import com.elvonia.network.HttpService;
import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.common.LogReportor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LKApplication extends Application {
	private ApplicationManager applicationManager;
	private DeviceManager deviceManager;
	private HttpService httpService;
	private com.android.volley.toolbox.ImageLoader loader;

	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Set by the constructor, so instance() throws IllegalStateException only if called before the
	 * framework has constructed the Application.
	 */
	private static LKApplication _instance;

	public static LKApplication instance() {
		if (_instance == null)
			throw new IllegalStateException("Application not init!!!");
		return LKApplication._instance;
	}

	public LKApplication() {
		this._instance = this;
	}

	private Reportor reportor;

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before any library setup and replaces the current configuration with defaults, so
		// the system font scale is not applied.
		supportBigSizeFont();

		SDKInitializer.initialize(this);
		//极光推送
		JPushInterface.init(this);

		// 设置开启日志,发布时请关闭日志
		JPushInterface.setDebugMode(true);

		// 远程服务进程不做后续初始化
		String processName = getProcessName(android.os.Process.myPid());
		// A null name, when no running process matches this pid, lets full initialisation proceed;
		// e.g. "com.alsavex.yaoyaoclient:remote" returns here, leaving the managers, HTTP service
		// and loader unset in that process.
		if (processName != null) {
			boolean defaultProcess = processName
					.equals("com.alsavex.yaoyaoclient");
			if (!defaultProcess && processName.contains(":remote")) {
				return;
			}
		}

		reportor = new Reportor();

		Log.setDebuggerable(false);
		applicationManager = ApplicationManager.instance(this);
		applicationManager.setReportor(reportor);

		deviceManager = DeviceManager.instance(this);
		deviceManager.setReportor(reportor);

		httpService = HttpService.instance(this);

		loader=VolleyImageLoader.imageLoader(this);
	}

	/**
	 * 使用默认配置，忽略系统字体大小设置
	 */
	private void supportBigSizeFont() {
		Resources res = this.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * 根据pid获取进程名，找不到时返回null
	 */
	private String getProcessName(int pid) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Linear scan of the running processes; the first entry whose pid matches supplies the
		// name.
		List l = am.getRunningAppProcesses();
		if (l != null) {
			Iterator i = l.iterator();
			while (i.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
				if (info.pid == pid) {
					processName = info.processName;
					return processName;
				}
			}
		}
		return processName;
	}

	public void onApplicationStart() {
		Log.i("application", "onApplicationStart");
	}

	public void onApplicationStop() {
		Log.i("application", "onApplicationStop");
	}

	public void onApplicationResume() {
		Log.i("application", "onApplicationResume");
	}

	public void onApplicationPause() {
		Log.i("application", "onApplicationPause");
	}

	class Reportor implements ILogReportor {
		public void report(String log) {
			LogReportor.uploadLog(log);
		}
	}

	/**
	 * The list holds each added Activity until it is removed on destroy; exit() finishes each one.
	 */
	public void addActivity(Activity activity) {
		this.activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		this.activityList.remove(activity);
	}

	/**
	 * Finishes every tracked activity, then ends the process with status 0, so nothing after this
	 * call runs.
	 */
	public void exit() {
		for (Activity activity : this.activityList) {
			activity.finish();
		}
		System.exit(0);
	}
}
