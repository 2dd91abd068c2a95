/*
 * Presents a form for a consignee's name, phone, typed address detail, a picked place and a
 * default flag, then creates a new address or updates an existing one on the server. onCreate
 * reads a type and an AddressInfo from the launching intent, and a type of "edit" selects the
 * update path. On commit, getParam copies the form into fields, and addAddress or editAddress
 * validates, builds the request and sends it. On success the screen finishes and broadcasts
 * "com.alsavex.yaoyaoclient.add_change". The place row opens LocationAndPoiSearchActivity, whose
 * result supplies the displayed place and the coordinates.
 */
package com.alsavex.yaoyaoclient.business.my.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.alsavex.yaoyaoclient.data.Addr_id;
import com.alsavex.yaoyaoclient.data.AddressInfo;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.intent.EditAddressBuilder;
import com.alsavex.yaoyaoclient.request.AddAddressRequest;
import com.alsavex.yaoyaoclient.request.EditRequest;

public class EditOrNewAddressActivity extends LKTitleBarActivity implements
		View.OnClickListener {
	private EditText name;
	private EditText address;
	private EditText tel;
	private Button commit;
	private AddAddressRequest mAddRequest;
	private String mName;
	private String mTel;
	private String mAdd;
	/**
	 * Holds "1" when the default checkbox is ticked and "0" otherwise, as set by getParam.
	 */
	private String isDefault;
	private CheckBox mCB;
	private RelativeLayout mRL;
	/**
	 * Request type from the intent; only the exact string "edit" selects editing.
	 */
	private String flag;
	private EditRequest mEdit;
	private AddressInfo mInfo;
	/**
	 * Server id of the address being edited, copied from mInfo in initViews and sent only by
	 * editAddress.
	 */
	private String mAddId;
    private SuggestionResult.SuggestionInfo mSuggestionInfo;
    private PoiInfo mPoiInfo;
    private RelativeLayout address_view;
    private TextView address_detail_tv;



    /**
     * Reads mName, mTel, mAdd and isDefault, so getParam must run first, as onClick ensures. Any
     * request still pending is cancelled before a new one is built, and nothing is sent when
     * checkValid fails.
     */
    private void addAddress() {
		if (mAddRequest != null) {
			mAddRequest.cancel();
		}
		AddAddressRequest.Input input = new AddAddressRequest.Input();

		if (checkValid()) {
			input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
			input.consignee = mName;
			input.phone_mob = mTel;
            // address_new is the picked place text as shown, address_detail is the trimmed typed
            // text, and address is their concatenation from getParam.
            input.address_new = address_detail_tv.getText().toString();
            input.address_detail = address.getText().toString().trim();
            input.address = mAdd;
			input.is_default = isDefault;
            // At most one of mSuggestionInfo and mPoiInfo is set, because onActivityResult clears the
            // other. If neither is set, lat and lng stay unset for a new address.
            if (mSuggestionInfo==null&&mPoiInfo!=null){
                // Concatenating with "" turns the double coordinate into its decimal string form.
                input.lat = "" + mPoiInfo.location.latitude;
                input.lng = ""+mPoiInfo.location.longitude;
            }
            if (mSuggestionInfo!=null&&mPoiInfo==null){
                input.lat = ""+mSuggestionInfo.pt.latitude;
                input.lng = ""+mSuggestionInfo.pt.longitude;
            }
			mAddRequest = new AddAddressRequest(this, input, Addr_id.class);
			showProgressDialog("");
			sendJsonRequest(mAddRequest, new IRequestListener<Addr_id>() {
				@Override
				public void onSucceed(BaseRequest baseRequest,
						Addr_id response) {
					// Clearing the reference means the next submit does not cancel a request that
					// has already finished.
					mAddRequest = null;
					showToast("添加成功");
					dismissDialog();
					finish();
					// sendBroadcastSync runs the registered receivers before this callback
					// returns.
					LocalBroadcastManager.getInstance(EditOrNewAddressActivity.this)
							.sendBroadcastSync(new Intent("com.alsavex.yaoyaoclient.add_change"));
				}

				@Override
				public void onFailed(BaseRequest baseRequest, int errCode,
						String errMsg) {
					mAddRequest = null;
					showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错"
							: errMsg);
					dismissDialog();
				}
			});
		}
	}

	/**
	 * Mirrors addAddress but also sends addr_id, and it keeps the stored coordinates when no new
	 * place was picked on this screen.
	 */
	private void editAddress() {
		if (mEdit != null) {
			mEdit.cancel();
		}
		EditRequest.Input input = new EditRequest.Input();

		if (checkValid()) {
			input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
			input.consignee = mName;
			input.phone_mob = mTel;
			input.address = mAdd;
            input.address_new = address_detail_tv.getText().toString();
            input.address_detail = address.getText().toString().trim();
			input.is_default = isDefault;
			input.addr_id = mAddId;
            if (mSuggestionInfo==null&&mPoiInfo!=null){
                input.lat = "" + mPoiInfo.location.latitude;
                input.lng = "" + mPoiInfo.location.longitude;
            }
            if (mSuggestionInfo!=null&&mPoiInfo==null){
                input.lat = ""+mSuggestionInfo.pt.latitude;
                input.lng = ""+mSuggestionInfo.pt.longitude;
            }
            // With no new pick, lat and lng come from the AddressInfo passed in, so an edit keeps
            // its location.
            if (mSuggestionInfo==null&&mPoiInfo==null){
                input.lat = mInfo.lat;
                input.lng = mInfo.lng;
            }
			mEdit = new EditRequest(this, input, IndexInfo.class);
			showProgressDialog("");
			sendJsonRequest(mEdit, new IRequestListener<IndexInfo>() {
				@Override
				public void onSucceed(BaseRequest request,
						IndexInfo response) {
					mEdit = null;
					showToast("修改成功");
					dismissDialog();
					finish();
					LocalBroadcastManager.getInstance(EditOrNewAddressActivity.this)
							.sendBroadcastSync(new Intent("com.alsavex.yaoyaoclient.add_change"));
				}

				@Override
				public void onFailed(BaseRequest request, int errCode,
						String errMsg) {
					mEdit = null;
					showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错"
							: errMsg);
					dismissDialog();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editadd);
		EditAddressBuilder mBuilder = new EditAddressBuilder(getIntent());
		flag = mBuilder.getType();
		mInfo = mBuilder.getAddInfo();
		// Any other type, including null, is handled as a new address.
		if ("edit".equals(flag)){
			setTitle("编辑地址");
		}else {
			setTitle("新增地址");
		}
		initViews();
	}

	private void initViews() {
		commit = (Button) findViewById(R.id.edit_commit);
		commit.setOnClickListener(this);
		name = (EditText) findViewById(R.id.edit_name);
		address = (EditText) findViewById(R.id.edit_add);
		tel = (EditText) findViewById(R.id.edit_tel);
		mCB = (CheckBox) findViewById(R.id.edit_checkbox);
		mRL = (RelativeLayout) findViewById(R.id.edit_check);
        address_view = (RelativeLayout) findViewById(R.id.address_detail_view);
        address_detail_tv = (TextView)findViewById(R.id.address_detail_tv);
		mRL.setOnClickListener(this);
        address_view.setOnClickListener(this);
		// Without an AddressInfo the fields stay empty and mAddId stays null.
		if (mInfo != null) {
			mAddId = mInfo.addr_id;
			name.setText(TextUtils.isEmpty(mInfo.consignee) ? "" : mInfo.consignee);
			tel.setText(TextUtils.isEmpty(mInfo.phone_mob) ? "" : mInfo.phone_mob);
			address.setText(TextUtils.isEmpty(mInfo.address_detail) ? "" : mInfo.address_detail);
            address_detail_tv.setText(TextUtils.isEmpty(mInfo.address_new) ? "" : mInfo.address_new);
			// Only a defaults value of exactly "1" ticks the box, and null or any other value
			// leaves it unticked.
			if ("1".equals(mInfo.defaults)) {
				mCB.setChecked(true);
			} else {
				mCB.setChecked(false);
			}
		}
	}

	private void getParam() {
		mName = name.getText().toString().trim();
		mTel = tel.getText().toString().trim();
        // Joined without a separator, so a place of "Park Plaza" and a detail of "Room 5" give
        // "Park PlazaRoom 5". The place text is not trimmed.
        mAdd = address_detail_tv.getText().toString()+address.getText().toString().trim();
		if (mCB.isChecked()) {
			isDefault = "1";
		}else {
			isDefault = "0";
		}
	}

	@Override
	public void onClick(View v) {
		if (v == commit) {
			getParam();
			if ("edit".equals(flag)){
				editAddress();
			}else {
				addAddress();
			}
		} else if (v == mRL) {
			if (mCB.isChecked()) {
				mCB.setChecked(false);
			}else {
				mCB.setChecked(true);
			}
		}else if(v==address_view){
            final Intent intent = new Intent(this, LocationAndPoiSearchActivity.class);
            // Request code 666. onActivityResult branches on resultCode alone.
            startActivityForResult(intent,666);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // only the most recently picked location is kept
        if (11==resultCode){
           // Result code 11 carries a SuggestionInfo under "address", and its key becomes the
           // shown place.
           mSuggestionInfo =data.getParcelableExtra("address");
            mPoiInfo = null;
            address_detail_tv.setText(mSuggestionInfo.key);
        }else  if (22==resultCode){
            // Result code 22 carries a PoiInfo under "address2", and its name is shown. Any other
            // result code leaves the place and coordinates unchanged.
            mPoiInfo =data.getParcelableExtra("address2");
            mSuggestionInfo = null;
            address_detail_tv.setText(mPoiInfo.name);

        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast: name, then tel
     * empty, then tel format via LKUtils.isValidPhone, then typed detail, then picked place. The
     * checks read the views directly rather than the fields filled by getParam.
     */
    private boolean checkValid() {
		if (TextUtils.isEmpty(name.getText().toString().trim())) {
			showToast("姓名不能为空");
			return false;
		} else if (TextUtils.isEmpty(tel.getText().toString().trim())) {
			showToast("电话不能为空或者格式不正确");
			return false;
		} else if (!LKUtils.isValidPhone(tel.getText().toString().trim())) {
			showToast("电话格式不正确");
			return false;
		} else if (TextUtils.isEmpty(address.getText().toString().trim())) {
			showToast("地址不能为空");
			return false;
		}else if (TextUtils.isEmpty(address_detail_tv.getText().toString())) {
            showToast("请填写完整地址信息");
            return false;
        }
		return true;
	}

}
