/*
 * Builds and submits an errand order: the user fills in pick-up and delivery addresses, a time, a
 * fee, a description, optional images and optional runners. On create the activity sends a
 * non-logged-in user to login, reads its starting data from the intent, and either fills the form
 * from an earlier task (when a task id is given) or sets it up from the type flag or the quick
 * config. getHopeDate fetches TimeData, which drives the time and fee pickers and may open the
 * service description dialog. Submitting runs in order: checkValid, the image upload loop
 * (reqUpPhoto and onSucceed), a location lookup (doAction), then addAddress, which sends
 * AddTaskRequest and on success finishes and sends local broadcasts.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvonia.common.Log;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.BaseImagePickCropActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.common.WidgetFactory;
import com.alsavex.yaoyaoclient.data.AddressInfo;
import com.alsavex.yaoyaoclient.data.ImageData;
import com.alsavex.yaoyaoclient.data.ImageUrl;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.MyCost;
import com.alsavex.yaoyaoclient.data.OneMore;
import com.alsavex.yaoyaoclient.data.TimeData;
import com.alsavex.yaoyaoclient.intent.HelpToDoBuilder;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.AddTaskRequest;
import com.alsavex.yaoyaoclient.request.GetCostRequest;
import com.alsavex.yaoyaoclient.request.GetHopeDateRequest;
import com.alsavex.yaoyaoclient.request.OneMoreOrderRequest;
import com.alsavex.yaoyaoclient.request.PostTaskPic;
import com.alsavex.yaoyaoclient.widget.H5_dialog;
import com.alsavex.yaoyaoclient.widget.HorizonImageView;
import com.alsavex.yaoyaoclient.widget.SimpleImageItem;
import com.alsavex.yaoyaoclient.widget.coverflow.FancyCoverUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener and as the listener for image uploads, so the Object-typed
 * onSucceed and onFailed below are reached only by requests sent with this as listener.
 */
public class HelpToDoActivity extends BaseImagePickCropActivity implements HorizonImageView.IAddBtnListener, View.OnClickListener, IRequestListener<Object> {

