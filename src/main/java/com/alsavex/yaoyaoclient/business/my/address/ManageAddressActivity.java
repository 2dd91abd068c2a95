/*
 * Shows the signed-in user's saved addresses from the server and acts on them, with the mode
 * string from the launching intent deciding what a row tap does. In "my" mode a tap makes the
 * address the default; in any other mode the tapped address is handed back as the activity result.
 * Outside "my" mode an inline form collects a name, a phone number, a location picked in
 * LocationAndPoiSearchActivity, a typed detail and a default flag, and posts a new address.
 * Adding, deleting and setting a default each send the local "add_change" broadcast on success,
 * and the receiver registered in onCreate reloads the list through getList.
 */
package com.alsavex.yaoyaoclient.business.my.address;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.LKUtils;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.WidgetFactory;
import com.alsavex.yaoyaoclient.data.Addr_id;
import com.alsavex.yaoyaoclient.data.AddressInfo;
import com.alsavex.yaoyaoclient.data.AddressList;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.intent.ManageAddressBuilder;
import com.alsavex.yaoyaoclient.request.AddAddressRequest;
import com.alsavex.yaoyaoclient.request.AddressInfoRequest;
import com.alsavex.yaoyaoclient.request.DeleteAddressRequest;
import com.alsavex.yaoyaoclient.request.SetDefaultRequest;
import com.alsavex.yaoyaoclient.widget.NoticeDialog;

public class ManageAddressActivity extends LKTitleBarActivity implements View.OnClickListener{

	/**
	 * Each request field holds the call of its kind still in flight, or null once a callback has
	 * run; the method that sends it cancels any pending one first, so at most one of each kind is
	 * outstanding.
	 */
	private AddressInfoRequest mRequest;
	private AddAddressRequest mAddRequest;
	private AddressList mAddressList;
	/**
	 * flag is the mode read from ManageAddressBuilder; the code tests it for "my", "qu" and
	 * "song".
	 */
	private String flag,flag1;
	private ListView mList;
	private ListAdapter mAdapter;
	private RelativeLayout nodata,mRL;
	private LinearLayout addview;
	private DeleteAddressRequest mDel;
	private SetDefaultRequest mSet;
	private Button commit;
	private EditText name,address,tel;
	private CheckBox mCB;
	/**
	 * Filled by getParam from the form just before addAddress reads them; isDefault is always "1"
	 * or "0".
	 */
	private String isDefault,mName,mTel,mAdd,mAddId;
	private AddressInfo mInfo;
	
