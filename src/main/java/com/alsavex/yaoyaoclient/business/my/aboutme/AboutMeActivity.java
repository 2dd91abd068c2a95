/*
 * Shows the signed-in user's profile and lets them change gender, nickname and avatar. onCreate
 * finds the views, registers a local receiver for the "mydata" action and loads the profile
 * through MyCenterRequset, whose success stores mUser and fills the screen via UpdateUi. The
 * title-bar save button sends gender and nickname through AboutMeRequest, while a picked and
 * cropped image arrives in onImagePrepared and is uploaded through ModifyHeadRequest with this
 * activity as listener. A successful save or upload broadcasts the "userinfo_changge" action,
 * which differs from the action this screen listens for, so neither reloads this screen.
 */
package com.alsavex.yaoyaoclient.business.my.aboutme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.BaseImagePickCropActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.WidgetFactory;
import com.alsavex.yaoyaoclient.data.CouponList;
import com.alsavex.yaoyaoclient.data.ImageData;
import com.alsavex.yaoyaoclient.data.MyCenter;
import com.alsavex.yaoyaoclient.data.Prove;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.AboutMeRequest;
import com.alsavex.yaoyaoclient.request.ModifyHeadRequest;
import com.alsavex.yaoyaoclient.request.MyCenterRequset;
import com.alsavex.yaoyaoclient.widget.AddWordView;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;
import com.alsavex.yaoyaoclient.widget.SimpleTextItem;

import java.util.ArrayList;

/*
* 修改个人资料界面
*/
public class AboutMeActivity extends BaseImagePickCropActivity implements View.OnClickListener, IRequestListener<Object> {
    private TextView tags;
    private AddWordView mView;

    /*
    * 头像
    */
    private ViewGroup contIcon;
    private LKNetworkImageView imgLogo;
    private RatingBar runner_details_star;
    /*
     * 性别,姓名,手机号码
     */
    private SimpleTextItem sex, name, phone;
    /*
     * 跑客等级
     */
    private TextView aboutme_lv;

    private LinearLayout mll;
    private RelativeLayout lvv;
    /*
     * 标记
     */
    private TextView flags;
    /*
     * 实名认证... (认证情况，保证金，公务培训，公司)
     */
    private SimpleTextItem aboutme_shimin;
    private SimpleTextItem aboutme_bzj;
    private SimpleTextItem aboutme_gwpx;
    private SimpleTextItem aboutme_company;

    /**
     * Last avatar upload response, used to show the new image URL.
     */
    private ImageData imageUrl;

    /**
     * Each request field holds the call in flight, so that a repeat call cancels it first; its
     * callbacks reset it to null.
     */
    private ModifyHeadRequest reqUploadLogo;
    private MyCenterRequset mRequset;
    private AboutMeRequest mRequest;

    /**
     * Created in registBroadcast and unregistered in onDestroy, so it lives for exactly the
     * activity's lifetime.
     */
    private BroadcastReceiver mReciver;

    private LinearLayout runnerinfo;