	private SimpleImageItem qu;
	private SimpleImageItem song;
	private SimpleImageItem time;
	private SimpleImageItem money;
	private Button commit;
	private HorizonImageView imageView;
	private EditText desc;
	private AddTaskRequest mAddRequest;
	private AddressInfo songAddressInfo;
	private TextView title;
	private String flag;
	private GetCostRequest cost;
	private AddressInfo quAddressInfo;
	private SimpleImageItem lf;
	private GetHopeDateRequest mHope;
	private TimeData mData;
	private ScrollView mScrollView;
	public static final int QU_CODE = 1;
	public static final int SONG_CODE = 2;
	public static final int CHOOSE_RUNNER = 3;
	private SimpleImageItem sb;
	/**
	 * Holds runner ids, each followed by a comma (for example "7,9,"); the trailing comma is cut
	 * off where the value is used.
	 */
	private StringBuilder ids = new StringBuilder(); 
	private String idAndName;
	/**
	 * Runner names in the same comma-terminated form as ids, shown in the runner row.
	 */
	private StringBuilder names = new StringBuilder();
	private LinearLayout help_content;
	private IndexInfo.Quick mQuick;
	private String activity_id;
	private LinearLayout ll_lf;
	private MyCost myCost;
	private PostTaskPic reqUploadPic;
	private ImageData imageUrl;
	/**
	 * The three lists back the upload loop: listImgPath is the queue still to process, listImgUrl
	 * collects remote URLs for the order, and a non-empty listFailPath makes the loop stop with a
	 * toast instead of submitting.
	 */
	private ArrayList<String> listFailPath = new ArrayList<String>();
	private ArrayList<String> listImgPath = new ArrayList<String>();
	private ArrayList<String> listImgUrl = new ArrayList<String>();
	/**
	 * Static, so one value is shared by every instance; set to 1 on each submit and incremented
	 * after each uploaded image.
	 */
	private static int uploadIndex;
	private OneMoreOrderRequest mInfo;
	private String task_id;
	private OneMore mOneMore;
	/**
	 * Starts true and turns false once the quick id is found in the stored id list, which keeps
	 * the service description dialog from opening.
	 */
	private Boolean isShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!LKHelper.isLogin()) {
			Intent in = LKIntentFactory.genetLoginBuilder().build();
			startActivity(in);
			finish();
		}
		setContentView(R.layout.activity_helptodo);
		// Quick config, type flag, activity id and task id all come from the starting intent;
		// initViews and getHopeDate depend on these fields, so they must be set before either
		// runs.
		HelpToDoBuilder builder = new HelpToDoBuilder(getIntent());
		mQuick = builder.getQuick();
		flag = builder.getType();
		activity_id = builder.getActivityId();
		task_id = builder.getTaskId();
		initViews();
		getHopeDate();
	}

	private void initViews() {
		title = (TextView) getTitleBar().getCustomContentView().findViewById(R.id.title_bar_title);
		qu = (SimpleImageItem) findViewById(R.id.help_qu);
		song = (SimpleImageItem) findViewById(R.id.help_song);
		time = (SimpleImageItem) findViewById(R.id.help_time);
		money = (SimpleImageItem) findViewById(R.id.help_money);
		lf = (SimpleImageItem) findViewById(R.id.help_lufei);
		sb = (SimpleImageItem) findViewById(R.id.help_sb);
		ll_lf = (LinearLayout) findViewById(R.id.ll_lf);
		mScrollView = (ScrollView) findViewById(R.id.sl);
		commit = (Button) findViewById(R.id.apply_ok);
		commit.setOnClickListener(this);
		qu.setOnClickListener(this);
		song.setOnClickListener(this);
		time.setOnClickListener(this);
		money.setOnClickListener(this);
		qu.setOnClickListener(this);
		sb.setOnClickListener(this);
		help_content = (LinearLayout) findViewById(R.id.help_content);
		desc = (EditText) findViewById(R.id.name);
		time.setSubTitle("尽快");
		sb.setSubTitle("不指定");
		lf.setSubTitle("请选择送货地址");
		imageView = (HorizonImageView) findViewById(R.id.cont_image);
		imageView.setAddListner(this);
		// A non-empty task id means a repeat of an earlier order: the form is filled from the
		// server, and flag and activity_id are replaced by that task's values.
		if(!TextUtils.isEmpty(task_id)) {
			getOneMoreInfo();
		} else {
			if(mQuick == null) {
				setDesc(flag);
			} else {
				setTitle(mQuick.app_name);
				desc.setHint(mQuick.config.title);
				if(TextUtils.isEmpty(mQuick.config.quhuo)) {
					qu.setVisibility(View.GONE);
				} else {
					qu.setVisibility(View.VISIBLE);
					qu.setTitle(TextUtils.isEmpty(mQuick.config.quhuo) ? "取货地址" : mQuick.config.quhuo);
					ll_lf.setVisibility(View.VISIBLE);
				}
				song.setVisibility(View.VISIBLE);
				song.setTitle(TextUtils.isEmpty(mQuick.config.songhuo) ? "送货地址" : mQuick.config.songhuo);
			}
			// The service description button appears only for quick tasks whose flag is not "1",
			// "3" or "4".
			if(!"1".equals(flag) && !"3".equals(flag) && !"4".equals(flag) && mQuick != null) {
				getTitleBar().addRightViewItem(WidgetFactory.createMyTitleText(this, "服务说明"), null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showH5(true);
					}
				});
			}
		}
		
		// Ensures a stored id list exists, so later lookups in showH5 and getHopeDate find a list
		// to read or extend.
		List<String> list = LKHelper.getIdsManager().getIdsList();
		if(list == null){
			LKHelper.getIdsManager().updateIdsObj(new ArrayList<String>());		
		}
	}

	// Shows the service description; once confirmed, the quick id is remembered so it is not shown again
	private void showH5(Boolean isShow) {
		if(isShow) {
			final H5_dialog mDialog = new H5_dialog(this, LKHelper.domainManager().getH5Host() + "tags&act=tag_service&id=" + mQuick.id);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setH5DialogListener(new H5_dialog.MyH5DialogListener() {
				
				@Override
				public void ensure(String money) {
					Boolean isSave = true;
					List<String> list = LKHelper.getIdsManager().getIdsList();
					if(list == null) {
						mDialog.dismiss();
						mDialog.cancel();
					} else {
					if(list.size() != 0) {
						for(int i=0; i<list.size(); i++){
							if(mQuick.id.equals(list.get(i))) {
								isSave = false;
								break;
							}
						}
						if(isSave){
							list.add(mQuick.id);
							LKHelper.getIdsManager().updateIdsObj(list);
						}
					} else {
						list.add(mQuick.id);
						LKHelper.getIdsManager().updateIdsObj(list);	
					}
					mDialog.dismiss();
					mDialog.cancel();
				 }
				}
			});
			mDialog.show();
		} 
	}

	/**
	 * Cancels a pending load before starting a new one. On success it fills the form and fetches
	 * TimeData again for the loaded task type; on failure the activity finishes.
	 */
	private void getOneMoreInfo() {
		if(mInfo != null){
			mInfo.cancel();
		}
		OneMoreOrderRequest.Input input = new OneMoreOrderRequest.Input();
		input.task_id = task_id;
    input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
    mInfo = new OneMoreOrderRequest(this, input, OneMore.class);
    showProgressDialog("");
    sendJsonRequest(mInfo, new IRequestListener<OneMore>() {

			@Override
			public void onSucceed(BaseRequest request, OneMore data) {
				mInfo = null;
				mOneMore = data;
				upDateOneMoreUi(mOneMore);
				// getHopeDate was already called from onCreate; calling it again cancels that
				// request if still pending and uses the loaded task_type as the id.
				getHopeDate();
        dismissDialog();
			}

			@Override
			public void onFailed(BaseRequest request, int errCode, String errMsg) {
				mInfo = null;
				showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
				HelpToDoActivity.this.finish();
        dismissDialog();
			}
		});
	}

	/**
	 * Builds both AddressInfo objects from the stored task, so submit can reuse the earlier
	 * address ids without new picks. The fee row is cleared, so checkValid blocks submit until a
	 * fee is chosen again.
	 */
	private void upDateOneMoreUi(OneMore mOneMore) {
		setTitle(mOneMore.list.task.task_type_text);
		desc.setText(mOneMore.list.task.task_name);
		flag = mOneMore.list.task.task_type;
		activity_id = mOneMore.list.task.activity_id;
		if(TextUtils.isEmpty(mOneMore.list.task.address_fetch)) {
			qu.setVisibility(View.GONE);
		} else {
			qu.setVisibility(View.VISIBLE);
			qu.setTitle(TextUtils.isEmpty(mOneMore.list.config.quhuo) ? "取货地址" : mOneMore.list.config.quhuo);
			qu.setSubTitle(TextUtils.isEmpty(mOneMore.list.task.address_fetch) ? "取货地址" : mOneMore.list.task.address_fetch);
		}
		song.setTitle(TextUtils.isEmpty(mOneMore.list.config.songhuo) ? "送货地址" : mOneMore.list.config.songhuo);
		song.setVisibility(View.VISIBLE);
		song.setSubTitle(mOneMore.list.task.address);
		money.setSubTitle("");
		songAddressInfo = new AddressInfo(mOneMore.list.task.song_id, mOneMore.list.task.name, mOneMore.list.task.address, mOneMore.list.task.mobile);
		quAddressInfo = new AddressInfo(mOneMore.list.task.qu_id, mOneMore.list.task.name_fetch, mOneMore.list.task.address_fetch, mOneMore.list.task.mobile_fetch);
		if(!"1".equals(flag) && !"3".equals(flag) && !"4".equals(flag) && mQuick != null) {
			getTitleBar().addRightViewItem(WidgetFactory.createMyTitleText(this, "服务说明"), null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					showH5(true);
				}
			});
		}
	}

	/**
	 * Flag "1" hides the pick-up row, "3" shows the fee row, and "4" hides pick-up and renames the
	 * delivery row; any other value is written into the description as text, with the pick-up row
	 * hidden.
	 */
	private void setDesc(String flag) {
		if("1".equals(flag)) {
			desc.setHint("描述一下您想买的东西，什么包装？多少价位？");
			qu.setVisibility(View.GONE);
			setTitle("代买");
		} else if("3".equals(flag)) {
			desc.setHint("描述一下您想送的东西，什么尺寸？多重？");
			setTitle("代送");
			ll_lf.setVisibility(View.VISIBLE);
		} else if("4".equals(flag)) {
			desc.setHint("想要帮忙办什么事？您随便填吧^_^");
			setTitle("代办事");
			qu.setVisibility(View.GONE);
			song.setTitle("办事地址");
		} else {
			desc.setText(flag);
			setTitle("活动");
			qu.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order and only the first failure is shown as a toast. A pick-up address is
	 * required only for flags "2" and "3"; delivery, time, fee and description are always
	 * required.
	 */
	private boolean checkValid() {
		boolean isValid = false;
		if(TextUtils.isEmpty(qu.getSubTitleText().toString().trim()) && "2".equals(flag)) {
			 showToast("地址不能为空");
		} else if(TextUtils.isEmpty(qu.getSubTitleText().toString().trim()) && "3".equals(flag)) {
			 showToast("地址不能为空");
		} else if(TextUtils.isEmpty(song.getSubTitleText().toString().trim())) {
			showToast("地址不能为空");
		} else if(TextUtils.isEmpty(time.getSubTitleText().toString().trim())) {
			showToast("期望完成时间不能为空");
		} else if(TextUtils.isEmpty(money.getSubTitleText().toString().trim())) {
			showToast("服务费不能为空");
		} else if(TextUtils.isEmpty(desc.getText().toString().trim())) {
			showToast("描述不能为空");	
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Builds the fee choices. Without TimeData it lists 5 to 200, 196 entries. Otherwise it counts
	 * steps from min to max: min 5, max 20, step 5 gives (20-5)/5 = 3, so i runs 0..3 and yields
	 * 5, 10, 15, 20. A max that min plus whole steps cannot reach is left out.
	 */
	public List<String> getTIPS() {
		StringBuilder sb = new StringBuilder();
		List<String> tempList = new ArrayList<String>();
		if(mData == null || mData.money == null) {
			for(int i=5; i<=200; i++) {
				sb.delete(0, sb.length());
				tempList.add(sb.append(i).toString());
			}
		} else {
			for(int i=0 ; i<= (Integer.valueOf(mData.money.max) - Integer.valueOf(mData.money 
					.min)) / Integer.valueOf(mData.money.step); i++) {
				tempList.add(i * Integer.valueOf(mData.money.step) + Integer.valueOf(mData.money 
						.min) + "");
			}
		}
		return tempList;
	}

	@Override
	protected void onImagePrepared(String path) {
		imageView.addImage(path);
	}

	@Override
	public void onAddClicked() {
		pickAndCropImage(1);
	}

	@Override
	public void onClick(View v) {
		if(v == money) {
			FancyCoverUtil facyCoverUtil = new FancyCoverUtil();
			facyCoverUtil.showDialog(getWindow(), this, mScrollView, getTIPS(), money.getSubTitle());
		} else if(v == time){
			FancyCoverUtil facyCoverUtil = new FancyCoverUtil();
			facyCoverUtil.showTimeDialog(getWindow(), this, mScrollView, time.getSubTitle(), mData);
		} else if(v == qu) {
			Intent in = LKIntentFactory.geneManageAddressBuilder().setType("qu").build();
			startActivityForResult(in, QU_CODE);
		} else if(v == song) {
			Intent in = 
			LKIntentFactory.geneManageAddressBuilder().setType(song.getTitleText())
			.build(); 
			startActivityForResult(in, SONG_CODE);
		} else if(v == commit) {
			// Resets the upload state before each submit, so images already uploaded by an earlier
			// attempt are uploaded again from the current paths.
			uploadIndex = 1;
        listImgPath = new ArrayList<String>(imageView.getPaths());
        listFailPath.clear();
        listImgUrl.clear();
        reqUpPhoto();
		} else if(v == sb) {
			// Passes the current ids so the runner picker can preselect them; the answer comes
			// back in onActivityResult under CHOOSE_RUNNER.
			Intent in = LKIntentFactory.geneChooseRunnerBuilder().setIds(ids.toString()).build(); 
			startActivityForResult(in, CHOOSE_RUNNER);
		}
	}

	/**
	 * The order needs coordinates, so submit waits for a location; a location without a province
	 * only shows a toast and sends nothing.
	 */
	private void doAction() {
		LKHelper.locationManager().requestLocation(new LocationManager.ILocationListener() {
            @Override
            public void receiveLocation(Location loc) {
                if (loc.province != null) {
					addAddress(loc);
                } else {
                    showToast("定位服务异常，请稍后再试");
                }
            }
        });
	}

	private void addAddress(Location loc) {
		// The button is enabled again in the request callbacks, which blocks a second submit while
		// one is in flight, or at once when the form is no longer valid and nothing is sent.
		commit.setEnabled(false);
		if (mAddRequest != null){
			mAddRequest.cancel();
		}
		AddTaskRequest.Input input = new AddTaskRequest.Input();
		if(checkValid()) {	
			input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
			input.title = desc.getText().toString();
			// task_type is the quick id when a quick config exists and the flag otherwise; a
			// non-empty activity_id below overrides both with "5".
			if(mQuick == null && TextUtils.isEmpty(task_id)) {
				input.task_type = flag;
			} else if(mQuick == null && !TextUtils.isEmpty(task_id)){
				input.task_type = flag;
			} else if(mQuick != null) {
				input.task_type = mQuick.id;
			}
			if(songAddressInfo != null) {	
				input.song_id = songAddressInfo.addr_id;
				input.mobile = songAddressInfo.phone_mob;	
				input.mobile_fetch = "";
			} else {
				input.song_id = "";	
				input.mobile = "";	
				input.mobile_fetch = "";	
			}
			if(quAddressInfo != null) {
				input.qu_id = quAddressInfo.addr_id;
			} else {
				input.qu_id = "";	
			}
			input.address = song.getSubTitleText();
			// The default time text is sent as "0"; any other chosen time is sent as shown.
			input.valid_time = time.getSubTitleText().equals("尽快") ? "0" : time.getSubTitleText();
			input.address_fetch = qu.getSubTitleText();
			input.tip = money.getSubTitleText();
			input.map_lat = loc.latitude + ""; // 纬度
			input.map_lng = loc.longitude + ""; //	经度
			input.city_id = LKHelper.getCityIdManager().getCity().city_id;
			// Cuts the trailing comma from ids: "7,9," becomes "7,9".
			if(!TextUtils.isEmpty(ids)) {
				input.push_paokes = ids.toString().substring(0, ids.toString().length() - 1);
			} else {
				input.push_paokes = "";
			}
			if(TextUtils.isEmpty(activity_id)) {
				input.activity_id = "";
			} else {
				input.activity_id = activity_id;
				input.task_type = "5";
			}
			
			if(listImgUrl != null && listImgUrl.size() != 0) {
				input.img = getImgs(listImgUrl);
			} else {
				input.img = "";
			}
			// cost is set only after getCost has succeeded, that is, after both addresses were
			// picked in this session.
			if(myCost != null) {
				input.cost = myCost.cost;
			} 
			
			mAddRequest = new AddTaskRequest(this, input, ImageUrl.class);
			showProgressDialog("");
			sendJsonRequest(mAddRequest, new IRequestListener<ImageUrl>() {

				@Override
				public void onSucceed(BaseRequest request, ImageUrl data) {
					mAddRequest = null;
					showToast("添加成功");
					commit.setEnabled(true);
      		dismissDialog();
					// The activity finishes before the broadcasts are sent; close_sent goes out
					// only for repeat orders, when mOneMore is set.
					finish();
					LocalBroadcastManager.getInstance(HelpToDoActivity.this.getApplicationContext()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.GET_IT"));
					if(mOneMore != null) {
					   LocalBroadcastManager.getInstance(HelpToDoActivity.this.getApplicationContext()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.close_sent"));
					}
					LocalBroadcastManager.getInstance(HelpToDoActivity.this.getApplicationContext()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.send"));
				}

				@Override
				public void onFailed(BaseRequest request, int errCode, String errMsg) {
					mAddRequest = null;
					commit.setEnabled(true);
					showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
          dismissDialog();
				}
			}); 
		} else {
			commit.setEnabled(true);
		}
	}

	/**
	 * Joins entries with commas and drops the last one: [a, b] gives "a,b". The caller passes only
	 * non-empty lists; an empty list would make the substring end -1.
	 */
	private String getImgs(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<list.size(); i++) {
			sb.append(list.get(i) + ",");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}

	@Override
	protected void getOther(String path) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Extras are read only when the result code matches (11, 22 or 33 for the three requests),
		// so other results leave the fields as they are.
		if(requestCode == QU_CODE) {
			if(11 == resultCode) {
				quAddressInfo = (AddressInfo) data.getExtras().getSerializable("quaddress");
				qu.setSubTitle(quAddressInfo.address);
				// The fee is requested only once both addresses are known, whichever was picked
				// last.
				if(songAddressInfo != null && quAddressInfo != null) {
					getCost();
				}
			}
		} else if(requestCode == SONG_CODE){
			if(22 == resultCode) {
				songAddressInfo = (AddressInfo) data.getExtras().getSerializable("songaddress");
				song.setSubTitle(songAddressInfo.address);
				if(songAddressInfo != null && quAddressInfo != null) {
					getCost();
				}
			}
		} else if(requestCode == CHOOSE_RUNNER) {
			if(33 == resultCode) {
				idAndName = data.getExtras().getString("ids");
				getIdsAndNames();
				// An empty answer clears ids, so no runners are sent, and the row shows the
				// unassigned text.
				if(!TextUtils.isEmpty(idAndName)) {
					sb.setSubTitle(names.toString().substring(0, names.toString().length() - 1));
				} else {
					sb.setSubTitle("未指定");
				}
			}
		}
	}

	/**
	 * Cancels a pending fee request before sending a new one. On success the fee row shows the
	 * cost and distance and the result is kept for submit; on failure the activity finishes.
	 */
	private void getCost() {
		if(cost != null) {
			cost.cancel();
		}
		GetCostRequest.Input input = new GetCostRequest.Input();
		input.addr_id = songAddressInfo.addr_id;
		input.qu_id = quAddressInfo.addr_id;
		cost = new GetCostRequest(this, input, MyCost.class);
		showProgressDialog("");
		sendJsonRequest(cost, new IRequestListener<MyCost>() {

			@Override
			public void onSucceed(BaseRequest request, MyCost data) {
				cost = null;
				if(data != null) {
					lf.setSubTitle("￥" + data.cost + "(" + data.distance + "km" + ")");
					myCost = data;
					dismissDialog();
				}
			}

			@Override
			public void onFailed(BaseRequest request, int errCode, String errMsg) {
				cost = null;
				showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
				finish();
				dismissDialog();
			}
		});
	}
	
	// idAndName alternates id and name: "id1,name1,id2,name2,..."
	private void getIdsAndNames() {
		if(TextUtils.isEmpty(idAndName)) {
			ids = new StringBuilder();
		} else {
			ids = new StringBuilder();
			names = new StringBuilder();
			String[] arr = idAndName.split(",");
			for(int i=0; i<arr.length; i++){
				String string = arr[i]; 
				if(i % 2 == 1){
					names.append(string + ",");
				} else {
					ids.append(string + ",");
				}
			}
		}
	}
	
	/**
	 * Runs the upload loop one image at a time. Example: paths [remote, local a, local b]: the
	 * remote path goes straight to listImgUrl and a is uploaded; onSucceed adds a's URL and calls
	 * here again for b; after b the queue is empty and doAction submits.
	 */
	private void reqUpPhoto() {
		if (checkValid()) {	
			String path = null;
      // already uploaded (remote) paths are taken over directly, the first local one is uploaded
      while (listImgPath.size() > 0) {
        path = listImgPath.remove(0);
        if (path.startsWith("http://") || path.startsWith("https://")) {
          listImgUrl.add(path);
          path = null;
        } else {
          break;
        }
      }
			// With no local path left there is nothing to upload, so the loop either stops on
			// recorded failures or goes on to submit.
			if (TextUtils.isEmpty(path)) {
				if (listFailPath.size() > 0) {
          showFiledDialog();
          return;
        }
        doAction();
        return;
      }
			PostTaskPic.Input input = PostTaskPic.getRawInput();
			input.file = path;
			reqUploadPic = new PostTaskPic(getApplication(), input, ImageData.class);
			// The reply goes to this activity's onSucceed or onFailed, which carry the loop on.
			sendUploadRequest(reqUploadPic, this);
		} 
	}
	
	private void showFiledDialog() {
		showToast("部分图片上传失败！");
	}
	
	/**
	 * Only the pending upload is handled here. A non-empty URL is collected, then the loop either
	 * uploads the next queued path, stops on recorded failures, or submits.
	 */
	@Override
	public void onSucceed(BaseRequest request, Object data) {
		if (request == reqUploadPic) {
			reqUploadPic = null;
			imageUrl = (ImageData) data;
			String url = imageUrl.result.url;
			if (TextUtils.isEmpty(url)){
				Log.e("上传商户图成功，返回的图片URL为空");
			} else {
				listImgUrl.add(url);
				if (listImgPath.size() > 0) {
					++uploadIndex;
					reqUpPhoto();
				} else if (listFailPath.size() > 0){
          showFiledDialog();
        } else {
					doAction();
				}
			}
		}
	}

	/**
	 * A failed upload ends the loop without submitting; the user has to press commit again, which
	 * restarts from the full path list.
	 */
	@Override
	public void onFailed(BaseRequest request, int errCode, String errMsg) {
		reqUploadPic = null;
		dismissDialog();
		showToast(errMsg);
	}
	
	/**
	 * The id sent depends on the starting data: the quick id for a new quick task, the earlier
	 * task_type for a repeat order, otherwise the flag.
	 */
	private void getHopeDate() {
		if(mHope != null) {
			mHope.cancel();
		}
		GetHopeDateRequest.Input input = new GetHopeDateRequest.Input();
		if(mQuick != null && mOneMore == null) {
			input.id = mQuick.id;
		} else if(mOneMore != null) {
			input.id = mOneMore.list.task.task_type;
		} else {
			input.id = flag; 
		}
		mHope = new GetHopeDateRequest(this, input, TimeData.class);
		showProgressDialog("");
		sendJsonRequest(mHope, new IRequestListener<TimeData>(){
			
			@Override
			public void onSucceed(BaseRequest request, TimeData data) {
				mHope = null;
				if(data != null) {
					mData = data;
					help_content.setVisibility(View.VISIBLE);
					// For quick tasks the dialog opens unless the quick id is already in the
					// stored list; a null list closes the progress dialog and skips it.
					if(mQuick != null){
						List<String> list = LKHelper.getIdsManager().getIdsList();
						if(list == null){
							dismissDialog();
							return;
						} 
						if(list.size() != 0) {
							for(int i=0; i<list.size(); i++){
								String s = list.get(i);
								if(mQuick.id.equals(s)) {
									isShow = false;
									break;
								}
							}
							showH5(isShow);
						} else {
							showH5(isShow);
						}
					}
				}
				dismissDialog();
			}

			@Override
			public void onFailed(BaseRequest request, int errCode, String errMsg) {
				mHope = null;
				showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
				// TimeData drives the time and fee pickers, so a failed fetch closes the activity
				// rather than leaving the form without it.
				finish();
				dismissDialog();
			}
		});
	}
}
