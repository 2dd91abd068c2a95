/*
 * Shows the signed-in user's personal-center screen and keeps it current. It loads profile and
 * statistics with a MyCenterRequset, fills the views from the MyCenter response, and turns menu
 * taps into screens built by LKIntentFactory. Local broadcasts registered in onCreate reload the
 * data or close the host activity on logout, and they are unregistered in onDestroy. The
 * work-status switch sends a WorkStateRequest and then reloads, so the switch ends up matching the
 * server's work_status. Fields mRequset and mChange hold the one in-flight request of each kind,
 * so a new call cancels the old one.
 */
package com.alsavex.yaoyaoclient.business.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.LKBaseFragment;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.data.MyCenter;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.MyCenterRequset;
import com.alsavex.yaoyaoclient.request.WorkStateRequest;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;
import com.alsavex.yaoyaoclient.widget.NoticeDialog;
import com.alsavex.yaoyaoclient.widget.SimpleImageItem;
import com.alsavex.yaoyaoclient.widget.SwitchView;

public class MyFragmentActivity extends LKBaseFragment implements View.OnClickListener {
    /**
     * Latest profile from a successful load; it stays null until the first one, and onClick
     * ignores every tap until then.
     */
    private MyCenter mInfo;
    private TextView name, lv, tel, isGet, day, todayMoney, todayNum, totalMoney, totalNum;
    private SimpleImageItem yue, setting, phone, shoucang, dizhi, fenxiang, fadan, jiedan, hongbao;
    private LinearLayout aboutme;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Holds the in-flight profile load, and is reset to null by both of its callbacks, so a
     * non-null value means a load is pending.
     */
    private MyCenterRequset mRequset;
    private RelativeLayout mc_switch;
    private LKNetworkImageView img;
    private Switch mSwitch;
    /**
     * Holds the in-flight work-status change, and is cleared in both callbacks just like mRequset.
     */
    private WorkStateRequest mChange;
    private LinearLayout mycontent, shenqing, my_comment, paoKeShow;
    private SwitchView mSwitchView;
    private RatingBar mStars;
    private BroadcastReceiver mReciver;

    /**
     * All six filters share one receiver, so each registration adds that receiver for one action,
     * and the single unregister call in unRegiesteOrderUpdateBroadcast removes all of them.
     */
    private void registBroadcast() {
        IntentFilter BROADCAST_ACCOUNT = new IntentFilter(
                "com.alsavex.yaoyaoclient.account");
        IntentFilter BROADCAST_USERINFO_CHANGE = new IntentFilter(
                "com.alsavex.yaoyaoclient.userinfo_changge");
        IntentFilter BROADCAST_LOGIN_IN = new IntentFilter(
                "com.alsavex.yaoyaoclient.login_in");
        IntentFilter BROADCAST_INDEXINFO_CHANGE = new IntentFilter(
                "com.alsavex.yaoyaoclient.city_changge");
        IntentFilter BROADCAST_LOGIN_OUT = new IntentFilter(
                "com.alsavex.yaoyaoclient.login__out");
        IntentFilter BROADCAST_APPLY_OK = new IntentFilter(
                "com.alsavex.yaoyaoclient.apply");
        mReciver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Four actions lead to a reload: account, user info, city change and apply. The
                // login_in filter is built here but never registered, so that action never reaches
                // this receiver.
                if ("com.alsavex.yaoyaoclient.userinfo_changge".equals(intent.getAction())
                        || "com.alsavex.yaoyaoclient.account".equals(intent.getAction())
                        || "com.alsavex.yaoyaoclient.city_changge"
                        .equals(intent.getAction())
                        || "com.alsavex.yaoyaoclient.apply"
                        .equals(intent.getAction())) {
                    getData();
                } else if ("com.alsavex.yaoyaoclient.login__out".equals(intent
                        .getAction())) {
                    // Logout closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }

            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReciver, BROADCAST_APPLY_OK);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReciver, BROADCAST_ACCOUNT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReciver, BROADCAST_USERINFO_CHANGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReciver, BROADCAST_INDEXINFO_CHANGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReciver, BROADCAST_LOGIN_OUT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate, before any view exists, means a broadcast can call getData
        // before initViews has bound the views.
        registBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // fragment.
        unRegiesteOrderUpdateBroadcast();
    }

    private void unRegiesteOrderUpdateBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mReciver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_my, null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        mycontent = (LinearLayout) view.findViewById(R.id.mycontent);
        my_comment = (LinearLayout) view.findViewById(R.id.my_comment);
        paoKeShow = (LinearLayout) view.findViewById(R.id.paokeshow);
        name = (TextView) view.findViewById(R.id.mc_name);
        lv = (TextView) view.findViewById(R.id.mc_lv);
        tel = (TextView) view.findViewById(R.id.mc_tel);
        isGet = (TextView) view.findViewById(R.id.mc_iswork);
        day = (TextView) view.findViewById(R.id.mc_day);
        todayMoney = (TextView) view.findViewById(R.id.mc_today_money);
        todayNum = (TextView) view.findViewById(R.id.mc_today_number);
        totalMoney = (TextView) view.findViewById(R.id.mc_total_money);
        totalNum = (TextView) view.findViewById(R.id.mc_total_num);
        mStars = (RatingBar) view.findViewById(R.id.mc_star);
        mc_switch = (RelativeLayout) view.findViewById(R.id.mc_switch);
        img = (LKNetworkImageView) view.findViewById(R.id.mc_touxiang);
        img.setDefaultImageResId(R.drawable.icon_def);
        yue = (SimpleImageItem) view.findViewById(R.id.yue);
        setting = (SimpleImageItem) view.findViewById(R.id.shezhi);
        phone = (SimpleImageItem) view.findViewById(R.id.dianhua);
        shoucang = (SimpleImageItem) view.findViewById(R.id.shoucang);
        dizhi = (SimpleImageItem) view.findViewById(R.id.dizhi);
        aboutme = (LinearLayout) view.findViewById(R.id.aboutme);
        shenqing = (LinearLayout) view.findViewById(R.id.shenqing);
        fenxiang = (SimpleImageItem) view.findViewById(R.id.fenxiang);
        fadan = (SimpleImageItem) view.findViewById(R.id.fadan);
        jiedan = (SimpleImageItem) view.findViewById(R.id.jiedan);
        hongbao = (SimpleImageItem) view.findViewById(R.id.hongbao);
        mSwitch = (Switch) view.findViewById(R.id.switch1);
        mSwitchView = (SwitchView) view.findViewById(R.id.swith_notify);
        // The on state sends status 1 and the off state sends 0, both through change.
        mSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(View view) {
                change(1);
            }