	private RelativeLayout address_view; //添加地址输入框
	private TextView address_detail_tv; //地址详细信息
	/**
	 * Request code passed when the location picker is started from address_view.
	 */
	private static final int UPDATA_CHANGE = 666;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manageraddress);
		ManageAddressBuilder mBuilder = new ManageAddressBuilder(getIntent());
		flag = mBuilder.getType();
		// The raw mode is shown first; initViews then replaces it with a readable title for the
		// three known modes.
		setTitle(flag);
		initViews();
		getList();
		IntentFilter myAddressInfoIntentFilter = new IntentFilter("com.alsavex.yaoyaoclient.add_change");
		// Registered after the first getList, so later reloads come only from "add_change"
		// broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, myAddressInfoIntentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in onCreate, so the local broadcast manager
		// stops delivering to this destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	// 广播接受者，用来接收新窗口传来的广播（动态）
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.alsavex.yaoyaoclient.add_change".equals(intent.getAction())) {
				getList();
			}
		}
	};
	
	private void initViews(){
		nodata = (RelativeLayout) findViewById(R.id.add_nodata_view);
		addview = (LinearLayout) findViewById(R.id.addview);
		commit = (Button) findViewById(R.id.edit_commit);
		commit.setOnClickListener(this);
		name = (EditText) findViewById(R.id.edit_name);
		address = (EditText) findViewById(R.id.edit_add);
		tel = (EditText) findViewById(R.id.edit_tel);
		mCB = (CheckBox) findViewById(R.id.edit_checkbox);
		mRL = (RelativeLayout) findViewById(R.id.edit_check);
		address_view = (RelativeLayout) findViewById(R.id.address_detail_view);
		address_detail_tv = (TextView) findViewById(R.id.address_detail_tv);

		address_view.setOnClickListener(this);
		mRL.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.address_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mAddressList.address directly, because the adapter shows that
				// list in its own order.
				if("my".equals(flag)){
					setDefault(mAddressList.address.get(position).addr_id);
				}else if("qu".equals(flag)){
					Intent in = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("quaddress",mAddressList.address.get(position));
					in.putExtras(bundle);
					setResult(11, in);
					finish();
				}else{
					Intent in = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("songaddress",mAddressList.address.get(position));
					in.putExtras(bundle);
					setResult(22, in);
					finish();
				}
			}
		});
		// In "my" mode adding goes through the title-bar item, which opens the edit screen in
		// "new" mode, so the inline form is hidden; the other modes keep the form.
		if("my".equals(flag)){
			getTitleBar().addRightViewItem(
					WidgetFactory.createMyTitleText(this, "添加"), null,
					new View.OnClickListener() {
						@Override
						public void onClick(View vv) {
							Intent in = LKIntentFactory.geneEditAddressBuilder().setType("new").build();
							startActivity(in);
						}
					});
			addview.setVisibility(View.GONE);
			setTitle("常用地址");
		}else if("qu".equals(flag)){
			setTitle("取货地址");
		}else if("song".equals(flag)){
			setTitle("送货地址");
		}
	}
	
	@SuppressLint("ViewHolder")
	public class ListAdapter extends BaseAdapter{
		
		LayoutInflater inflater;
		
		public ListAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return mAddressList.address.size()!=0 && mAddressList.address != null?mAddressList.address.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mAddressList.address.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder stored as the view tag, so every bind
			// resets the texts, the default badge and both click listeners rather than keeping a
			// recycled row's values.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_address, null);
				viewHolder = new ViewHolder();
				viewHolder.isdefault = (TextView) convertView.findViewById(R.id.item_address_default);
				viewHolder.name = (TextView) convertView.findViewById(R.id.item_address_name);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.item_address_tel);
				viewHolder.address = (TextView) convertView.findViewById(R.id.item_address_add);
				viewHolder.cancle = (Button) convertView.findViewById(R.id.item_address_del);
				viewHolder.edit = (Button) convertView.findViewById(R.id.item_address_edit);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(mAddressList.address.get(position).consignee);
			viewHolder.address.setText(mAddressList.address.get(position).address);
			viewHolder.phone.setText(mAddressList.address.get(position).phone_mob);
			// Only a defaults value of "1" shows the badge; any other value, null included, hides
			// it.
			if("1".equals(mAddressList.address.get(position).defaults)){
				viewHolder.isdefault.setVisibility(View.VISIBLE);
			}else{
				viewHolder.isdefault.setVisibility(View.GONE);
			}
			// Each bind installs new listeners that capture this position, replacing those a
			// recycled view held for another row.
			viewHolder.edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = LKIntentFactory.geneEditAddressBuilder().setType("edit").setAddInfo(mAddressList.address.get(position)).build();
					startActivity(in);
				}
			});
			
			viewHolder.cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting waits for confirmation; ensure sends the delete for this row's
					// addr_id, and the list is refreshed later by the broadcast, not here.
					final NoticeDialog mDialog = new NoticeDialog(ManageAddressActivity.this, "删除该地址？");
					mDialog.setMyNoticeDialogListener(new NoticeDialog.MyNoticeDialogListener() {
						@Override
						public void ensure() {
							delete(mAddressList.address.get(position).addr_id);
							mDialog.cancel();
							mDialog.dismiss();
						}
					});
					mDialog.show();
				}
			});
			
			
			return convertView;
		}
		
		class ViewHolder{
			TextView isdefault,name,phone,address;
			Button cancle,edit;
		}
		
	}
	
	
	private void addAddress(){
		if (mAddRequest != null) {
			mAddRequest.cancel();
		}
		AddAddressRequest.Input input = new AddAddressRequest.Input();
		// When validation fails, checkValid has already shown the reason and no request is sent.
		if(checkValid()){
			input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
			input.consignee = mName;
			// address_new carries the picked location text, address_detail the typed detail, and
			// address the concatenation built in getParam; for example, picking "Central Plaza"
			// and typing "Room 3" sends address "Central PlazaRoom 3".
			input.address_new = address_detail_tv.getText().toString();
			input.address_detail = address.getText().toString().trim();
			input.phone_mob = mTel;
			input.address = mAdd;
			input.is_default = isDefault ;
			
			// After a pick, onActivityResult leaves exactly one of the two sources set, so one of
			// these branches fills lat and lng; with no pick, both are null and the coordinates
			// stay unset.
			if(mSuggestionInfo == null && mPoiInfo != null){
				input.lat = mPoiInfo.location.latitude+"";
				input.lng = mPoiInfo.location.longitude+"";
			}
			if(mSuggestionInfo != null && mPoiInfo == null){
				input.lat = mSuggestionInfo.pt.latitude+"";
				input.lng = mSuggestionInfo.pt.longitude+"";
			}
			
			mAddRequest = new AddAddressRequest(this, input, Addr_id.class);
			showProgressDialog("");
			sendJsonRequest(mAddRequest,
					new IRequestListener<Addr_id>() {
						@Override
						public void onSucceed(BaseRequest baseRequest, Addr_id response) {
							mAddRequest = null;
							showToast("添加成功");
							dismissDialog();
							// sendBroadcastSync runs the receiver, and with it getList, before
							// this callback goes on to finish the activity.
							LocalBroadcastManager.getInstance(ManageAddressActivity.this).sendBroadcastSync(
									new Intent("com.alsavex.yaoyaoclient.add_change"));
							// Mirrors the row tap: "qu" returns code 11, every other mode returns
							// 22, with an AddressInfo built from the new addr_id and the form
							// values.
							if("qu".equals(flag)){
								Intent in = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("quaddress", new AddressInfo(response.addr_id, mName, mAdd, mTel));
								in.putExtras(bundle);
								setResult(11, in);
								finish();
							}else{
								Intent in = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("songaddress", new AddressInfo(response.addr_id, mName, mAdd, mTel));
								in.putExtras(bundle);
								setResult(22, in);
								finish();
							}
							finish();
						}
						@Override
						public void onFailed(BaseRequest baseRequest, int errCode,
								String errMsg) {
							mAddRequest = null;
							showToast(TextUtils.isEmpty(errMsg)?"网络请求出错":errMsg);
							dismissDialog();
						}
					});
		}
	}
	/**
	 * Checks run in order and the first failure shows its own toast: the name, then the phone
	 * (empty, then LKUtils.isValidPhone), then the typed detail field; the picked location is not
	 * checked.
	 */
	private boolean checkValid(){
		boolean result = false;
		if(TextUtils.isEmpty(name.getText().toString().trim())){
			showToast("姓名不能为空");
		}else if(TextUtils.isEmpty(tel.getText().toString().trim())){
			showToast("电话不能为空或者格式不正确");
		}else if(!LKUtils.isValidPhone(tel.getText().toString().trim())){
			showToast("电话格式不正确");
		}else if(TextUtils.isEmpty(address.getText().toString().trim())){
			showToast("地址不能为空");
		}else{
			result = true;
		}
		return result;
	}
	
	
	private void getList(){
		if(mRequest != null){
			mRequest.cancel();
		}
		AddressInfoRequest.Input input = new AddressInfoRequest.Input();
		// The list is fetched for the signed-in user's id from LKHelper's user info manager.
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		mRequest = new AddressInfoRequest(this, input, AddressList.class);
		showProgressDialog("");
		sendJsonRequest(mRequest, new IRequestListener<AddressList>() {
			@Override
			public void onSucceed(BaseRequest baseRequest, AddressList response) {
				mAddressList = response;
				mRequest = null;
				// The empty-state view appears only for an empty list in "my" mode; the other
				// modes keep it hidden because the inline form is there for adding.
				if(mAddressList.address.size()==0 && "my".equals(flag)){
					nodata.setVisibility(View.VISIBLE);
				}else{
					nodata.setVisibility(View.GONE);
				}
				// A new adapter is set on each load; it reads mAddressList directly, so the fresh
				// response is shown at once.
				mAdapter = new ListAdapter(ManageAddressActivity.this);
				mList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				dismissDialog();
			}
			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errMsg) {
				mRequest = null;
				showToast(TextUtils.isEmpty(errMsg)?"网络请求出错":errMsg);
				dismissDialog();
			}
		});
	}
	/**
	 * Deletion does not touch the local list; the "add_change" broadcast on success makes getList
	 * reload it.
	 */
	private void delete(String id){
		if(mDel != null){
			mDel.cancel();
		}
		DeleteAddressRequest.Input input = new DeleteAddressRequest.Input();
		input.addr_id = id;
		mDel = new DeleteAddressRequest(this, input, IndexInfo.class);
		showProgressDialog("");
		sendJsonRequest(mDel, new IRequestListener<IndexInfo>() {
			@Override
			public void onSucceed(BaseRequest baseRequest, IndexInfo response) {
				mDel = null;
				showToast("删除成功");
				dismissDialog();
				LocalBroadcastManager.getInstance(ManageAddressActivity.this).sendBroadcastSync(
						new Intent("com.alsavex.yaoyaoclient.add_change"));
			}
			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errMsg) {
				mDel = null;
				showToast(TextUtils.isEmpty(errMsg)?"网络请求出错":errMsg);
				dismissDialog();
			}
		});
	}
	
	/**
	 * Same flow as delete: the server marks addr_id as default, and the broadcast reload moves the
	 * badge to the new default.
	 */
	private void setDefault(String id){
		if(mSet != null){
			mSet.cancel();
		}
		SetDefaultRequest.Input input = new SetDefaultRequest.Input();
		input.addr_id = id;
		mSet = new SetDefaultRequest(this, input, IndexInfo.class);
		showProgressDialog("");
		sendJsonRequest(mSet, new IRequestListener<IndexInfo>() {
			@Override
			public void onSucceed(BaseRequest baseRequest, IndexInfo response) {
				mSet = null;
				showToast("设置成功");
				dismissDialog();
				LocalBroadcastManager.getInstance(ManageAddressActivity.this).sendBroadcastSync(
						new Intent("com.alsavex.yaoyaoclient.add_change"));
			}
			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errMsg) {
				mSet = null;
				showToast(TextUtils.isEmpty(errMsg)?"网络请求出错":errMsg);
				dismissDialog();
			}
		});
	}
	/**
	 * Must run before addAddress, which reads these fields and not the views.
	 */
	private void getParam(){
		mName = name.getText().toString().trim();
		mTel = tel.getText().toString().trim();
		// 完整地址 = 选中的位置 + 手动填写的详细地址
		mAdd = address_detail_tv.getText().toString()+address.getText().toString().trim();
		// The checkbox state becomes the "1"/"0" string sent as is_default.
		if(mCB.isChecked()){
			isDefault = "1";
		}else{
			isDefault = "0";
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; mRL toggles the checkbox so that its whole row responds
		// to taps.
		if(v == commit){
			getParam();
			addAddress();
		}else if(v == mRL){
			if(mCB.isChecked()){
				mCB.setChecked(false);
			}else{
				mCB.setChecked(true);
			}
		}else if(v == address_view){
			Intent intent = new Intent(this,LocationAndPoiSearchActivity.class);
			startActivityForResult(intent, UPDATA_CHANGE);
		}
		
	}
	
	/**
	 * Exactly one of these two is non-null after a successful pick; addAddress reads coordinates
	 * from whichever is set.
	 */
	private SuggestionResult.SuggestionInfo mSuggestionInfo; //地址有提示
	private PoiInfo mPoiInfo; //地址无提示
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without data leaves the previous selection and its text unchanged.
		if (data == null) {
			return;
		}
		// Result code 11 means a suggestion under "address"; any other code with data is read as a
		// PoiInfo under "address2", and setting one source clears the other.
		if ( 11 == resultCode) {
			//address 有提示的地址
			mSuggestionInfo = data.getParcelableExtra("address");
			mPoiInfo = null;
			address_detail_tv.setText(mSuggestionInfo.key);
		} else {
			//address2 无提示的地址
			mPoiInfo = data.getParcelableExtra("address2");
			mSuggestionInfo = null;
			address_detail_tv.setText(mPoiInfo.name);
		}
	}
}