    /**
     * Profile from the latest successful load; onClick reads its is_identify and can_bail flags.
     */
    private MyCenter.User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("个人资料");
        setContentView(R.layout.activity_aboutme);
        initViews();
        // The save button sends whatever sex and name currently show, including edits not yet
        // saved.
        getTitleBar().addRightViewItem(WidgetFactory.createMyTitleText(this, "保存"), null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });

        // Registering before the first fetch means a "mydata" broadcast arriving later triggers
        // another getData.
        registBroadcast();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegiesteOrderUpdateBroadcast();
    }

    private void unRegiesteOrderUpdateBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReciver);
    }


    /**
     * Cancels any pending load, then sends user_id only when it is non-null, plus the current
     * city_id; the progress dialog is dismissed in both callbacks.
     */
    private void getData() {
        if (mRequset != null) {
            mRequset.cancel();
        }
        MyCenterRequset.Input input = new MyCenterRequset.Input();
        if (LKHelper.getUseInfoManager().getUserInfo().user.user_id != null) {

            input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        }

        input.city_id = LKHelper.getCityIdManager().getCity().city_id;

        mRequset = new MyCenterRequset(this, input, MyCenter.class);
        showProgressDialog("");

        sendJsonRequest(mRequset, new IRequestListener<MyCenter>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, MyCenter response) {
                // A null response or null user keeps the previous mUser, so after an earlier
                // success the old profile is redrawn instead of the error toast.
                if (response != null) {
                    mUser = response.user;
                }
                mRequset = null;
                if (mUser != null) {
                    UpdateUi(mUser);
                    // The main container becomes visible only once a profile has been drawn.
                    mll.setVisibility(View.VISIBLE);
                } else {
                    showToast("网络请求出错");
                }
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int errCode, String errMsg) {
                mRequset = null;
                showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
                dismissDialog();
            }
        });
    }

    private void registBroadcast() {
        // The filter action matches the string checked in onReceive, so only that broadcast
        // reloads the profile.
        IntentFilter BROADCAST_USERINFO_CHANGE = new IntentFilter("com.alsavex.yaoyaoclient.mydata");
        mReciver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if ("com.alsavex.yaoyaoclient.mydata".equals(intent.getAction())) {
                    getData();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mReciver, BROADCAST_USERINFO_CHANGE);
    }

    @SuppressLint("NewApi")
    private void UpdateUi(MyCenter.User user) {

        if ("1".equals(user.gender)){
            sex.setSubTitle("男");
        }else {
            sex.setSubTitle("女");
        }
        name.setInput((TextUtils.isEmpty(user.nick_name) ? "" : user.nick_name));
        phone.setSubTitle((user.phone_mob));

        // Runner-only fields are filled only when is_paoke is "1"; otherwise the whole section is
        // hidden and its views keep earlier values.
        if ("1".equals(user.is_paoke)) {
            runnerinfo.setVisibility(View.VISIBLE);
            aboutme_lv.setText(TextUtils.isEmpty(user.rank) ? "" : ("LV" + user.rank));
            // The score string becomes the number of stars, e.g. "4" gives 4 stars.
            runner_details_star.setNumStars(Integer.valueOf(user.score));
            if (user.prove != null && user.prove.size() > 0) {
                flags.setText(getTags((ArrayList<Prove>) user.prove));
            } else {
                flags.setText("");
            }
            // "0" leaves the real-name subtitle unchanged, "1" shows verified, and any other value
            // shows under review, matching the onClick branches.
            if (!"0".equals(mUser.is_identify)) {
                if ("1".equals(mUser.is_identify)) {
                    aboutme_shimin.setSubTitle("已认证");
                } else {
                    aboutme_shimin.setSubTitle("审核中，请耐心等待");
                }
            }

            aboutme_company.setSubTitle(user.store_name);
            tags.setText(user.paoke_tags);
            if ("0".equals(user.is_bail)) {
                aboutme_bzj.setSubTitle("缴纳保证金可提高跑客等级");
            } else {
                aboutme_bzj.setSubTitle("已缴纳");
            }

            // Once enrolled the row stops taking clicks, so onClick's training branch is no longer
            // reached.
            if ("0".equals(user.is_train)) {
                aboutme_gwpx.setSubTitle("参加培训可提高跑客等级");
            } else {
                aboutme_gwpx.setSubTitle("已报名");
                aboutme_gwpx.setClickable(false);
                aboutme_gwpx.setFocusable(false);
            }
            // Clearing first keeps the title chips from doubling when the profile reloads after a
            // broadcast.
            if (user.titles != null) {
                mView.removeAllViews();
                for (int i = 0; i < user.titles.size(); i++) {
                    TextView textview = new TextView(this);
                    textview.setBackground(getResources().getDrawable(R.drawable.bg_tag1));
                    textview.setText(user.titles.get(i).title_name);
                    textview.setTextColor(getResources().getColor(R.color.gray1));
                    mView.addView(textview);
                }
            }
        } else {
            runnerinfo.setVisibility(View.GONE);
        }

        // An empty head URL falls back to the default icon.
        if (!TextUtils.isEmpty(user.head)){
            imgLogo.setImageUrl(user.head, VolleyImageLoader.imageLoader(LKApplication.instance()));
        }else {
            imgLogo.setDefaultImageResId(R.drawable.icon_def);
        }


    }

    /**
     * Joins prove names with commas and drops the final comma, e.g. A and B give "A,B"; the caller
     * passes only non-empty lists, since the trim assumes one trailing comma.
     */
    private String getTags(ArrayList<Prove> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).prove_name + ",");
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Looks up every view; the name row is made editable and the phone and company arrows are
     * hidden because those rows are display-only.
     */
    private void initViews() {
        mll = (LinearLayout) findViewById(R.id.mll);
        lvv = (RelativeLayout) findViewById(R.id.lvv);

        mView = (AddWordView) findViewById(R.id.runner_tagss);
        contIcon = (ViewGroup) findViewById(R.id.touxiang_rl);
        imgLogo = (LKNetworkImageView) findViewById(R.id.touxiang_im);
        imgLogo.setDefaultImageResId(R.drawable.icon_def);
        runner_details_star = (RatingBar) findViewById(R.id.runner_details_star);
        sex = (SimpleTextItem) findViewById(R.id.aboutme_sex);
        name = (SimpleTextItem) findViewById(R.id.aboutme_name);
        name.setInputEnable(true);
        phone = (SimpleTextItem) findViewById(R.id.aboutme_phone);
        phone.getArrow().setVisibility(View.INVISIBLE);
        aboutme_lv = (TextView) findViewById(R.id.aboutme_lv);
        flags = (TextView) findViewById(R.id.flags);
        aboutme_shimin = (SimpleTextItem) findViewById(R.id.aboutme_shimin);
        aboutme_bzj = (SimpleTextItem) findViewById(R.id.aboutme_bzj);
        aboutme_gwpx = (SimpleTextItem) findViewById(R.id.aboutme_gwpx);
        aboutme_company = (SimpleTextItem) findViewById(R.id.aboutme_company);
        aboutme_company.getArrow().setVisibility(View.INVISIBLE);

        aboutme_shimin.setOnClickListener(this);
        lvv.setOnClickListener(this);
        aboutme_bzj.setOnClickListener(this);
        contIcon.setOnClickListener(this);


        runnerinfo = (LinearLayout) findViewById(R.id.runnerinfo);

        sex.setOnClickListener(this);

        aboutme_gwpx.setOnClickListener(this);

        tags = (TextView) findViewById(R.id.tagss);
    }

    /**
     * Gender is read back from the displayed text: "男" sends "1" and anything else "0"; the
     * nickname is trimmed before sending.
     */
    private void updateInfo() {
        if (mRequest != null) {
            mRequest.cancel();
        }

        AboutMeRequest.Input input = new AboutMeRequest.Input();
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        if ("男".equals(sex.getSubTitle())){
            input.gender = "1";
        }else {
            input.gender = "0";
        }
        input.nick_name = name.getInput().toString().trim();
        // The reply is parsed as CouponList, but only success or failure is used.
        mRequest = new AboutMeRequest(this, input, CouponList.class);
        showProgressDialog("");
        sendJsonRequest(mRequest, new IRequestListener<CouponList>() {
            @Override
            public void onSucceed(BaseRequest baseRequest, CouponList response) {
                mRequest = null;
                showToast("修改成功");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.userinfo_changge"));
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int errCode, String errMsg) {
                mRequest = null;
                showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews.
        if (v == contIcon) {
            pickAndCropImage(1);
        } else if (v == sex) {
            showSexDialog();
        } else if (v == aboutme_bzj) {
            // The margin payment screen opens only when can_bail is "1"; otherwise the tap does
            // nothing.
            if ("1".equals(mUser.can_bail)){
                Intent in = LKIntentFactory.genetPayMarginBuilder().build();
                this.startActivity(in);
            }
        }
        else if (v == aboutme_gwpx) {
            /**
             * 公务培训
             */
            Intent i1 = LKIntentFactory.geneWebIntentBuilder()
                    .setUrl(LKHelper.domainManager().getH5Host() + "paokeApply&act=paoketrain&user_id=" + LKHelper.getUseInfoManager().getUserInfo().user.user_id).build();
            this.startActivity(i1);
        } else if (v == aboutme_shimin) {

            // Not yet verified opens the application screen and closes this one, verified opens
            // the real-name details, and any other status only shows a toast.
            if ("0".equals(mUser.is_identify)) {
                Intent ii = LKIntentFactory.geneApplyBuilder().build();
                this.startActivity(ii);
                finish();
            } else if ("1".equals(mUser.is_identify)) {
                Intent ii = LKIntentFactory.geneRealInfoBuilder().build();
                this.startActivity(ii);
            } else {
                showToast("审核中，请耐心等待");
            }
        } else if (v == lvv) {
            // The level page URL carries no user id.
            Intent i1 = LKIntentFactory.geneWebIntentBuilder()
                    .setUrl(LKHelper.domainManager().getH5Host() + "paokeApply&act=paokelevel").build();
            this.startActivity(i1);
        }

    }


    /**
     * The choice only changes the displayed text; nothing is sent until save is tapped.
     */
    private void showSexDialog() {
        final String[] mItems = new String[]{"男", "女"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sex.setSubTitle(mItems[which]);
            }
        });

        builder.create().show();

    }

    /**
     * Called with the local path of the cropped image, which is uploaded at once.
     */
    @Override
    protected void onImagePrepared(String path) {
        requestUploadLogo(path);
    }

    @Override
    protected void getOther(String path) {

    }

    /**
     * This activity itself is the listener, so the onSucceed and onFailed below handle only avatar
     * uploads.
     */
    private void requestUploadLogo(String path) {
        if (reqUploadLogo != null) {
            reqUploadLogo.cancel();
        }
        ModifyHeadRequest.Input input = new ModifyHeadRequest.Input();
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        input.file = path;
        reqUploadLogo = new ModifyHeadRequest(this, input, ImageData.class);
        showProgressDialog("");
        sendUploadRequest(reqUploadLogo, this);
    }

    @Override
    public void onSucceed(BaseRequest request, Object response) {
        reqUploadLogo = null;
        // The new avatar URL is shown directly, without reloading the profile.
        imageUrl = (ImageData) response;
        if (null != imageUrl) {
            imgLogo.setImageUrl(imageUrl.result.url, VolleyImageLoader.imageLoader(LKApplication.instance()));

        }
        dismissDialog();
        showToast("上传成功");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.userinfo_changge"));
    }

    /**
     * On failure the previous avatar stays on screen.
     */
    @Override
    public void onFailed(BaseRequest request, int errCode, String errMsg) {
        reqUploadLogo = null;
        dismissDialog();
        showToast("上传失败");
    }
}
