/*
 * Shows the stores for one quick-entry category passed in the intent under "shop", and opens
 * JustBuyActivity for the store that is tapped. On creation and on each pull-to-refresh it asks
 * the location manager for a fix. It then sends a GetShopListRequest with the category id and,
 * when a location is available, latitude and longitude. A successful reply replaces shopListData
 * and tells the inner adapter to redraw. The adapter reads that field directly, so the list stays
 * empty until the first reply arrives.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.ShopListData;
import com.alsavex.yaoyaoclient.request.GetShopListRequest;
import com.alsavex.yaoyaoclient.widget.LKNetworkImageView;

/**
 * 展示分类的商户列表
 *
 */
public class ShopListActivity extends LKTitleBarActivity {

    /**
     * Holds the request in flight so a newer fetch can cancel it; it is reset to null when a reply
     * or a failure arrives.
     */
    private GetShopListRequest mRequest;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ShopListData shopListData;

    private ListView listView;

    private ListAdapter mAdapter;

    /**
     * Category chosen on the previous screen; its id is sent as tag_id and passed on as type_id.
     */
    private IndexInfo.Quick quick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shoplist);

        // Views and the adapter are set up before the intent is read; quick must be set before
        // doAction, since getList reads quick.id.
        initViews();

        quick = (IndexInfo.Quick) getIntent().getSerializableExtra("shop");

        setTitle(quick.app_name);

        doAction();

    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe);
        listView = (ListView) findViewById(R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                Intent intent = new Intent(ShopListActivity.this, JustBuyActivity.class);
                // The position maps straight into storeList, which matches the adapter rows; this
                // screen then finishes, so back does not return to it.
                intent.putExtra("store", shopListData.storeList.get(position));
                intent.putExtra("type_id", quick.id);
                ShopListActivity.this.startActivity(intent);
                ShopListActivity.this.finish();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                doAction();

                // The spinner stops right away; progress of the new fetch is shown by the dialog
                // opened in getList instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        mAdapter = new ListAdapter(this);

        listView.setAdapter(mAdapter);
    }


    private void doAction() {


        // The list is fetched only inside the location callback, so nothing is requested until the
        // location manager answers.
        LKHelper.locationManager().requestLocation(
                new LocationManager.ILocationListener() {

                    @Override
                    public void receiveLocation(Location loc) {

                        getList(loc);
                    }
                });


    }

    private void getList(Location loc) {

        // Cancelling the earlier request keeps a slow older reply from overwriting the list after
        // a refresh.
        if (mRequest != null) {
            mRequest.cancel();
        }

        GetShopListRequest.Input input = new GetShopListRequest.Input();

        // Coordinates are sent only with a non-null location; otherwise lat and lng stay unset in
        // the input.
        if (loc != null && TextUtils.isEmpty(loc.latitude + "") == false) {
            input.lat = loc.latitude + "";
            input.lng = loc.longitude + "";
        }

        input.tag_id = quick.id;


        mRequest = new GetShopListRequest(this, input, ShopListData.class);

        showProgressDialog("");

        sendJsonRequest(mRequest, new IRequestListener<ShopListData>() {

            @Override
            public void onSucceed(BaseRequest request, ShopListData response) {



                // Replacing the whole data object and then notifying makes getCount and getView
                // read the new store list.
                shopListData = response;
                mRequest = null;

                mAdapter.notifyDataSetChanged();

                dismissDialog();

            }

            @Override
            public void onFailed(BaseRequest request, int errorCode,
                                 String message) {
                mRequest = null;

                // Falls back to a generic network error text when the server gives no message.
                showToast(TextUtils.isEmpty(message) ? "网络请求出错" : message);

                dismissDialog();
            }
        });

    }


    /**
     * Inner rather than static so it can read the activity's shopListData on every call.
     */
    public class ListAdapter extends BaseAdapter{
        LayoutInflater inflater ;

        public ListAdapter(Context c){

            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Returns 0 while no reply has arrived or while the store list is null or empty.
            return shopListData != null && shopListData.storeList!=null && shopListData.storeList.size() != 0?shopListData.storeList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return shopListData.storeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView==null){
                convertView= inflater.inflate(R.layout.item_shop, null);
                viewHolder = new  ViewHolder();

                viewHolder.name = (TextView) convertView.findViewById(R.id.shop_name);

                viewHolder.img = (LKNetworkImageView) convertView.findViewById(R.id.shop_img);

                viewHolder.sent = (TextView) convertView.findViewById(R.id.shop_sent);

                viewHolder.address = (TextView) convertView.findViewById(R.id.shop_address);

                viewHolder.shop_distance = (TextView) convertView.findViewById(R.id.shop_distance);

                convertView.setTag(viewHolder);

            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.img.setUrl(shopListData.storeList.get(position).logo);

            viewHolder.name.setText(shopListData.storeList.get(position).store_name);

            viewHolder.address.setText(shopListData.storeList.get(position).address);

            // Distance is shown as the server gives it, with the kilometre suffix appended, e.g.
            // 1.2 gives "1.2公里".
            viewHolder.shop_distance.setText(shopListData.storeList.get(position).distance+"公里");


            return convertView;
        }

        class ViewHolder{

            LKNetworkImageView img;
            TextView name,sent,address,shop_distance;

        }
    }
}
