/*
 * Base activity that registers itself with the application, reports resume and pause to Umeng
 * analytics, and tracks the JSON requests it sends so that onDestroy can cancel any that are still
 * alive. Requests are held through weak references, so tracking never keeps a finished request in
 * memory. At most one progress dialog is managed at a time through managedDialog and
 * managedDialogId, and a single Toast is reused. Launch parameters are read from the intent's data
 * URI first, then from intent extras. isDestoryed is set at the start of onDestroy and makes the
 * dialog helpers do nothing from then on.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elvonia.common.Log;
import com.elvonia.network.HttpService;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.LKFileUploadRequest;
import com.elvonia.network.LKJsonRequest;
import com.elvonia.network.LKJsonRequest_Alsavex;
import com.elvonia.util.LKUtils;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.request.GetRealPayRequest;
import com.alsavex.yaoyaoclient.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LKBaseActivity extends FragmentActivity {
	/**
	 * Marks the managed dialog as the progress dialog; a managedDialogId of 0 means no managed
	 * dialog is recorded.
	 */
	protected static final int DLG_PROGRESS = 64005;
	protected Dialog managedDialog;
	protected int managedDialogId = 0;
	protected String dlgProgressTitle;
	protected ArrayList<WeakReference<LKJsonRequest>> listJsonRequest;
	protected ArrayList<WeakReference<LKFileUploadRequest>> listUploadRequest;

	protected ArrayList<WeakReference<LKJsonRequest_Alsavex>> listJsonRequestAlsavex;

	protected boolean isDestoryed;
	private SharedPreferences prefs;
	Toast toast;
	/**
	 * Last location delivered through getCurrent; it starts as an empty Location until a fix
	 * replaces it.
	 */
	Location cur=new Location();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("Start Activity: " + getClass().getName());

		// Paired with removeActivity in onDestroy, so the application's list holds only activities
		// that have not been destroyed.
		LKApplication.instance().addActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Set before anything else, so showProgressDialog and dismissDialog do nothing once
		// teardown has begun.
		isDestoryed = true;
		Log.v("Destroy Activity: " + getClass().getName());
		LKApplication.instance().removeActivity(this);
		if(listJsonRequest != null) {
			// A reference whose request has already been collected returns null and is skipped.
			for(WeakReference<LKJsonRequest> ref : listJsonRequest) {
				LKJsonRequest req = ref.get();
				if(req != null)
					req.cancel();
			}
		}

		if(listJsonRequestAlsavex != null) {
			for(WeakReference<LKJsonRequest_Alsavex> ref : listJsonRequestAlsavex) {
				LKJsonRequest_Alsavex req = ref.get();
				if(req != null)
					req.cancel();
			}
		}

		super.onDestroy();
	}

	protected void sendUploadRequest(LKFileUploadRequest request, IRequestListener listener) {
		hideKeyboard();
		if(listUploadRequest == null) {
			listUploadRequest = new ArrayList<WeakReference<LKFileUploadRequest>>();
		}
		WeakReference<LKFileUploadRequest> ref = new WeakReference<LKFileUploadRequest>(request);
		listUploadRequest.add(ref);
		HttpService.instance(LKApplication.instance()).sendUploadRequest(request, listener);
	}

	/**
	 * A query parameter in the intent's data URI wins over the extra of the same name, and an
	 * absent or empty parameter falls through to the extra. Boolean.parseBoolean gives false for
	 * any text other than "true" in any case, so "?flag=yes" yields false rather than the extra.
	 */
	public boolean getBooleanParam(String name, boolean defaultValue) {
		Intent i = getIntent();
		try {
			Uri uri = i.getData();

			if(uri != null) {
				String val = uri.getQueryParameter(name);

				if(!TextUtils.isEmpty(val)) {
					return Boolean.parseBoolean(val);
				}
			}
		} catch(Exception e) {

		}

		return i.getBooleanExtra(name, defaultValue);
	}

	/**
	 * There is no emptiness check here: a missing parameter makes parseInt throw, and that
	 * exception is swallowed like non-numeric text is. So "?page=3" gives 3, while "?page=x" or no
	 * page parameter falls back to the int extra or defaultValue.
	 */
	public int getIntParam(String name, int defaultValue) {
		Intent i = getIntent();
		try {
			Uri uri = i.getData();

			if(uri != null) {
				String val = uri.getQueryParameter(name);

				return Integer.parseInt(val);
			}
		} catch(Exception e) {

		}

		return i.getIntExtra(name, defaultValue);
	}

	public void sendJsonRequest(LKJsonRequest request, IRequestListener listener) {
		hideKeyboard();
		if(listJsonRequest == null) {
			listJsonRequest = new ArrayList<WeakReference<LKJsonRequest>>();
		}
		WeakReference<LKJsonRequest> ref = new WeakReference<LKJsonRequest>(request);
		listJsonRequest.add(ref);
		HttpService.instance(LKApplication.instance()).sendJsonRequest(request, listener);
	}

	/**
	 * Sending a GetRealPayRequest leaves the keyboard open; every other request closes it first.
	 */
	public void sendJsonRequest(LKJsonRequest_Alsavex request, IRequestListener listener) {
		if (!(request instanceof GetRealPayRequest)) {
			hideKeyboard();
		}
		if(listJsonRequestAlsavex == null) {
			listJsonRequestAlsavex = new ArrayList<WeakReference<LKJsonRequest_Alsavex>>();
		}
		WeakReference<LKJsonRequest_Alsavex> ref = new WeakReference<LKJsonRequest_Alsavex>(request);
		listJsonRequestAlsavex.add(ref);
		HttpService.instance(LKApplication.instance()).sendJsonRequest(request, listener);
	}

	protected void reportError(String error) {
		// The toast appears only in debug builds, but the error is passed to LogReportor every
		// time.
		if(LKUtils.isDebug()) {
			showToast(error);
		}
		LogReportor.uploadLog(error);
	}

	protected void reportError(Throwable e) {
		LogReportor.uploadLog(e);
	}

	protected void hideKeyboard() {
		// The window token comes from the first child of the content frame; before any content
		// view is set that child is null and nothing is hidden.
		final View root = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		if(root != null) {
			InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void showToast(String msg) {
		if(!TextUtils.isEmpty(msg)) {
			showToast(msg, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Reusing one Toast means a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	protected void showToast(String msg, int duration) {
		if(toast == null)
			toast = Toast.makeText(this, msg, duration);
		else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}

	protected void showShortToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showProgressDialog(String title) {
		if(!isDestoryed) {
			// Closing the current managed dialog first keeps at most one managed dialog on screen.
			dismissDialog();

			dlgProgressTitle = title;
			CustomProgressDialog dlg = new CustomProgressDialog(this, dlgProgressTitle, R.anim.frame_loading, R.style.TRANSDIALOG);

			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A user cancel clears the id, so a later dismissDialog skips this dialog;
					// managedDialog still points to it until the next showProgressDialog.
					if(managedDialogId == DLG_PROGRESS) {
						managedDialogId = 0;
					}
					dlgProgressTitle = null;
				}
			});

			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true consumes the search key while the progress dialog is showing;
					// every other key goes on to the dialog's default handling.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true; 
					} else {
						return false; 
					}
				}
			});
			managedDialogId = DLG_PROGRESS;

			managedDialog = dlg;
			dlg.show();
		}
	}

	public void dismissDialog() {
		// Nothing happens when no managed dialog is recorded or when the activity is being
		// destroyed.
		if(!isDestoryed && managedDialogId != 0) {
			if(managedDialog != null && managedDialog.isShowing()) {
				managedDialog.dismiss();
			}
			dlgProgressTitle = null;
			managedDialogId = 0;
			managedDialog = null;
		}
	}

	protected void showEnsureAlert(
			String title, String message, String btnTitleEnsure, String btnTitleCancel, 
			final EnsureListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if(!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		// An empty btnTitleEnsure falls back to a built-in confirm label.
		builder.setPositiveButton(TextUtils.isEmpty(btnTitleEnsure) ? "确认" : btnTitleEnsure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null) {
					listener.ensure();
				}
			}
		});
		// The cancel button is added only when btnTitleCancel is non-empty. It has no listener, so
		// tapping it just closes the dialog.
		if(!TextUtils.isEmpty(btnTitleCancel)) {
			builder.setNegativeButton(TextUtils.isEmpty(btnTitleCancel) ? "取消" : btnTitleCancel, null);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static interface EnsureListener {
		void ensure();
	}

	/**
	 * Cached on first use. The file is named after the package and opened in private mode, so the
	 * instance and static forms read the same file.
	 */
	public SharedPreferences preferences() {
		if(prefs == null)
			prefs = preferences(this);
		return prefs;
	}

	public static SharedPreferences preferences(Context c) {
		return c.getSharedPreferences(c.getPackageName(), MODE_PRIVATE);
	}

	/**
	 * Shows a blank progress dialog and asks LocationManager for one fix. The return value is
	 * whatever cur holds when requestLocation returns. The listener replaces cur and closes the
	 * dialog when a fix arrives; a null fix leaves cur unchanged and shows a toast instead.
	 */
	protected Location getCurrent(){
		showProgressDialog("");
	 LKHelper.locationManager().requestLocation(new LocationManager.ILocationListener() {
		@Override
		public void receiveLocation(Location loc) throws Throwable {
			   if(loc!=null){
				   cur=loc;
				   dismissDialog();
			   }else{
				   dismissDialog();
				   showToast("网络不稳定请稍后再试");
			   }

		}
	});
	return cur;
	
	 }
}
