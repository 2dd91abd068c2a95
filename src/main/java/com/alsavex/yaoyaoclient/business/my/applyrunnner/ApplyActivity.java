/*
 * Collects a runner application made of text fields, four choice items filled from dialogs, an
 * agreement checkbox and four pictures: one in the round photo view and three in v1-v3. Picking a
 * picture stores its local path in one of four fixed slots of listImgPath. Tapping ok validates
 * the form and then uploads the slots one at a time, with each success in onSucceed starting the
 * next upload and adding the returned URL to listImgUrl. Once all four slots have URLs,
 * applyForRunner validates again and posts the form with them. On success it broadcasts an intent
 * and closes the screen.
 */
package com.alsavex.yaoyaoclient.business.my.applyrunnner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.common.Log;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.BaseImagePickCropActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.ImageData;
import com.alsavex.yaoyaoclient.data.ImageUrl;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.ApplyRunnerRequest;
import com.alsavex.yaoyaoclient.request.ModifyHeadRequest;
import com.alsavex.yaoyaoclient.request.PostTaskPic;
import com.alsavex.yaoyaoclient.widget.LKNetworkRoundImageView;
import com.alsavex.yaoyaoclient.widget.SimpleTextItem;
import com.alsavex.yaoyaoclient.widget.VerticalImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 申请跑客界面
 */

