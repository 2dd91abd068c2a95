/*
 * Shows the signed-in user's real-name record as read-only. onCreate binds the views and then
 * getData fetches GetRealInfo for the current user id. On success the reply's list is stored in
 * mInfo, upDateUi copies its fields into the image and text items, and the container ll becomes
 * visible. A failure shows only a toast, with a fallback text when the server gives no
 * description.
 */
package com.alsavex.yaoyaoclient.business.my.aboutme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.data.RealInfo;
import com.alsavex.yaoyaoclient.request.GetRealInfo;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;
import com.alsavex.yaoyaoclient.widget.LKNetworkRoundImageView;
import com.alsavex.yaoyaoclient.widget.SimpleTextItem;

public class RealInfoActivity extends LKTitleBarActivity {
	private LKNetworkRoundImageView img;
	/**
	 * Filled by upDateUi from card1, card2 and card3.
	 */
	private LKNetworkImageView v1, v2, v3;

	private SimpleTextItem age, name, jt, hy, zy, sfz, jjllr, jjllrdh;
	private TextView mTextView;
	private CheckBox cb;
	private Button ok;
	private LinearLayout ll;
	/**
	 * Assigned only in the success callback, which then calls upDateUi, the only reader.
	 */
	private RealInfo.RealInfoo mInfo;
	private GetRealInfo mRequset;
	private String headurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("实名认证");
		setContentView(R.layout.activity_realinfo);

		initViews();
		getData();
	}

	private void initViews() {

		img = (LKNetworkRoundImageView) findViewById(R.id.apply_photo1);
		img.setDefaultImageResId(R.drawable.icon_def);

		v1 = (LKNetworkImageView) findViewById(R.id.v11);
		v2 = (LKNetworkImageView) findViewById(R.id.v21);
		v3 = (LKNetworkImageView) findViewById(R.id.v31);

		age = (SimpleTextItem) findViewById(R.id.apply_age1);
		name = (SimpleTextItem) findViewById(R.id.apply_name1);
		jt = (SimpleTextItem) findViewById(R.id.apply_jiaotong1);
		hy = (SimpleTextItem) findViewById(R.id.apply_hangye1);
		zy = (SimpleTextItem) findViewById(R.id.apply_zy1);
		sfz = (SimpleTextItem) findViewById(R.id.apply_sfz1);
		jjllr = (SimpleTextItem) findViewById(R.id.apply_jjllr1);
		jjllrdh = (SimpleTextItem) findViewById(R.id.apply_jjllrdh1);
		mTextView = (TextView) findViewById(R.id.kefu);
		ll = (LinearLayout) findViewById(R.id.dd);

		// Only these four items get the T4 subtitle color; the others keep their layout color.
		age.getSubTitleView()
				.setTextColor(this.getResources().getColor(R.color.T4));
		jt.getSubTitleView()
				.setTextColor(this.getResources().getColor(R.color.T4));
		hy.getSubTitleView()
				.setTextColor(this.getResources().getColor(R.color.T4));
		zy.getSubTitleView()
				.setTextColor(this.getResources().getColor(R.color.T4));

	}

	private void getData() {
		// A request still in flight is cancelled before a new one starts. Both callbacks clear the
		// field.
		if (mRequset != null) {
			mRequset.cancel();
		}
		GetRealInfo.Input input = new GetRealInfo.Input();
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		mRequset = new GetRealInfo(this, input, RealInfo.class);
		showProgressDialog("");
		sendJsonRequest(mRequset, new IRequestListener<RealInfo>() {

			@Override
			public void onSucceed(BaseRequest baseRequest, RealInfo response) {
				mRequset = null;
				// Must be assigned before upDateUi, which reads every field from mInfo.
				mInfo = response.list;
				upDateUi();
				// ll is made visible only here, so a failed load never reveals it.
				ll.setVisibility(View.VISIBLE);
				dismissDialog();

			}

			@Override
			public void onFailed(BaseRequest baseRequest, int errCode,
					String errDesc) {
				mRequset = null;
				showToast(TextUtils.isEmpty(errDesc) ? "网络请求出错" : errDesc);
				dismissDialog();

			}
		});
	}

	private void upDateUi() {
		img.setUrl(mInfo.photo);
		v1.setUrl(mInfo.card1);
		v2.setUrl(mInfo.card2);
		v3.setUrl(mInfo.card3);
		age.setSubTitle(mInfo.age);

		name.setSubTitle(mInfo.name);
		jt.setSubTitle(mInfo.transport);
		hy.setSubTitle(mInfo.trade);
		zy.setSubTitle(mInfo.job);
		sfz.setSubTitle(mInfo.identity_card_id);
		jjllr.setSubTitle(mInfo.linkman);
		jjllrdh.setSubTitle(mInfo.linkman_mobile);
		// The customer service contact from the record is appended to a fixed prompt about
		// changing the details.
		mTextView.setText("如果要修改相关信息请联系客服：" + mInfo.kefu);
	}

}
