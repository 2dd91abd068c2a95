/*
 * Lists the cities of the loaded configuration. A tap saves that city through the city manager,
 * sends a local broadcast so listeners can reload for it, and closes the screen. When the
 * configuration or its city list is missing, the list stays empty and nothing can be picked.
 */
package com.alsavex.yaoyaoclient.business.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.data.City;
import com.alsavex.yaoyaoclient.data.Config;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：列出配置里的城市，选中后保存并广播城市变化
 */
public class ChooseCityActivity extends LKTitleBarActivity {
	/**
	 * Starts empty so the adapter never sees null. It is replaced by the configuration's own list
	 * object, not a copy.
	 */
	private List<City> cities = new ArrayList<City>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecity);
		setTitle("选择城市");
		Config config = LKHelper.getConfigurationManager().getConfiguration();
		if (config != null && config.citylist != null) {
			cities = config.citylist;
		}
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new CityAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The city is saved before the broadcast, so receivers that read the city manager
				// already get the new one.
				LKHelper.getCityIdManager().setCity(cities.get(position));
				// A LocalBroadcastManager broadcast reaches only receivers registered with it
				// inside this app's process.
				LocalBroadcastManager.getInstance(ChooseCityActivity.this).sendBroadcast(
						new Intent("com.alsavex.yaoyaoclient.city_changge"));
				// 从启动页进来时下面没有页面，打开首页
				if (isTaskRoot()) {
					startActivity(LKIntentFactory.geneHomeBuilder().build());
				}
				finish();
			}
		});
	}

	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_city, parent, false);
			}
			((TextView) convertView.findViewById(R.id.city)).setText(cities.get(position).city_name);
			return convertView;
		}
	}
}