public class ApplyActivity extends BaseImagePickCropActivity implements
		View.OnClickListener ,IRequestListener<Object>{

	private LKNetworkRoundImageView img;// 头像
	private CheckBox cb;// 选中协议
	private SimpleTextItem name, sfz, jjllr,jjllrdh,zy,hy,jt, age;
	private TextView mTextView;

	private boolean ishead = false;
	/**
	 * Slot for the next picked image, set by the tap handler before pickAndCropImage and read by
	 * onImagePrepared. The starting value 5 matches no slot, so a picture that arrives before any
	 * slot is tapped is not stored.
	 */
	private int current = 5;//当前选择的是哪一张图片
	private Button ok;//确定

	private VerticalImageView imageView;
	private ModifyHeadRequest reqUploadLogo;
	private ImageData imageUrl;
	private ImageView v1,v2,v3;
    private String headurl;
	private PostTaskPic reqUploadPic;
	/**
	 * Cleared on each ok tap. If it holds entries when a round reaches its end, showFiledDialog's
	 * toast is shown and the application is not sent.
	 */
	private ArrayList<String> listFailPath = new ArrayList<String>();//上传失败图片地址
	private ArrayList<String> listImgPath = new ArrayList<String>();//图片地址
	/**
	 * URLs are added in upload order, so index i is the URL of listImgPath's entry i. Index 0 is
	 * sent as the photo, and indexes 1-3 are joined into identity_card.
	 */
	private ArrayList<String> listImgUrl = new ArrayList<String>();//图片url
	private Boolean isUp = true;
	private ApplyRunnerRequest mApply;
	private LinearLayout ll;//添加头像的父view
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("申请跑客");
		setContentView(R.layout.activity_apply);
	    headurl = getIntent().getStringExtra("head");
	    // These four seed entries keep set(index, path) for indexes 0-3 within the list size.
	    listImgPath.add(0, "1");
	    listImgPath.add(1, "2");
	    listImgPath.add(2, "3");
	    listImgPath.add(3, "4");
		initViews();

	}

	private void initViews() {
		img = (LKNetworkRoundImageView) findViewById(R.id.apply_photo);
		img.setDefaultImageResId(R.drawable.icon_def);
		v1 = (ImageView) findViewById(R.id.v1);
		v2 = (ImageView) findViewById(R.id.v2);
		v3 = (ImageView) findViewById(R.id.v3);
		age = (SimpleTextItem) findViewById(R.id.apply_age);
		name = (SimpleTextItem) findViewById(R.id.apply_name);
		jt = (SimpleTextItem) findViewById(R.id.apply_jiaotong);
		hy = (SimpleTextItem) findViewById(R.id.apply_hangye);
		zy = (SimpleTextItem) findViewById(R.id.apply_zy);
		sfz = (SimpleTextItem) findViewById(R.id.apply_sfz);

		jjllr = (SimpleTextItem) findViewById(R.id.apply_jjllr);
		jjllrdh = (SimpleTextItem) findViewById(R.id.apply_jjllrdh);
		ok = (Button) findViewById(R.id.apply_ok);
		mTextView = (TextView) findViewById(R.id.apply_textview);
		age.getSubTitleView().setTextColor(getResources().getColor(R.color.T4));
		jt.getSubTitleView().setTextColor(getResources().getColor(R.color.T4));
		hy.getSubTitleView().setTextColor(getResources().getColor(R.color.T4));
		zy.getSubTitleView().setTextColor(getResources().getColor(R.color.T4));
		cb = (CheckBox) findViewById(R.id.checkBox1);
		// The agreement box starts checked, so checkValid's checkbox test passes unless the user
		// unchecks it.
		cb.setChecked(true);
		ll = (LinearLayout) findViewById(R.id.apply_ll);
		// Clearing the subtitle leaves only the hint, so checkValid reports the field as empty
		// until a choice is made in its dialog.
		age.setSubTitle("");
		age.setSubHint("请选择年龄");
		jt.setSubTitle("");
		jt.setSubHint("请选择交通工具");
		hy.setSubTitle("");
		hy.setSubHint("请选择行业");
		zy.setSubTitle("");
		zy.setSubHint("请选择职业");

		ll.setOnClickListener(this);
		zy.setOnClickListener(this);
		hy.setOnClickListener(this);
		age.setOnClickListener(this);
		jt.setOnClickListener(this);
		ok.setOnClickListener(this);
		mTextView.setOnClickListener(this);
		v2.setOnClickListener(this);
		v3.setOnClickListener(this);
		v1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	
		// The agreement text opens the protocol page in a web screen. That address is the H5 host
		// with "app=touch2." replaced by "app=touch.", followed by the protocol path. The photo
		// area and v1-v3 each set their slot index before the picker opens.
		if (v == mTextView) {
			Intent i1 = LKIntentFactory
					.geneWebIntentBuilder()
					.setUrl(
							LKHelper.domainManager().getH5Host().replace("app=touch2.", "app=touch.") + "paokeApply&act=userprotocol")
					.build();
			startActivity(i1);
		} else if (v == age) {
			showAgeDialog();
		} else if (v == jt) {
			showTransportDialog();
		} else if (v == zy) {
			showJobDialog();
		} else if (v == hy) {
			showWorkDialog();
		}else if (v == ll) {
			current = 0;
			pickAndCropImage(1);
		}else if (v == v1) {
			current = 1;
			pickAndCropImage(1);
		}else if (v == ok) {
			// Starts a new upload round from the four slots: an upload still running from an earlier
			// round is let go, and the URLs of that round are dropped. After that, onSucceed
			// continues the chain one image at a time.
			if (reqUploadPic != null) {
				reqUploadPic.cancel();
			}
			listFailPath.clear();
			listImgUrl.clear();
			reqUpPhoto();
		}else if (v == v2) {
			current = 2;
			pickAndCropImage(1);
		}else if (v == v3) {
			current = 3;
			pickAndCropImage(1);
		}
	}

	private void showAgeDialog() {
		final String[] mItems = { "00后", "90后", "80后", "70后", "60后" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's index in mItems, so the label text itself becomes the
				// subtitle that applyForRunner sends.
				age.setSubTitle(mItems[which]);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
    //校验数据
	private boolean checkValid() {
		// The checks run in this order and only the first failing one shows its toast. Inputs are
		// trimmed, so a field holding only spaces counts as empty.
		boolean flag = false;

		if (TextUtils.isEmpty(name.getInput().toString().trim())) {
			showToast("姓名不能为空");
		} else if (TextUtils.isEmpty(age.getSubTitle().toString().trim())) {
			showToast("年龄不能为空");
		} else if (TextUtils.isEmpty(sfz.getInput().toString().trim())) {
			showToast("身份证号码不能为空");
		} else if (TextUtils.isEmpty(jt.getSubTitle().toString().trim())) {
			showToast("交通工具不能为空");
		} else if (TextUtils.isEmpty(jjllr.getInput().toString().trim())) {
			showToast("紧急联系人不能为空");
		} else if (TextUtils.isEmpty(jjllrdh.getInput().toString().trim())) {
			showToast("紧急联系人电话不能为空");
		} else if (TextUtils.isEmpty(hy.getSubTitle().toString().trim())) {
			showToast("行业不能为空");
		} else if (TextUtils.isEmpty(zy.getSubTitle().toString().trim())) {
			showToast("职业不能为空");
		}else if (!cb.isChecked()) {
			showToast("尚未同意相关条款");
		} else if (null == img.getTag() || null == v1.getTag() || null == v2.getTag() || null == v3.getTag()) {
			showToast("相关图片未选择");
		}  else {
			flag = true;
		}

		return flag;
	}

	private void showTransportDialog() {
		final String[] mItems = { "自行车", "电动车", "小轿车", "卡车", "三轮车", "公共交通" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				jt.setSubTitle(mItems[which]);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showJobDialog() {
		final String[] mItems = { "全职", "兼职", "学生", "待业", "其他" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				zy.setSubTitle(mItems[which]);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showWorkDialog() {
		final String[] mItems = { "家政", "婚庆", "教育", "商务", "装修", "汽车", "旅游",
				"医疗", "餐饮", "休闲", "物流", "IT业", "其他" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				hy.setSubTitle(mItems[which]);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows the picked image in the slot named by current, stores the path as that view's tag, and
	 * puts it in place of the slot's entry in listImgPath.
	 */
	@Override
	protected void onImagePrepared(String path) {//current 为0时是头像，1-3 对应 v1-v3
		if(current == 0){
			img.setUrl(path);
			img.setTag(path);
			listImgPath.set(0,path);
		}else if(1 == current) {
			v1.setImageURI(Uri.fromFile(new File(path)));
			v1.setTag(path);
			listImgPath.set(1,path);
		}else if(2 == current) {
			v2.setImageURI(Uri.fromFile(new File(path)));
			v2.setTag(path);
			listImgPath.set(2,path);
		}else if(3 == current) {
			v3.setImageURI(Uri.fromFile(new File(path)));
			v3.setTag(path);
			listImgPath.set(3,path);
		}
	}

	@Override
	protected void getOther(String path) {
		showToast("getOther");
	}

	private void requestUploadLogo(final String path) {
		if (reqUploadLogo != null) {
			reqUploadLogo.cancel();
		}
		final ModifyHeadRequest.Input input = new ModifyHeadRequest.Input();
		input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
		input.file = path;
		reqUploadLogo = new ModifyHeadRequest(this, input, ImageData.class);
		showProgressDialog("");
		sendUploadRequest(reqUploadLogo, this);
	}

	@Override
	public void onSucceed(BaseRequest request, Object response) {
		// Requests are told apart by identity. reqUploadLogo is set only by requestUploadLogo, so
		// any other request delivered to this listener is handled as a picture upload.
		if (request == reqUploadLogo) {
			reqUploadLogo = null;
			imageUrl = (ImageData) response;
			if (imageUrl != null) {
				img.setUrl(imageUrl.result.url);
			}
			dismissDialog();
			ishead = true;

			showToast("上传成功");
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("com.alsavex.yaoyaoclient.userinfo_changge"));
		}else {
			reqUploadPic = null;

			imageUrl = (ImageData) response;

			String url = imageUrl.result.url;
			// An empty URL neither grows listImgUrl nor calls reqUpPhoto, so the round stops at
			// this slot.
			if (TextUtils.isEmpty(url)) {
				Log.e("上传商户图成功，返回的图片URL为空");
			} else {
				// The size of listImgUrl is the index of the next slot. For example, after the
				// third URL the size is 3, so reqUpPhoto continues with slot 3, and the fourth URL
				// ends the round.
				listImgUrl.add(url);
				if (listImgUrl.size() < listImgPath.size()) {
					reqUpPhoto();
				} else {
					if (listFailPath.size() > 0) {
						showFiledDialog();
					} else {
						applyForRunner();
					}
				}
			}
		}
	}

	@Override
	public void onFailed(BaseRequest request, int errCode,
			String errMsg) {
		// Picture upload failures also arrive here. The chain stops at the failed slot, and a new
		// tap on ok starts over from slot 0 with cleared lists.
		reqUploadLogo = null;
		dismissDialog();
		showToast("上传失败");
	}

	private void applyForRunner() {//申请跑客
		// Running checkValid again catches form edits made during the uploads. If it fails,
		// nothing is sent, and the next ok tap begins a fresh round.
		if (mApply != null) {
			mApply.cancel();
		}
		if (checkValid()) {
			ApplyRunnerRequest.Input input = new ApplyRunnerRequest.Input();
			// Both callers get here only after listImgUrl has as many entries as the four slots of
			// listImgPath, so indexes 0-3 exist.
			input.photo = listImgUrl.get(0);
			input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
			input.age = age.getSubTitle();
			input.identity_card_id = sfz.getInput();
			input.job = zy.getSubTitle();
			input.linkman = jjllr.getInput();
			input.linkman_mobile = jjllrdh.getInput();
			input.mobile = LKHelper.getUseInfoManager().getUserInfo().user.phone_mob;
			input.name = name.getInput();
			input.trade = hy.getSubTitle();
			input.transport = jt.getSubTitle();
			if (listImgUrl.size() > 3) {
				input.identity_card = listImgUrl.get(1) + "," + listImgUrl.get(2)
						+ "," + listImgUrl.get(3);
			}

			mApply = new ApplyRunnerRequest(this, input, ImageUrl.class);
			showProgressDialog("");
			// The result goes to its own listener rather than this activity's onSucceed, whose
			// else branch would handle it as a picture upload.
			sendJsonRequest(mApply, new IRequestListener<ImageUrl>() {
				@Override
				public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
					mApply = null;
					showToast("申请成功，请耐心等待");
					dismissDialog();
					LocalBroadcastManager.getInstance(
							ApplyActivity.this.getApplicationContext())
							.sendBroadcast(
									new Intent("com.alsavex.yaoyaoclient.apply"));
					// The screen closes only on success. On failure the form stays filled so it
					// can be sent again.
					finish();
				}

				@Override
				public void onFailed(BaseRequest baseRequest, int i, String s) {
					mApply = null;
					showToast(TextUtils.isEmpty(s) ? "网络请求出错" : s);
					dismissDialog();
				}
			});
		}
	}
	/**
	 * Goes through listImgPath from the entry after the last URL in listImgUrl until one needs
	 * uploading, then sends it. URLs met along the way go straight to listImgUrl in the same
	 * order. listImgPath keeps its entries, so a later round starts again from all four slots.
	 */
	private void reqUpPhoto() {// 上传图片
		if(checkValid()) {
			String pic = null;
			while (listImgUrl.size() < listImgPath.size()) {

				pic = listImgPath.get(listImgUrl.size());


				if (pic.startsWith("http://") || pic.startsWith("https://")) {
					listImgUrl.add(pic);
					pic = null;
				} else {
					break;
				}

			}

			// pic is null only when the loop passed every remaining slot without finding a local
			// path, so no upload is needed and the round ends here.
			if (TextUtils.isEmpty(pic)) {
				if (listFailPath.size() > 0) {
					showFiledDialog();
				} else {
					applyForRunner();
				}
				return;
			}
			PostTaskPic.Input input = PostTaskPic.getRawInput();
			input.file = pic;
			reqUploadPic = new PostTaskPic(getApplication(), input,
					ImageData.class);
			// The result comes back through this activity's onSucceed or onFailed, which continue
			// or stop the chain.
			sendUploadRequest(reqUploadPic, this);
		}
	}

	private void showFiledDialog() {
		showToast("部分图片上传失败！");
	}

	private String getImgs(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i) + ",");
		}
		// This drops the trailing comma, so ["a", "b"] gives "a,b". The list must not be empty,
		// since substring(0, -1) throws.
		return sb.toString().substring(0, sb.toString().length() - 1);
	}


}
