/*
 * Shows one share button. A click hands ShareUtils a fixed promotional line, an empty second text
 * and the download page address, under the member-center share type.
 */
package com.alsavex.yaoyaoclient.business.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.ShareUtils;

/**
 * 分享应用：从"我的"页的分享和评价之后进入，按钮把应用的下载页分享给好友
 */
public class ShareActivity extends LKTitleBarActivity implements View.OnClickListener {
	private Button share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("分享");
		setContentView(R.layout.activity_share);
		share = (Button) findViewById(R.id.sharebutton);
		share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the share button registers this activity as its listener, so this check just keeps
		// other views out.
		if (v == share) {
			ShareUtils.share(this, getString(R.string.app_name) + "，买东西、送东西、办事情，找跑客帮你跑腿", "",
					"http://www.app-site.example/shareapp/download.htm", ShareUtils.SHARE_MEMBER_CENTER);
		}
	}
}
