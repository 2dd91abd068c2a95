/*
 * Shows the signed-in user's collected runners as a paged list, sorted by the key held in flag.
 * Every load first asks LKHelper's location manager for a position, then sends MyCollectRequest
 * for page mPageIndex and appends the rows to mOrderList. The inner Adapter draws those rows plus
 * one footer row: loading, retry or empty. Rendering the loading footer starts the next page. A
 * sort tab, clearing all, cancelling one runner or the local "canclecoll" broadcast all run
 * reset() then doAction(), which reloads from page 1.
 */
package com.alsavex.yaoyaoclient.business.my.mycollect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.business.nearby.NearByRunnerItem;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.ListAdapter;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.common.WidgetFactory;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.data.RunnerList;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.intent.MyCollectBuilder;
import com.alsavex.yaoyaoclient.request.CancleCollectRequest;
import com.alsavex.yaoyaoclient.request.MyCollectRequest;
import com.alsavex.yaoyaoclient.request.RemoveAllRequset;
import com.alsavex.yaoyaoclient.widget.NoticeDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *the activity of collect
 *
 */
public class MyCollectActivity extends LKTitleBarActivity implements View.OnClickListener{
	
	private TextView dis,grade,visibly;
	private LinearLayout dis_ll,grade_ll,visibly_ll;
	private ImageView dis_img,grade_img;
	/**
	 * Sort key sent as input.select; onClick sets it to "distance", "grade" or "visibly" before
	 * reloading.
	 */
	private String flag = "distance";
	private ListView mList;
	private Adapter mAdapter;
	/**
	 * 1-based number of the next page to ask for; only a successful load advances it.
	 */
	private int mPageIndex = 1;
	/**
	 * A page shorter than this marks the list as ended; it matches the "10" sent as input.page.
	 */
	private int mPageSize = 10;
	/**
	 * When true the adapter drops the loading footer, so no further page is fetched.
	 */
	private boolean isEnd = false;
	private ArrayList<Runner> mOrderList = new ArrayList<Runner>();
	/**
	 * Pending list request, or null once it has succeeded or failed.
	 */
	private MyCollectRequest mRequest;
	/**
	 * A non-empty value turns the footer from loading into retry.
	 */
	private String mErrorMsg;
	private RemoveAllRequset mRemove;
	private CancleCollectRequest mCancle;
	/**
	 * Type read from the intent; "my" hides the select-all bar and is passed on to each row's
	 * update.
	 */
	private String tag;
	private BroadcastReceiver mOrderUpdateReciver;
	private RelativeLayout mRL;
	private CheckBox mCB;
	
