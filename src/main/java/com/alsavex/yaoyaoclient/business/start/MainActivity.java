package com.alsavex.yaoyaoclient.business.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.business.doing.DoingFragmentActivity;
import com.alsavex.yaoyaoclient.business.getorder.GetOrderFragmentActivity;
import com.alsavex.yaoyaoclient.business.index.IndexFragmentActivity;
import com.alsavex.yaoyaoclient.business.my.MyFragmentActivity;
import com.alsavex.yaoyaoclient.business.nearby.NearByFragmentActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.intent.HomeBuiler;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: hosts five tab fragments under one radio group, shows a custom title bar with a
 * city label, and reacts to local broadcasts.
 */
public class MainActivity extends LKTitleBarActivity {

	private RadioButton rb, rb1, rb2;
	private IndexFragmentActivity index;
	private NearByFragmentActivity nearby;
	private GetOrderFragmentActivity get;
	private DoingFragmentActivity doing;
	private MyFragmentActivity my;
	private TextView title, city;
	private RadioGroup group;
	private Button bt;
	private View titleView;
	private BroadcastReceiver mBroadcastReceiver;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	FragmentTabAdapter tabAdapter;
	private static BadgeView mBadgeView;
	private long exitTime = 0;
	private ImageView message;
	Location cur = new Location();

	/**
	 * A single receiver handles all three filters, so one unregister call in onDestroy removes
	 * every registration.
	 */
	private void registeBroadCastReciver() {
		IntentFilter changeCity = new IntentFilter(
				"com.alsavex.yaoyaoclient.city_changge");
		IntentFilter BROADCAST_SEND = new IntentFilter(
				"com.alsavex.yaoyaoclient.send");
		IntentFilter BROADCAST_GET = new IntentFilter("com.alsavex.yaoyaoclient.toget");
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, android.content.Intent intent) {
				if ("com.alsavex.yaoyaoclient.login_in".equals(intent.getAction())
						|| "com.alsavex.yaoyaoclient.city_changge".equals(intent
								.getAction())) {
					setLeftText(LKHelper.getCityIdManager().getCity().city_name);
				}
				// A "send" broadcast moves the UI to the tab at index 3.
				if ("com.alsavex.yaoyaoclient.send".equals(intent.getAction())) {
					tabAdapter.onCheckedChanged(group, R.id.radio_4);
					tabAdapter.showTab(3);
					rb.setChecked(true);
				}

			};
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver, changeCity);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver, BROADCAST_SEND);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver, BROADCAST_GET);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle("人人跑腿");
		// The receiver uses tabAdapter, group and rb, which are assigned later in onCreate.
		// LocalBroadcastManager delivers asynchronously on the main thread, so delivery cannot
		// happen before onCreate returns.
		registeBroadCastReciver();

		// An empty View replaces the default left title-bar content.
		this.getTitleBar().setCustomLeftView(new View(this));
		titleView = LayoutInflater.from(this).inflate(
				R.layout.home_page_title_bar, null);
		title = (TextView) titleView.findViewById(R.id.title);
		city = (TextView) titleView.findViewById(R.id.txt_address_label);
		rb = (RadioButton) findViewById(R.id.radio_4);
		rb2 = (RadioButton) findViewById(R.id.radio_3);

		// No city may be chosen yet; the label stays unset until a city-change broadcast arrives.
		if (LKHelper.getCityIdManager().getCity() != null) {
			setLeftText(LKHelper.getCityIdManager().getCity().city_name);
		}
		titleView.findViewById(R.id.txt_address_label).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = LKIntentFactory.geneCityBuilder().build();
						startActivity(in);
					}
				});
		message = (ImageView) titleView.findViewById(R.id.img_my);
		titleView.findViewById(R.id.img_my).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = LKIntentFactory.geneMessageBuilder()
								.build();
						startActivity(in);
					}
				});
		this.getTitleBar().setCustomContentView(titleView);
		initViews();

		int action = new HomeBuiler(getIntent()).getAction();
		if (action == HomeBuiler.GOTO_WAITING_PAY) {
			Intent intent = LKIntentFactory.geneAboutMeBuilder().build();
			startActivity(intent);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// getIntent() is not updated when an existing instance receives a new intent, so the
		// GOTO_WAITING_PAY action is read here as well as in onCreate.
		int action = new HomeBuiler(intent).getAction();
		if (action == HomeBuiler.GOTO_WAITING_PAY) {
			Intent nextIntent = LKIntentFactory.geneAboutMeBuilder()
					.build();
			startActivity(nextIntent);
		}
	}

	private void setRightText(int count) {
		mBadgeView.setBadgeCount(count);
	}

	/**
	 * Static access to the badge. It requires initViews to have run first, and count must parse as
	 * an int or Integer.valueOf throws.
	 */
	public static void setShowRound(Boolean isRound, String count) {
		if (isRound) {
			mBadgeView.setBadgeCount(Integer.valueOf(count));
		} else
			mBadgeView.setBadgeCount(Integer.valueOf(count));
	}

	/**
	 * Null or empty names both show as an empty label.
	 */
	public void setLeftText(String cityName) {
		city.setText(TextUtils.isEmpty(cityName) ? "" : cityName);
	}

	private void unRegisteBroadCastReciver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unRegisteBroadCastReciver();
	}

	/**
	 * Fragments are added in the same order as the tab indices 0–4 used by the title switch below.
	 */
	private void initViews() {
		index = new IndexFragmentActivity();
		nearby = new NearByFragmentActivity();
		get = new GetOrderFragmentActivity();
		doing = new DoingFragmentActivity();
		my = new MyFragmentActivity();
		fragments.add(index);
		fragments.add(nearby);
		fragments.add(get);
		fragments.add(doing);
		fragments.add(my);
		bt = (Button) findViewById(R.id.bt);
		// 未读消息
		mBadgeView = new BadgeView(this);

		// The first radio button is checked before the adapter is attached.
		group = ((RadioGroup) findViewById(R.id.group1));
		rb1 = (RadioButton) group.getChildAt(0);
		rb1.setChecked(true);

		mBadgeView.setTargetView(bt);

		mBadgeView.setBadgeMargin(0, 0, 14, 0);
		tabAdapter = new FragmentTabAdapter(MainActivity.this, fragments,
				R.id.frame, group);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {

						// Every tab change sends GET_IT, whichever tab is selected.
						LocalBroadcastManager
								.getInstance(getApplicationContext())
								.sendBroadcast(
										new Intent("com.alsavex.yaoyaoclient.GET_IT"));
						switch (index) {
						case 0:
							title.setText("人人跑腿");
							break;
						case 1:
							title.setText("附近");
							break;
						case 2:

							title.setText("接单");
							break;
						case 3:
							title.setText("进行中的订单");
							break;
						case 4:
							title.setText("我的");
							break;

						default:
							break;
						}
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. For example, a press at t=0 shows the toast, a
			// press at t=1500 exits, and a press at t=2500 would only show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				LKApplication.instance().exit();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public com.alsavex.yaoyaoclient.data.Location getCurrent() {
		// The location arrives through a callback, so this returns the previously stored value
		// (initially an empty Location). cur is replaced only by a later non-null result.
		showProgressDialog("");
		LKHelper.locationManager().requestLocation(
				new LocationManager.ILocationListener() {

					@Override
					public void receiveLocation(Location loc) {
						if (loc != null) {
							cur = loc;
							dismissDialog();
						} else {
							dismissDialog();
							showToast("网络不稳定请稍后再试");

						}
					}
				});
		return cur;
	}

}
