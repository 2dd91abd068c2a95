/*
 * Extends LKBaseActivity with a title bar for activities that are not embedded in a parent
 * activity. Both the hardware back key and the title bar's left button go through onback, which
 * subclasses can override to change back behaviour.
 */
package com.alsavex.yaoyaoclient.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elvonia.util.Utils;
import com.alsavex.yaoyaoclient.widget.TitleBar;

public class LKTitleBarActivity extends LKBaseActivity {
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Embedded activities get no title bar, so titleBar stays null and the title helpers below
		// do nothing.
		if(getParent() == null) {
			titleBar = initCustomTitle();
			titleBar.setLeftView(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hideKeyboard(v);
					onLeftTitleButtonClicked();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			// Back is always consumed here, so the default back handling runs only through onback.
			case KeyEvent.KEYCODE_BACK:
				result = true;
				onback();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	protected void onback() {
		onBackPressed();
	}

	protected TitleBar getTitleBar() {
		return titleBar;
	}

	protected void showTitleBar() {
		if(titleBar != null) {
			titleBar.show();
		}
	}

	protected void hideTitleBar() {
		if(titleBar != null) {
			titleBar.hide();
		}
	}

	protected void setTitle(String title) {
		if(titleBar != null) {
			titleBar.setTitle(title);
		}
	}

	private TitleBar initCustomTitle(){
		return TitleBar.build(this, 100);
	}

	private void onLeftTitleButtonClicked() {
		onback();
	}
}