            @Override
            public void toggleToOff(View view) {
                change(0);
            }
        });

        // Each listed view routes to the one onClick below, which picks a branch by comparing view
        // identity.
        hongbao.setOnClickListener(this);
        mc_switch.setOnClickListener(this);
        fadan.setOnClickListener(this);
        jiedan.setOnClickListener(this);
        yue.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        shenqing.setOnClickListener(this);
        aboutme.setOnClickListener(this);
        dizhi.setOnClickListener(this);
        setting.setOnClickListener(this);
        phone.setOnClickListener(this);
        shoucang.setOnClickListener(this);
        my_comment.setOnClickListener(this);
        mSwipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.id_swipe_ly11);
        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The spinner is stopped at once rather than when the request finishes, so getData's
        // progress dialog is the only sign that loading is under way.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getData();
                mSwipeLayout.setRefreshing(false);
            }
        });
        // A signed-out user is sent to login, and the host activity is finished, so this screen is
        // never shown empty.
        if (!LKHelper.isLogin()) {
            Intent in = LKIntentFactory.genetLoginBuilder()
                    .build();
            startActivity(in);
            getActivity().finish();
        } else {
            // getData reads the city id, so it only runs once a city is set.
            if (LKHelper.isLogin() && LKHelper.getCityIdManager().getCity() != null) {
                getData();
            }
        }
    }

    private void getData() {
        // A refresh or a broadcast without a city loads nothing, like the first load.
        if (LKHelper.getCityIdManager().getCity() == null) {
            return;
        }
        // Cancelling first keeps only the newest load alive, so a slow earlier response cannot
        // overwrite newer data.
        if (mRequset != null) {
            mRequset.cancel();
        }
        MyCenterRequset.Input input = new MyCenterRequset.Input();
        // user_id is copied only when present, otherwise the input's default is sent. This still
        // needs getUserInfo().user to be non-null.
        if (LKHelper.getUseInfoManager().getUserInfo().user.user_id != null) {
            input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        }
        input.city_id = LKHelper.getCityIdManager().getCity().city_id;
        mRequset = new MyCenterRequset(getActivity(), input, MyCenter.class);
        // The dialog is dismissed in both callbacks, so every path out of the request closes it.
        showProgressDialog("");
        sendJsonRequest(mRequset, new IRequestListener<MyCenter>() {

            @Override
            public void onSucceed(BaseRequest baseRequest, MyCenter response) {
                // A null response keeps the previous mInfo, so menu taps keep working with the
                // last good data while the error toast is shown.
                if (response != null) {
                    mInfo = response;
                }
                mRequset = null;
                if (response != null) {
                    upDateUi(response);
                } else {
                    showToast("网络请求出错");
                }
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int nStatus,
                                 String strMessage) {
                mRequset = null;
                // The server's message is shown when it has text. An empty or null message falls
                // back to the fixed network-error text.
                showToast(TextUtils.isEmpty(strMessage) ? "网络请求出错"
                        : strMessage);
                dismissDialog();
            }
        });
    }

    private void upDateUi(MyCenter response) {
        // Also stores mInfo, so a direct call leaves the field in step with what is on screen.
        mInfo = response;
        img.setImageUrl(mInfo.user.head,
                VolleyImageLoader.imageLoader(LKApplication.instance()));
        // With no nickname, the phone number takes the name slot and the subtitle line prompts the
        // user to complete the profile. Otherwise the nickname is the name and the phone is the
        // subtitle.
        if (TextUtils.isEmpty(mInfo.user.nick_name)) {
            tel.setText("点击完善个人资料");
            name.setText(LKHelper.getUseInfoManager().getUserInfo().user.phone_mob);
        } else {
            tel.setText(LKHelper.getUseInfoManager().getUserInfo().user.phone_mob);
            name.setText(mInfo.user.nick_name);
        }

        // An empty account shows a blank subtitle, not a bare currency unit. An account of "12.5"
        // shows as "12.5元".
        yue.setSubTitle(TextUtils.isEmpty(mInfo.user.account) ? ""
                : mInfo.user.account + "元");
        // The phone item's subtitle holds the service number, and the phone branch of onClick
        // reads it back from here.
        phone.setSubTitle(mInfo.user.ke_fu);

        // Only is_paoke equal to "1" counts as a runner. Any other value, including null, takes
        // the ordinary-user branch.
        if ("1".equals(mInfo.user.is_paoke)) {

            mStars.setVisibility(View.VISIBLE);
            paoKeShow.setVisibility(View.VISIBLE);
            jiedan.setVisibility(View.VISIBLE);
            shenqing.setVisibility(View.GONE);
            lv.setText("LV" + mInfo.user.rank);
            // score must be an integer string, because Integer.valueOf throws
            // NumberFormatException on anything else, including null. A value of "4" gives four
            // stars.
            mStars.setNumStars(Integer.valueOf(mInfo.user.score));
            // setState here reflects the server value. The switch's listener only runs on
            // toggleToOn/toggleToOff, so this is meant to set the display, not to trigger change.
            if ("1".equals(mInfo.user.work_status)) {
                isGet.setVisibility(View.VISIBLE);
                mSwitchView.setState(true);

            } else {
                isGet.setVisibility(View.GONE);
                mSwitchView.setState(false);
            }
            // Only the words around the count are coloured grey, so the day number keeps the
            // TextView's own colour. A day of 30 reads as the joined-day sentence with 30 inside
            // it.
            day.setText(Html.fromHtml("<font color=\"#727272\">这是您加入的第</font>"
                    + mInfo.user.day
                    + "<font color=\"#727272\">天</font>"));
            todayMoney.setText(mInfo.user.today_service_tip + "元");
            todayNum.setText(mInfo.user.today_service_num + "单");
            totalMoney.setText(mInfo.user.service_tip + "元");
            totalNum.setText(mInfo.user.service_num + "单");
            // This overwrites the label set a few lines above and defaults an empty rank to 1: a
            // rank of "" gives "LV1", and "3" gives "LV3".
            lv.setText("LV"
                    + (TextUtils.isEmpty(mInfo.user.rank) ? "1"
                    : mInfo.user.rank));

        } else {
            // Ordinary users see the apply entry and lose the comment entry.
            lv.setText("普通用户");
            shenqing.setVisibility(View.VISIBLE);
            my_comment.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps before the first successful load do nothing, because several branches read
        // mInfo.user.
        if (mInfo != null) {
            // Login is checked again on each tap, since the session can end after the screen was
            // built.
            if (!LKHelper.isLogin()) {
                Intent in = LKIntentFactory.genetLoginBuilder()
                        .build();
                startActivity(in);

            } else {
                if (v == setting) {
                    Intent i = LKIntentFactory.geneSettingBuilder()
                            .build();
                    startActivity(i);
                } else if (v == phone) {
                    // The number comes from the subtitle that upDateUi filled from ke_fu, so it is
                    // whatever the server sent.
                    final String tel = phone.getSubTitleText().toString();
                    final NoticeDialog mDialog = new NoticeDialog(getActivity(), "拨打" + tel + "?");
                    mDialog.setMyNoticeDialogListener(new NoticeDialog.MyNoticeDialogListener() {

                        @Override
                        public void ensure() {
                            Uri uri = Uri.parse("tel:" + tel);
                            // ACTION_DIAL only opens the dialer with the number filled in. The
                            // user still has to place the call.
                            Intent in = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(in);
                            mDialog.cancel();
                            mDialog.dismiss();
                        }
                    });
                    mDialog.show();
                } else if (v == dizhi) {
                    Intent i = LKIntentFactory.geneManageAddressBuilder()
                            .setType("my")
                            .build();
                    startActivity(i);
                } else if (v == aboutme) {
                    Intent i = LKIntentFactory.geneAboutMeBuilder()
                            .setDate(mInfo.user)
                            .build();
                    startActivity(i);
                } else if (v == shenqing) {
                    // is_identify "2" blocks a new application with a toast. Any other value opens
                    // the apply screen.
                    if ("2".equals(mInfo.user.is_identify)) {
                        showToast("您的跑客申请正在审核中，请勿重复提交");
                    } else {
                        Intent i = LKIntentFactory.geneApplyBuilder().build();
                        // The head extra is never null: an empty or missing head is sent as "".
                        i.putExtra("head", TextUtils.isEmpty(mInfo.user.head) ? "" : mInfo.user.head);
                        startActivity(i);
                    }

                } else if (v == fenxiang) {
                    Intent intent = LKIntentFactory.geneShareBuilder()
                            .build();
                    startActivity(intent);
                } else if (v == fadan) {
                    Intent i = LKIntentFactory.geneSentOrderBuilder()
                            .build();
                    startActivity(i);
                } else if (v == jiedan) {
                    Intent i = LKIntentFactory.geneReceiveOrderBuilder()
                            .build();
                    startActivity(i);
                } else if (v == yue) {
                    Intent i = LKIntentFactory.geneMyAccountBuilder()
                            .build();
                    startActivity(i);
                } else if (v == hongbao) {
                    Intent in = LKIntentFactory
                            .geneCouponBuilder().setType("normal").build();
                    startActivity(in);
                } else if (v == shoucang) {
                    Intent i = LKIntentFactory.geneCollectBuilder()
                            .setType("my")
                            .build();
                    startActivity(i);
                } else if (v == my_comment) {
                    Intent i = LKIntentFactory.geneMyCommentBuilder().build();
                    startActivity(i);
                }
            }

        }
    }

    /**
     * i is 1 for on and 0 for off, sent as the string "1" or "0".
     */
    private void change(int i) {
        // Rapid toggling keeps only the last request, so the server receives the final state the
        // user chose.
        if (mChange != null) {
            mChange.cancel();
        }
        WorkStateRequest.Input input = new WorkStateRequest.Input();
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        input.status = "" + i;
        mChange = new WorkStateRequest(getActivity(), input,
                IndexInfo.class);
        showProgressDialog("");
        sendJsonRequest(mChange, new IRequestListener<IndexInfo>() {

            @Override
            public void onSucceed(BaseRequest baseRequest, IndexInfo response) {
                showToast("设置成功");
                mChange = null;
                // Reloading after success redraws the switch and the working label from the
                // server's work_status, not from the local toggle.
                getData();
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int nStatus,
                                 String strMessage) {
                // On failure there is no reload, so the switch stays in the toggled position even
                // though the server did not accept the change.
                mChange = null;
                showToast(TextUtils.isEmpty(strMessage) ? "网络请求出错"
                        : strMessage);
                dismissDialog();
            }
        });

    }

}
