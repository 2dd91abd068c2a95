/*
 * Binds one Runner to an inflated card showing avatar, gender icon, level, online state, distance,
 * star count, title tags and proof tags, and turns its detail and favourite buttons into listener
 * callbacks. Child views are looked up once in the constructor. update fills them and rebinds the
 * handlers, which read the stored runner when tapped. The flag and the context passed to update
 * decide which controls and which favourite label appear.
 */
package com.alsavex.yaoyaoclient.business.nearby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.business.my.mycollect.MyCollectActivity;
import com.alsavex.yaoyaoclient.data.Runner;
import com.alsavex.yaoyaoclient.widget.AddWordView;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

/**
 * 附近跑客item
 */
public class NearByRunnerItem extends FrameLayout {
    private LinearLayout        ll;
    private TextView            name;  //名字
    private TextView            juli;  //距离
    private TextView            lv;    //等级
    private TextView            isin;  //是否在线
    private Button details;//详情
    private Button              collect; //加入收藏
    private ImageView sex; //性别
    private AddWordView tag1, mid_tags; //2个tag
    private LKNetworkImageView  tou;       //头像
    private LinearLayout button_ll;         //按钮布局
    private Context             mContext;
    /**
     * Optional; while it is null, taps on the buttons are ignored.
     */
    private RunnerActonListener mListener; //监听
    private Runner              mrunner;
    private CheckBox            mcb;        //点赞
    private RatingBar           mRB;        //五角星
    private LinearLayout tag_content ; //2个TAG容器


    public NearByRunnerItem(Context context) {
        this(context, null);
    }

    public NearByRunnerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation runs here so every child field is set before update is called.
     */
    public NearByRunnerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        inflatView(attrs);
    }


    public void setRunnerActionListener(RunnerActonListener listener) {
        mListener = listener;
    }

    private void inflatView(AttributeSet attrs) {
        inflate(getContext(), R.layout.item_nearby_runner, this);
        ll = (LinearLayout) findViewById(R.id.runner_content);
        mcb = (CheckBox) findViewById(R.id.runner_check);
        tou = (LKNetworkImageView) findViewById(R.id.runner_toux);
        tou.setDefaultImageResId(R.drawable.icon_lancher);
        sex = (ImageView) findViewById(R.id.runner_sex);
        name = (TextView) findViewById(R.id.runner_name);
        juli = (TextView) findViewById(R.id.runner_juli);
        lv = (TextView) findViewById(R.id.runner_lv);
        isin = (TextView) findViewById(R.id.runner_isin);
        mid_tags = (AddWordView) findViewById(R.id.mid_tags);
        tag1 = (AddWordView) findViewById(R.id.runner_tags1);
        details = (Button) findViewById(R.id.runner_det);
        collect = (Button) findViewById(R.id.runner_col);
        button_ll = (LinearLayout) findViewById(R.id.button_ll);
        tag_content = (LinearLayout) findViewById(R.id.tag_content);
         mRB = (RatingBar) findViewById(R.id.runner_details_star1);
    }


    /**
     * Replaces the title and proof tags of the runner shown before.
     * SuppressLint covers View.setBackground, which needs API 16.
     */
    @SuppressLint("NewApi")
    public void update(Runner runner, Context mC, String flag) {
        mrunner = runner;
        // With "help", the like checkbox replaces the button row; any other flag changes neither
        // view.
        if ("help".equals(flag)) {
            mcb.setVisibility(View.VISIBLE);
            button_ll.setVisibility(View.GONE);
        }
        // score must be an integer string, and it sets how many stars the bar has, e.g. "4" gives
        // four stars. Integer.valueOf throws on any other text.
        mRB.setNumStars(Integer.valueOf(mrunner.score));
        tag1.removeAllViews();
        mid_tags.removeAllViews();
        tag_content.setVisibility(View.VISIBLE);
        // titles and prove must be non-null lists; with no titles, tag_content is hidden.
        if (mrunner.titles.size() > 0) {
            for (int i = 0; i < mrunner.titles.size(); i++) {
                TextView textview = new TextView(getContext());
                textview.setBackground(getResources().getDrawable(R.drawable.bg_tag1));
                textview.setTextColor(getResources().getColor(R.color.gray));
                textview.setText(mrunner.titles.get(i).title_name);
                tag1.addView(textview);
            }
        } else {
            tag_content.setVisibility(View.GONE);
        }
        if (mrunner.prove.size() > 0) {
            for (int i = 0; i < mrunner.prove.size(); i++) {
                TextView textview = new TextView(getContext());
                textview.setBackground(getResources().getDrawable(R.drawable.bg_tag));
                textview.setText(mrunner.prove.get(i).prove_name);
                textview.setTextColor(getResources().getColor(R.color.K3));
                // Proof entries with an empty name are skipped. A list of only empty names
                // therefore shows no proof tag at all, not the default tag.
                if (!TextUtils.isEmpty(mrunner.prove.get(i).prove_name)) {
                    mid_tags.addView(textview);
                }
            }
        } else {
            // With no proof entries, a single default tag is shown instead.
            TextView textview = new TextView(getContext());
            textview.setBackground(getResources().getDrawable(R.drawable.bg_tag));
            textview.setText("普通跑客");
            textview.setTextColor(getResources().getColor(R.color.K3));
            mid_tags.addView(textview);
        }

        tou.setImageUrl(mrunner.head, VolleyImageLoader.imageLoader(LKApplication.instance()));
        // Only "1" picks the man icon; any other value, null included, picks the woman icon.
        if ("1".equals(mrunner.gender)) {
            sex.setImageDrawable(getResources().getDrawable(R.drawable.man));
        } else {
            sex.setImageDrawable(getResources().getDrawable(R.drawable.woman));
        }
        name.setText(runner.nick_name);
        lv.setText("LV" + runner.rank);
        // Only "1" counts as online. The gray text colour is set only in the offline branch.
        if ("1".equals(runner.work_status)) {
            isin.setText("当前在线");
        } else {
            isin.setText("当前离线");
            isin.setTextColor(getResources().getColor(R.color.gray));
        }

        // range is shown as sent, e.g. "1.5" becomes 距离您：1.5KM.
        juli.setText("距离您：" + runner.range + "KM");
      // A runner with collect "1" gets the 已收藏 label.
      if("1".equals(runner.collect)){
          collect.setText("已收藏");
      }
        // Inside MyCollectActivity the label becomes 取消收藏, which overrides the line above.
        if(mC instanceof MyCollectActivity){
            collect.setText("取消收藏");
        }
        details.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.details(mrunner);
                }
            }
        });

        collect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener receives the runner's user_id as paoke_id.
                    mListener.collect(mrunner.user_id);
                }
            }
        });
    }

    /**
     * details gets the whole Runner; collect gets only its user_id.
     */
    public interface RunnerActonListener {
        void details(Runner r);

        void collect(String paoke_id);
    }
}
