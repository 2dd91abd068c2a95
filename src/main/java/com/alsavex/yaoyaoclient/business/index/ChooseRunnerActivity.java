/*
 * A screen that loads a list of runners with MyCollectRequest, sorted by one of three keys, and
 * lets the user check some and return them to the caller. onCreate reads the incoming ids and
 * empties the shared selection map. doAction then gets a location and getDate loads the list, and
 * each sort header resets the list and reloads it the same way. Row taps, the select-all box and
 * the confirm button all work on MyAdapter's static map, keyed by list position. Confirm returns
 * "user_id,nick_name" pairs under "ids" with result code 33.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.data.RunnerList;
import com.alsavex.yaoyaoclient.intent.ChooeseRunnerBuilder;
import com.alsavex.yaoyaoclient.request.MyCollectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChooseRunnerActivity extends LKTitleBarActivity implements
		View.OnClickListener {

	private CheckBox mCB;
	private RelativeLayout mRL;
	private TextView dis, grade, visibly;
	private Button cancle, ensure;
	/**
	 * Sent as the select parameter; onClick sets it to "distance", "grade" or "visibly".
	 */
	private String flag = "distance";
	private LinearLayout dis_ll, grade_ll, visibly_ll;
	private ListView mList;
	private MyCollectRequest mRequest;
	private MyAdapter mAdapter;
	private String ids = "";
	/**
	 * Starts at 0 and only reset changes it, to 1, so the first load sends curPage "0" and every
	 * reload after a sort tap sends "1".
	 */
	private int mPageIndex = 0;
	private ArrayList<Runner> mOrderList = new ArrayList<Runner>();
	private StringBuilder sb = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择跑客");
		setContentView(R.layout.activity_chooserunner);
		ChooeseRunnerBuilder mBuilder = new ChooeseRunnerBuilder(getIntent());
		ids = mBuilder.getIds();
		if (TextUtils.isEmpty(ids)) {
			ids = "";
		} else {// drop the trailing separator
			ids = ids.toString().substring(0, ids.toString().length() - 1);
		}
		// The selection map is static: this screen starts with none checked, not with an earlier
		// visit's (or no) map.
		MyAdapter.setIsSelected(new HashMap<Integer, Boolean>());
		initViws();
		doAction();
	}

	private void initViws() {
		mRL = (RelativeLayout) findViewById(R.id.checkview1111);
		mCB = (CheckBox) findViewById(R.id.checkbox1);
		dis = (TextView) findViewById(R.id.distance1);
		grade = (TextView) findViewById(R.id.grade1);
		visibly = (TextView) findViewById(R.id.visibly1);
		cancle = (Button) findViewById(R.id.runnerdetail_cancle1);
		ensure = (Button) findViewById(R.id.runnerdetail_col1);
		dis_ll = (LinearLayout) findViewById(R.id.collect_distance1);
		grade_ll = (LinearLayout) findViewById(R.id.collect_grade1);
		visibly_ll = (LinearLayout) findViewById(R.id.collect_visibly1);
		mList = (ListView) findViewById(R.id.collect_list1);
		dis_ll.setOnClickListener(this);
		mCB.setOnClickListener(this);
		ensure.setOnClickListener(this);
		cancle.setOnClickListener(this);
		grade_ll.setOnClickListener(this);
		visibly_ll.setOnClickListener(this);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection state is a position-to-checked map reached through MyAdapter's static
				// accessor, so it outlives any one adapter. onCreate starts it empty and reset()
				// clears it.
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
				holder.mcb.toggle();
				MyAdapter.getIsSelected().put(position,
						holder.mcb.isChecked());
			}
		});
	}

	/**
	 * Clears the list and selections before a reload with a new sort. Selections are keyed by
	 * position, so old keys would otherwise point at other runners in the reordered list. Before
	 * the first list has loaded there is no adapter yet.
	 */
	private void reset() {
		mPageIndex = 1;
		if (mOrderList != null) {
			mOrderList.clear();
		} else
			mOrderList = new ArrayList<Runner>();
		MyAdapter.getIsSelected().clear();
		sb = new StringBuilder();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void doAction() {
		// The list needs a location fix; a fix with a null province counts as failed, and the user
		// gets a toast instead of a load.
		LKHelper.locationManager().requestLocation(
				new LocationManager.ILocationListener() {
					@Override
					public void receiveLocation(Location loc) {
						if (loc.province != null) {
							getDate(loc);
						} else {
							showToast("网络不佳，请稍后再试");
						}
					}
				});
	}

	private void getDate(Location loc) {
		// An earlier request still pending, for example from a previous sort tap, is cancelled
		// before the new one is sent.
		if (mRequest != null) {
			mRequest.cancel();
		}
		MyCollectRequest.Input input = new MyCollectRequest.Input();
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		input.select = flag;
		input.curPage = "" + mPageIndex;
		input.page = "0";
		input.lat = "" + loc.latitude;
		input.lng = "" + loc.longitude;
		// Needs a logged-in user: with getUserInfo() null this dereference throws before any
		// request is sent.
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		mRequest = new MyCollectRequest(getApplicationContext(), input,
				RunnerList.class);
		showProgressDialog("");
		sendJsonRequest(mRequest, new IRequestListener<RunnerList>() {
			@Override
			public void onSucceed(BaseRequest request, RunnerList response) {
				mRequest = null;
				// Each load replaces mOrderList and builds a new adapter, so the confirm and
				// select-all code index the same list whose positions key the selection map.
				mOrderList = response.list;
				mAdapter = new MyAdapter(mOrderList, ChooseRunnerActivity.this,
						ids);
				mList.setAdapter(mAdapter);
				dismissDialog();
			}

			@Override
			public void onFailed(BaseRequest request, int errCode, String errMsg) {
				dismissDialog();
				mRequest = null;
				showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The three sort branches differ only in which label gets the theme colour and which flag
		// is stored; each one resets, then reloads.
		if (v == dis_ll) {
			dis.setTextColor(getResources().getColor(R.color.nowtheme));
			flag = "distance";
			grade.setTextColor(getResources().getColor(R.color.flaggray));
			visibly.setTextColor(getResources().getColor(R.color.flaggray));
			reset();
			doAction();
		} else if (v == grade_ll) {
			grade.setTextColor(getResources().getColor(R.color.nowtheme));
			flag = "grade";
			dis.setTextColor(getResources().getColor(R.color.flaggray));
			visibly.setTextColor(getResources().getColor(R.color.flaggray));
			reset();
			doAction();
		} else if (v == visibly_ll) {
			flag = "visibly";
			visibly.setTextColor(getResources().getColor(R.color.nowtheme));
			dis.setTextColor(getResources().getColor(R.color.flaggray));
			grade.setTextColor(getResources().getColor(R.color.flaggray));
			reset();
			doAction();
		} else if (v == cancle) {
			finish();
		} else if (v == ensure) {
			// The builder is rebuilt on every confirm so repeated taps don't append the same pairs
			// twice.
			sb = new StringBuilder();
			Iterator<Map.Entry<Integer, Boolean>> iter = MyAdapter.getIsSelected()
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter
						.next();
				Boolean val = entry.getValue();
				int key = entry.getKey();
				// Positions 0 and 2 checked with runners (7,"A") and (9,"B") give "7,A,9,B," in
				// the map's iteration order.
				if (val) {
					sb.append(mOrderList.get(key).user_id + ","
							+ mOrderList.get(key).nick_name + ",");
				}
			}
			// With nothing checked the caller gets an empty "ids"; otherwise the trailing comma is
			// cut, turning "7,A,9,B," into "7,A,9,B".
			if (isEmpty()) {
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ids", "");
				in.putExtras(bundle);
				// Both branches use result code 33, so the caller tells the cases apart only by
				// the "ids" extra.
				setResult(33, in);
				finish();
			} else {
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ids",
						sb.toString().substring(0, sb.toString().length() - 1));
				in.putExtras(bundle);
				setResult(33, in);
				finish();
			}
		} else if (v == mCB) {
			// Select-all acts only when rows are loaded. Checking it marks every position true,
			// and unchecking sets positions that were true back to false.
			if (mOrderList != null && mOrderList.size() > 0) {
				if (mCB.isChecked()) {
					for (int i = 0; i < mOrderList.size(); i++) {
						MyAdapter.getIsSelected().put(i, true);
					}
				} else {
					for (int i = 0; i < mOrderList.size(); i++) {
						if (MyAdapter.getIsSelected().get(i)) {
							MyAdapter.getIsSelected().put(i, false);
						}
					}
				}
				// The list redraws its rows after the map has changed.
				mAdapter.notifyDataSetChanged();
			}
		} else {
			showToast("您尚未收藏跑客");
		}
	}

	/**
	 * count starts at 1 and rises once per true entry, so 1 means nothing is checked; {0:true,
	 * 1:false} gives 2, which is not empty.
	 */
	private boolean isEmpty() {
		boolean empty = true;
		int count = 1;
		Iterator<Map.Entry<Integer, Boolean>> iter = MyAdapter.getIsSelected()
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter
					.next();
			Boolean val = entry.getValue();
			if (val) {
				count++;
			}
		}
		if (1 == count) {
			empty = true;
		} else {
			empty = false;
		}
		return empty;
	}

}
