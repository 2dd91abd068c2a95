/*
 * Shows one sent order. The task id comes from the launching intent and a location fix is
 * requested first. The details request then carries the task id, the saved city and the fix
 * coordinates, and the first order in the reply fills the views. initViews runs before the request
 * starts, so update can write straight to the views when the reply arrives. Pictures, pick-up
 * details and goods rows appear only when the order has them.
 */
package com.alsavex.yaoyaoclient.business.my.sentorder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.VolleyImageLoader;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.Goods;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.MySentOrderList;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.intent.OrderDetailsBuilder;
import com.alsavex.yaoyaoclient.request.OrderDetailsRequest;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends LKTitleBarActivity {

    private TextView time, ordersn, state, content, qu, getname, getphone, song, songname, songphone;
    private TextView hopetime, tip, cost, runners;
    private LinearLayout images, getInfo, goodList;
    /**
     * The three picture slots. update hides every slot that has no picture.
     */
    private LKNetworkImageView[] imgs;
    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        setTitle("订单详情");
        // The task id is read before doAction, whose request sends it.
        taskId = new OrderDetailsBuilder(getIntent()).getTaskId();
        initViews();
        doAction();
    }

    private void initViews() {
        time = (TextView) findViewById(R.id.od_time);
        ordersn = (TextView) findViewById(R.id.od_ordersn);
        state = (TextView) findViewById(R.id.od_state);
        content = (TextView) findViewById(R.id.od_content);
        images = (LinearLayout) findViewById(R.id.od_imagea);
        imgs = new LKNetworkImageView[]{(LKNetworkImageView) findViewById(R.id.od_img1),
                (LKNetworkImageView) findViewById(R.id.od_img2), (LKNetworkImageView) findViewById(R.id.od_img3)};
        getInfo = (LinearLayout) findViewById(R.id.re_get_info);
        qu = (TextView) findViewById(R.id.od_qu);
        getname = (TextView) findViewById(R.id.getname);
        getphone = (TextView) findViewById(R.id.getphone);
        song = (TextView) findViewById(R.id.od_song);
        songname = (TextView) findViewById(R.id.songname);
        songphone = (TextView) findViewById(R.id.songphone);
        hopetime = (TextView) findViewById(R.id.od_hopetime);
        tip = (TextView) findViewById(R.id.od_tip);
        cost = (TextView) findViewById(R.id.od_cost);
        runners = (TextView) findViewById(R.id.od_runners);
        goodList = (LinearLayout) findViewById(R.id.good_list);
    }

    //定位后获取订单
    private void doAction() {
        LKHelper.locationManager().requestLocation(new LocationManager.ILocationListener() {
            @Override
            public void receiveLocation(Location loc) {
                // A fix without a province counts as failed, so no request is sent. Nothing here
                // retries, and the user only sees the toast.
                if (loc.province != null) {
                    getDate(loc);
                } else {
                    showToast("网络不佳，请稍后再试");
                }
            }
        });
    }

    private void getDate(Location loc) {
        OrderDetailsRequest.Input input = new OrderDetailsRequest.Input();
        input.task_id = taskId;
        // The city id comes from the saved city. The coordinates are sent as strings, so latitude
        // 39.9 becomes "39.9".
        input.city_id = LKHelper.getCityIdManager().getCity().city_id;
        input.lat = "" + loc.latitude;
        input.lng = "" + loc.longitude;
        showProgressDialog("");
        // The reply is parsed as a MySentOrderList even though only one order is asked for.
        sendJsonRequest(new OrderDetailsRequest(this, input, MySentOrderList.class), new IRequestListener<MySentOrderList>() {
            @Override
            public void onSucceed(BaseRequest request, MySentOrderList response) {
                dismissDialog();
                // An empty or missing list leaves the views with their layout contents and shows
                // no message.
                if (response.list != null && response.list.size() > 0) {
                    update(response.list.get(0));
                }
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                dismissDialog();
                showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
            }
        });
    }

    private void update(MySentOrderList.MySentOrder order) {
        Order task = order.task;
        time.setText(task.add_time);
        ordersn.setText(task.order_sn_main);
        state.setText(task.status);
        content.setText(task.task_name);
        //最多三张图片
        for (int i = 0; i < imgs.length; i++) {
            // Slot i gets the i-th picture when there is one. Two pictures fill slots 0 and 1 and
            // hide slot 2. A null list hides all three slots.
            if (task.task_img != null && i < task.task_img.size()) {
                imgs[i].setImageUrl(task.task_img.get(i).img_url, VolleyImageLoader.imageLoader(LKApplication.instance()));
            } else {
                imgs[i].setVisibility(View.GONE);
            }
        }
        // The whole picture row is hidden when the list is null or empty.
        images.setVisibility(task.task_img == null || task.task_img.isEmpty() ? View.GONE : View.VISIBLE);
        //没有取货地址的订单不显示取货信息
        if (TextUtils.isEmpty(task.address_fetch)) {
            // Only the container is hidden, and its text views keep their layout text.
            getInfo.setVisibility(View.GONE);
        } else {
            qu.setText(task.address_fetch);
            getname.setText(task.name_fetch);
            getphone.setText(task.mobile_fetch);
        }
        song.setText(task.address);
        songname.setText(task.name);
        songphone.setText(task.mobile);
        hopetime.setText(task.end_time);
        // Amounts are shown exactly as the server sends them, with 元 appended and no formatting.
        tip.setText(task.total_tip + "元");
        cost.setText(task.cost + "元");
        //接单前跑客为空
        if (order.user == null || TextUtils.isEmpty(order.user.user_id)) {
            runners.setText("暂无跑客接单");
        } else {
            // The runner's nickname and phone are separated by two spaces.
            runners.setText(order.user.nick_name + "  " + order.user.phone_mob);
        }
        if (order.goods_list != null) {
            // Each goods entry becomes a plain TextView appended to the container. For example,
            // name 水, num 2 and price 3.00 give "水 x2  ￥3.00".
            for (Goods goods : order.goods_list) {
                TextView item = new TextView(this);
                item.setText(goods.goods_name + " x" + goods.num + "  ￥" + goods.price);
                goodList.addView(item);
            }
        }
    }
}
