/*
 * Stand-in for Umeng's WeChat callback screen. The stand-in share never goes through WeChat, so
 * nothing calls it back.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
