package com.alsavex.yaoyaoclient.business.start;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.WidgetFactory;

/**
 * Message center screen with a "清空" action in the title bar.
 */
public class MessageActivity extends LKTitleBarActivity {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setTitle("消息中心");
		this.getTitleBar().addRightViewItem(
				WidgetFactory.createMyTitleText(this, "清空"), null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showToast("操作成功");
					}
				});
		initViews();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.messagelist);
		// With a null adapter the list has no rows.
		mListView.setAdapter(null);
	}
}
