/*
 * Both Baidu searchers are built before the views, and each writes its replies into one shared row
 * list that the inner adapter draws by row type. Every text change asks for suggestions, and each
 * reply replaces all rows. A place search shows a progress dialog that its reply closes. A tapped
 * row either ends the screen with a result or starts a place search. Both searchers are released
 * in onDestroy.
 */
package com.alsavex.yaoyaoclient.business.my.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.data.City;

import java.util.ArrayList;

/**
 * 搜索地址: the typed text brings place suggestions of the current city. A suggestion with a point
 * is returned with result 11 under "address"; a suggestion without one (a mere keyword), or the
 * text itself sent with the search key, is searched as places, and the picked place is returned
 * with result 22 under "address2".
 */
public class LocationAndPoiSearchActivity extends LKTitleBarActivity implements
        AdapterView.OnItemClickListener {

    private EditText mSearch;
    private ListView mList;
    /**
     * Draws mItems. Every change to mItems is followed by notifyDataSetChanged so the list
     * redraws.
     */
    private Adapter mAdapter;
    /**
     * Rows: SuggestionResult.SuggestionInfo or PoiInfo.
     */
    private ArrayList<Object> mItems = new ArrayList<Object>();
    /**
     * Created in initSearch and released in onDestroy, as is mPoiSearch.
     */
    private SuggestionSearch mSuggestionSearch;
    private PoiSearch mPoiSearch;
    /**
     * Sent as the city of both the suggestion and the place searches, and empty when no city is
     * chosen.
     */
    private String mCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_and_poi_search);
        setTitle("搜索地址");
        // The city only narrows the search; a user may be logged in without a chosen city.
        City city = LKHelper.getCityIdManager().getCity();
        mCity = city == null ? "" : city.city_name;
        // The searchers exist before the text watcher and editor listener that call them are
        // attached.
        initSearch();
        initViews();
    }

    private void initViews() {
        mSearch = (EditText) findViewById(R.id.edit_search_poi);
        mList = (ListView) findViewById(R.id.edit_search_poi_list);
        mAdapter = new Adapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes text of only spaces count as empty, so it clears the rows instead
                // of sending a request.
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                // The reply comes back asynchronously in the suggestion listener set in
                // initSearch, which rebuilds the rows.
                mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(key).city(mCity));
            }
        });
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a place search. Returning true consumes
                // it, and other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPoi(mSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void initSearch() {
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult result) {
                // The list is rebuilt from scratch, so the suggestions replace earlier suggestions
                // and earlier place results alike.
                mItems.clear();
                if (result != null && result.getAllSuggestions() != null) {
                    for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
                        // A suggestion without a key has nothing to show or search with, so it is
                        // dropped.
                        if (!TextUtils.isEmpty(info.key)) {
                            mItems.add(info);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Closes the dialog opened in searchPoi on every reply, including null or empty
                // ones.
                dismissDialog();
                mItems.clear();
                if (result != null && result.getAllPoi() != null) {
                    for (PoiInfo info : result.getAllPoi()) {
                        // Only places with coordinates become rows. If none is left, the toast
                        // below tells the user.
                        if (info.location != null) {
                            mItems.add(info);
                        }
                    }
                }
                if (mItems.isEmpty()) {
                    showToast("没有找到该地址");
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
            }
        });
    }

    private void searchPoi(String key) {
        // Empty text sends nothing and opens no dialog.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        showProgressDialog("");
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity).keyword(key));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mItems directly because the list has no header rows.
        Object item = mItems.get(position);
        if (item instanceof SuggestionResult.SuggestionInfo) {
            SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) item;
            // A suggestion without a point is only a keyword. Its key is searched as places, the
            // place results replace the rows, and the screen stays open.
            if (info.pt == null) {
                searchPoi(info.key);
                return;
            }
            Intent data = new Intent();
            data.putExtra("address", info);
            setResult(11, data);
        } else {
            Intent data = new Intent();
            data.putExtra("address2", (PoiInfo) item);
            setResult(22, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both searchers, whose listeners refer to this activity.
        mSuggestionSearch.destroy();
        mPoiSearch.destroy();
    }

    /**
     * Renders the mixed rows, reusing convertView when given. A suggestion shows its key with city
     * and district joined, and a place shows its name and address.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.address_item, parent, false);
            }
            TextView name = (TextView) view.findViewById(R.id.poiName);
            TextView address = (TextView) view.findViewById(R.id.poiAddress);
            Object item = mItems.get(position);
            if (item instanceof SuggestionResult.SuggestionInfo) {
                SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) item;
                name.setText(info.key);
                // Null parts are left out, so city "A" with a null district shows "A", and city
                // "A" with district "B" shows "AB".
                address.setText((info.city == null ? "" : info.city) + (info.district == null ? "" : info.district));
            } else {
                PoiInfo info = (PoiInfo) item;
                name.setText(info.name);
                address.setText(info.address);
            }
            return view;
        }
    }
}
