/*
 * Empty title-bar activity subclass with no behaviour of its own.
 */
package com.alsavex.yaoyaoclient.business.my.aboutme;

import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;

public class ModifyNameActivity extends LKTitleBarActivity {
}