	/**
	 * 动态注册广播
	 */
	private void registOrderUpdateBroadcast(){
		
		// LocalBroadcastManager only delivers broadcasts sent inside this app's process.
		IntentFilter BROADCAST_CANCLE_COLL = new IntentFilter("com.alsavex.yaoyaoclient.canclecoll");
		
		mOrderUpdateReciver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				if ("com.alsavex.yaoyaoclient.canclecoll".equals(intent.getAction())) {
					
					// Drops the current rows and paging state so the reload starts from page 1
					// rather than appending.
					reset();
					
					doAction();
					
				}
			}
		};
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mOrderUpdateReciver, BROADCAST_CANCLE_COLL);
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// Pairs with the registration in onCreate.
		unRegiesteOrderUpdateBroadcast();
	}
	
	/**
	 * 注销广播
	 */
	private void unRegiesteOrderUpdateBroadcast() {
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOrderUpdateReciver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("收藏的跑客");
		
		setContentView(R.layout.activity_collect);
		
		//读取传递过来得intent
		MyCollectBuilder mBuilder = new MyCollectBuilder(getIntent());
		
		// Must be read before initViws, which checks it to hide the select-all bar.
		tag = mBuilder.getType();
		
		//初始化view
		initViws();
		
		// reset() calls mAdapter.notifyDataSetChanged(), so it has to run after initViws has
		// created the adapter.
		reset();
		
		doAction();
		
		//注册广播
		registOrderUpdateBroadcast();
	}
	
	
	/**
	 * 初始化view
	 */
	private void initViws(){
		
		
		//selectAll or selectAlltop
		mRL = (RelativeLayout)findViewById(R.id.checkview111);
		mCB = (CheckBox)findViewById(R.id.checkbox);
		
		// The literal comes first, so a null tag simply leaves the bar visible.
		if("my".equals(tag)){
			mRL.setVisibility(View.GONE);
		}

		//select view
		//dis & grade and visibly textview
		dis = (TextView)findViewById(R.id.distance);
		grade = (TextView)findViewById(R.id.grade);
		visibly = (TextView)findViewById(R.id.visibly);
		//container of dis & grade and visibly textview
		dis_ll = (LinearLayout)findViewById(R.id.collect_distance);
		grade_ll = (LinearLayout)findViewById(R.id.collect_grade);
		visibly_ll = (LinearLayout)findViewById(R.id.collect_visibly);
		//data list
		mList = (ListView)findViewById(R.id.collect_list);
		//click listener
		dis_ll.setOnClickListener(this);
		grade_ll.setOnClickListener(this);
		visibly_ll.setOnClickListener(this);
		//dis & grade imageview
		dis_img = (ImageView)findViewById(R.id.icon_c1);
		grade_img = (ImageView)findViewById(R.id.icon_c2);
		
		//adapter for listview
		mAdapter = new Adapter();
		// The adapter reads mOrderList, isEnd and mErrorMsg from the activity directly, so any
		// change to them must be followed by notifyDataSetChanged().
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}

		});
		
		//right textview-qingkong
		getTitleBar().addRightViewItem(WidgetFactory.createMyTitleText(this, "清空"), null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//展示提示框
				final NoticeDialog mDialog = new NoticeDialog(MyCollectActivity.this,"取消收藏所有跑客？");
				
				//sure button 
				mDialog.setMyNoticeDialogListener(new NoticeDialog.MyNoticeDialogListener() {
					
					@Override
					public void ensure() {
						
						// Runs only once the user confirms the dialog; closing it any other way
						// leaves the collection untouched.
						reMoveAll();
						
						mDialog.cancel();
						
						mDialog.dismiss();
					}
				
				});
			
				mDialog.show();
			}
		});
	
	}
	
	
	/**
	 * 开始定位
	 */
	private void doAction() {
		
		// The location arrives through a callback, so the request is sent only after a fix has
		// been received.
		LKHelper.locationManager().requestLocation(new LocationManager.ILocationListener() {

			@Override
			public void receiveLocation(Location loc) {
				
				// A location without a province counts as a failure: a toast is shown and no page
				// is requested.
				if (loc.province != null) {
					
					getDate(mPageIndex,loc);
				}
				else {
					
					showToast("网络不佳，请稍后再试");
				}
			}
		});
	}
	
	/**
	 * 重置
	 */
	private void reset(){
		
		// A page still pending for the earlier list is dropped, so it is not appended to the new one.
		if (mRequest != null) {
			
			mRequest.cancel();
		}
		mPageIndex = 1;
		isEnd = false;
		mOrderList.clear();
		mErrorMsg = null;
		// With the list empty and isEnd false, getCount is 1 and that row is the loading footer,
		// whose rendering calls doAction again.
		mAdapter.notifyDataSetChanged();
	}
	
	
	//获取收藏的跑客
	private void getDate(int pageIndex,Location loc){
		
		// Only one list request is kept in flight; a newer call replaces the older one.
		if (mRequest != null) {
			
			mRequest.cancel();
		}
		
		MyCollectRequest.Input input = new MyCollectRequest.Input();
		
		//city id
		input.city_id = LKHelper.getCityIdManager().getCity().city_id;
		//select-the fashion of this select(visibly or grade or distance)
		input.select = flag;
		//curPage-pageNum
		input.curPage = ""+mPageIndex;
		//page - pageSize
		input.page = "10";
		//latitude and longitude
		input.lat = ""+loc.latitude;
		// curPage comes from the field mPageIndex, so the page asked for is whatever the last
		// success left there.
		input.lng = ""+loc.longitude;
		//user id
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		
		mRequest = new MyCollectRequest(getApplicationContext(), input, RunnerList.class);
		
		showProgressDialog("");
		
		sendJsonRequest(mRequest, new IRequestListener<RunnerList>() {

			@Override
			public void onSucceed(BaseRequest request, RunnerList response) {
				
				// Clearing the field means the next reset or getDate has nothing to cancel.
				mRequest = null;
				
				// Advanced even for an empty page; isEnd then stops further loads.
				mPageIndex++;
				
				if (response.list != null && response.list.size() > 0) {
					
					mOrderList.addAll(response.list);
					
					// Example: 7 rows come back, fewer than 10, so isEnd is set and the footer
					// disappears. Exactly 10 rows keep the footer, and drawing it loads page 2.
					if (response.list.size() < mPageSize) {
						
						isEnd = true;
					}
				}
				else {
					
					// A null or empty list ends paging; if nothing was loaded before, the adapter
					// shows the empty row.
					isEnd = true;
				}
				
				dismissDialog();
				
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(BaseRequest request, int errCode, String errMsg) {
				
				dismissDialog();
				
				mRequest = null;
				// mPageIndex is not advanced here, so the retry asks for the same page again.
				mErrorMsg = TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg;
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	/**
	 * 清空收藏的接口
	 */
	private void reMoveAll(){
		
		// A second tap while a clear is pending cancels the earlier one.
		if (mRemove != null) {
			
			mRemove.cancel();
		}
		
		RemoveAllRequset.Input input = new RemoveAllRequset.Input();
		
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		
		mRemove = new RemoveAllRequset(getApplication(),input,IndexInfo.class);
		
		showProgressDialog("");
		
		sendJsonRequest(mRemove, new IRequestListener<IndexInfo>() {

			@Override
			public void onSucceed(BaseRequest baseRequest, IndexInfo iIndex) {
				
				mRemove = null;
				
				// After a successful clear the list is reloaded from page 1 rather than emptied
				// locally, so it shows what the server now holds.
				reset();
				
				doAction();
				
				dismissDialog();
				
				showToast("操作成功");
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int i, String s) {
				
				mRemove = null;
				
				showToast(TextUtils.isEmpty(s) ? "网络请求出错" : s);
				
				dismissDialog();
			}
		});
		
	}
	
	/**
	 * 取消收藏
	 */
	private void cancle(String paoke_id){
		
		// Only the latest single cancel request is kept; an earlier pending one is dropped.
		if (mCancle != null) {
			
			mCancle.cancel();
		}
		
		CancleCollectRequest.Input input = new CancleCollectRequest.Input();
		
		input.paoke_id = paoke_id;
		
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		
		mCancle = new CancleCollectRequest(this,input,OrderList.class);
		
		showProgressDialog("");
		
		sendJsonRequest(mCancle, new IRequestListener<OrderList>() {

			@Override
			public void onSucceed(BaseRequest baseRequest, OrderList response) {
				
				mCancle = null;
				
				// The whole list is reloaded from page 1 after a runner is removed, and no row is
				// deleted in place.
				reset();
				
				doAction();
				
				dismissDialog();
				
				showToast("取消收藏成功");
			}

			@Override
			public void onFailed(BaseRequest baseRequest, int i, String s) {
				
				showToast(TextUtils.isEmpty(s) ? "网络请求出错" : s);
				
				dismissDialog();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		// Each tab highlights its own label, greys the other two and reloads under the new sort
		// key. Only distance and grade have arrow images to switch.
		if (v == dis_ll) {
			
			//distance-up
			dis.setTextColor(getResources().getColor(R.color.nowtheme));
			//distance-direction-img-checked
			dis_img.setImageDrawable(getResources().getDrawable(R.drawable.flag_check_down));
			flag = "distance";
			
			//grade-down
			grade.setTextColor(getResources().getColor(R.color.flaggray));
			//grade-direction-img-down
			grade_img.setImageDrawable(getResources().getDrawable(R.drawable.flag_normal_down));
			
			//visibly-down
			visibly.setTextColor(getResources().getColor(R.color.flaggray));
			
			// Without the reset the new sort's pages would be appended after rows sorted by the
			// old key.
			reset();
			
			doAction();
		}
		
		else if (v == grade_ll) {
			
			//grade-up
			grade.setTextColor(getResources().getColor(R.color.nowtheme));
			//grade-direction-img-checked
			grade_img.setImageDrawable(getResources().getDrawable(R.drawable.flag_check_down));
			flag = "grade";
			
			//distance-down
			dis.setTextColor(getResources().getColor(R.color.flaggray));
			//distance-direction-img-down
			dis_img.setImageDrawable(getResources().getDrawable(R.drawable.flag_normal_down));
			
			//visibly-down
			visibly.setTextColor(getResources().getColor(R.color.flaggray));
			
			reset();
			
			doAction();
		}
		else if (v == visibly_ll) {
			
			//visibly-up
			flag = "visibly";
			visibly.setTextColor(getResources().getColor(R.color.nowtheme));
						
			//distance-down
			dis.setTextColor(getResources().getColor(R.color.flaggray));
			//distance-direction-img-down
			dis_img.setImageDrawable(getResources().getDrawable(R.drawable.flag_normal_down));
			//grade-down
			grade.setTextColor(getResources().getColor(R.color.flaggray));
			//grade-direction-img-down
			grade_img.setImageDrawable(getResources().getDrawable(R.drawable.flag_normal_down));
			
			reset();
			
			doAction();
		}
		
	}
	
	
	/**
	 * Row types come from the constants DATA, LOADING, EMPTY and RETRY inherited from ListAdapter.
	 * getItem returns one of them by position, and getView compares it by reference.
	 */
	class Adapter extends ListAdapter {
		
		LayoutInflater inflater;
        
        private HashMap<Integer,Boolean> isSelected = new HashMap<Integer, Boolean>();  
        
        /**
         * Called from getCount, so on each count every index up to the list size is set back to
         * false.
         */
        private void initDate(){
        	
        	for(int i=0; i<mOrderList.size();i++) { 
                getIsSelected().put(i,false);  
            } 
        }
        
       public HashMap<Integer, Boolean> getIsSelected() {  
           return isSelected;  
       }  
       
       
		@Override
		public int getCount() {
			
			initDate();
			
			// Examples: no rows and ended gives 1, the empty row. 10 rows and not ended gives 11,
			// the rows plus a footer. 7 rows and ended gives 7, with no footer.
			return mOrderList.size() == 0 && isEnd 
					? 1 : mOrderList.size() + (isEnd ? 0 : 1);
		}

		@Override
		public Object getItem(int position) {
			
			// Past the data rows, the footer is EMPTY only when nothing loaded and paging ended.
			// Otherwise it is LOADING, or RETRY when an error message is pending.
			return position < mOrderList.size() ? DATA 
					: mOrderList.size() == 0 && isEnd 
					? EMPTY
					: TextUtils.isEmpty(mErrorMsg) ? LOADING : RETRY;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Object obj = getItem(position);
			
			View v = null;
			
			if (obj == DATA) {
				NearByRunnerItem item = null;
				// Recycled views are reused only when they are already runner rows; footer views
				// are never reused as data rows.
				if (convertView instanceof NearByRunnerItem) {
					
					item = (NearByRunnerItem) convertView;
				}
				else {
					
					item = (NearByRunnerItem) getLayoutInflater().
							inflate(R.layout.item_runner_layout, parent, false);
				}
				
				v = item;
				
				// The listener is set again on every bind, so a recycled row's callbacks act on
				// the runner now shown in it.
				item.setRunnerActionListener(new NearByRunnerItem.RunnerActonListener() {
					
					@Override
					public void details(Runner r) {
						
						Intent in = LKIntentFactory.geneRunnerDetailsBuilder().setRunner(r).
								build();

						startActivity(in);
					}

					@Override
					public void collect(String paoke_id) {
						
						// In this list the row's collect action removes the runner from the
						// collection.
						cancle(paoke_id);
					}
				});
				
				item.update(mOrderList.get(position),MyCollectActivity.this,tag);
			}
			else if (obj == LOADING) {
				
				// Showing the loading footer is what fetches the next page. Repeat renders are
				// absorbed because getDate cancels any earlier pending request.
				doAction();
				
				v = getLoadingItem(parent,"正在获取...");
			}
			else if (obj == EMPTY) {
				
				String errorMsg = "没有收藏的跑客";
				
				v = getEmptyItem(parent, errorMsg, R.drawable.no_man, "", new IEmptyClick() {

					@Override
					public void onEmptyClick() {
						
						
					}
				});
			}
			else if (obj == RETRY) {
				
				v = getRetryItem(parent,mErrorMsg,new IRetry() {

					@Override
					public void retry() {
						
						// Clearing the message turns the footer back into LOADING, so the refresh
						// renders it and calls doAction for the same page.
						mErrorMsg = null;
						
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			
			return v;
		}

		/**
		 * item是否可点击
		 */
		@Override
		public boolean isEnabled(int position) {
			
			// Footer rows (loading, retry, empty) cannot be clicked as list items.
			return getItem(position) == DATA;
		}
	}
	
}
