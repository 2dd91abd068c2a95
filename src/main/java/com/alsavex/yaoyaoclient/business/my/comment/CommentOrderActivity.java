/*
 * Lets the user rate and comment on an order, identified by the order and id carried in the
 * launching intent. onCreate checks the intent, then fetches comment tags for the current city.
 * Only when those tags arrive are the views bound, so the cancel and commit buttons do nothing
 * until then. Tags appear in a grid where each tap toggles membership in selectedTags. Commit
 * sends the text, star score, visibility flag and comma-joined tag ids. After a successful
 * submission it broadcasts a local refresh intent, optionally favourites the runner, opens the
 * share screen and closes itself.
 */
package com.alsavex.yaoyaoclient.business.my.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.JsonUtil;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.data.ImageUrl;
import com.alsavex.yaoyaoclient.data.Order;
import com.alsavex.yaoyaoclient.data.OrderList;
import com.alsavex.yaoyaoclient.data.TagList;
import com.alsavex.yaoyaoclient.intent.CommentOrderBuilder;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.CollectRunnerRequest;
import com.alsavex.yaoyaoclient.request.CommentOrderRequest;
import com.alsavex.yaoyaoclient.request.GetCommentTagsRequest;
import com.alsavex.yaoyaoclient.widget.ScrollGridView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论订单
 */
public class CommentOrderActivity extends LKTitleBarActivity implements
        View.OnClickListener {
    private TagsAdapter adapter;
    private ScrollGridView grid;
    private Button cancle, commit;
    private CheckBox mCB, mCollect;
    private RatingBar mRB;
    private EditText comment;
    private CollectRunnerRequest mClooect;
    private CommentOrderRequest myComment;
    private Order myOrder;
    /**
     * Tag list re-encoded as JSON so the adapter can read each entry's "id" and "title_name"; it
     * stays null until the tag request succeeds, which leaves the grid empty.
     */
    private JSONArray tags;
    /**
     * Tags the user has picked, keyed by their "id" string, so tapping the same tag again removes
     * it rather than adding a duplicate.
     */
    private HashMap<String, JSONObject> selectedTags = new HashMap<String, JSONObject>();
    /**
     * Id from the intent; it is sent as paoke_id both in the comment and in the favourite request.
     */
    private String id;
    private GetCommentTagsRequest mRequest;
    private TagList mTags;

    /**
     * Fetches the tag list for the user's current city; any tag request still pending is cancelled
     * first so only the latest response is handled.
     */
    private void getTags() {
        if (mRequest != null) {
            mRequest.cancel();
        }
        GetCommentTagsRequest.Input input = new GetCommentTagsRequest.Input();
        input.city_id = LKHelper.getCityIdManager().getCity().city_id;
        mRequest = new GetCommentTagsRequest(this, input, TagList.class);
        showProgressDialog("");
        sendJsonRequest(mRequest, new IRequestListener<TagList>() {

            @Override
            public void onSucceed(BaseRequest baseRequest, TagList response) {
                mRequest = null;
                mTags = response;
                try {
                    // The typed list is serialised and parsed back into a JSONArray, the form the
                    // adapter reads; if parsing throws, tags keeps its previous value.
                    tags = new JSONArray(JsonUtil.Java2Json(CommentOrderActivity.this.mTags.list));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Views are bound only here, after tags exist, so when the request fails the
                // buttons never get listeners.
                initViews();
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest baseRequest, int code, String message) {
                mRequest = null;
                CommentOrderActivity.this.showToast(TextUtils.isEmpty(message) ? "网络请求出错" : message);
                dismissDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单评价");
        setContentView(R.layout.activity_commentorder);
        CommentOrderBuilder mBuilder = new CommentOrderBuilder(getIntent());
        myOrder = mBuilder.getOrder();
        id = mBuilder.getId();

        // Without an order or a non-empty id there is nothing to submit, so the screen closes
        // before any request is sent.
        if (myOrder == null || id == null || "".equals(id)) {
            finish();
        } else {
            getTags();
        }

    }

    private void initViews() {
        grid = (ScrollGridView) findViewById(R.id.grid_tags);
        adapter = new TagsAdapter();
        grid.setAdapter(adapter);

        comment = (EditText) findViewById(R.id.comment_comment);
        mRB = (RatingBar) findViewById(R.id.comment_star);
        mCB = (CheckBox) findViewById(R.id.comment_check);
        mCollect = (CheckBox) findViewById(R.id.collect_check);
        cancle = (Button) findViewById(R.id.comment_cancle);
        commit = (Button) findViewById(R.id.comment_commit);
        cancle.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    /**
     * Grid adapter over tags; the selected state lives in selectedTags rather than in the views,
     * so it survives view recycling.
     */
    class TagsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CommentOrderActivity.this).inflate(R.layout.item_shoptag, null, false);
                // The listener is attached once per inflated view and reads the tag stored on the
                // view at bind time, so a recycled view always toggles the tag it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JSONObject tag = (JSONObject) v.getTag();
                        String id = tag.optString("id");
                        if (selectedTags.containsKey(id)) {
                            selectedTags.remove(id);
                            v.setBackgroundResource(R.drawable.shop_tag_bg_normal);
                            TextView title = (TextView) v.findViewById(R.id.title);
                            title.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            selectedTags.put(id, tag);
                            TextView title = (TextView) v.findViewById(R.id.title);
                            v.setBackgroundResource(R.drawable.shop_tag_bg_selected);
                            title.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                });
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            JSONObject tag = tags.optJSONObject(position);
            String id = tag.optString("id");
            String name = tag.optString("title_name");
            title.setText(name);
            // The background is derived again from selectedTags on every bind because a recycled
            // view may still show the previous position's state.
            if (selectedTags.containsKey(id)) {
                convertView.setBackgroundResource(R.drawable.shop_tag_bg_selected);
                title.setTextColor(getResources().getColor(R.color.white));
            } else {
                convertView.setBackgroundResource(R.drawable.shop_tag_bg_normal);
                title.setTextColor(getResources().getColor(R.color.white));
            }
            convertView.setTag(tag);
            return convertView;
        }

    }

    /**
     * Builds and sends the comment; any submission still pending is cancelled first.
     */
    private void commentOrder() {
        if (myComment != null) {
            myComment.cancel();
        }
        CommentOrderRequest.Input input = new CommentOrderRequest.Input();
        input.content = comment.getText().toString().trim();
        input.paoke_id = id;
        if (selectedTags.size() == 0 || selectedTags == null) {
            input.paoke_titles = "";
        } else {
            input.paoke_titles = getTags(selectedTags);
        }
        // The float rating is sent as text, so four stars becomes "4.0".
        input.score = "" + mRB.getRating();
        input.task_id = myOrder.task_id;
        // A checked mCB sends cansee "0", an unchecked one sends "1".
        if (mCB.isChecked()) {
            input.cansee = "0";
        } else {
            input.cansee = "1";
        }
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        myComment = new CommentOrderRequest(this, input, ImageUrl.class);
        showProgressDialog("");
        sendJsonRequest(myComment, new IRequestListener<ImageUrl>() {

            @Override
            public void onSucceed(BaseRequest baseRequest, ImageUrl response) {
                myComment = null;
                try {
                    tags = new JSONArray(JsonUtil.Java2Json(mTags.list));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
                for (int i = 0; i < selectedTags.size(); i++) {

                }
                // The local broadcast lets receivers in the app registered for this action reload
                // after the comment is saved.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.alsavex.yaoyaoclient.GET_IT"));
                // The favourite request is issued only when the box is ticked; its result does not
                // change the flow, which goes on to the share screen and finishes.
                if (mCollect.isChecked()) {
                    collectRunner(id);
                } else {
                    showToast("操作成功");
                }
                Intent intent = LKIntentFactory.geneShareBuilder().build();
                startActivity(intent);
                finish();

            }

            @Override
            public void onFailed(BaseRequest baseRequest, int code, String message) {
                myComment = null;
                CommentOrderActivity.this.showToast(TextUtils.isEmpty(message) ? "网络请求出错" : message);
                dismissDialog();
            }
        });
    }

    /**
     * Adds the runner to the user's favourites; both outcomes only clear the request and dismiss
     * the dialog, showing nothing to the user.
     */
    private void collectRunner(String paoke_id) {
        if (mClooect != null) {
            mClooect.cancel();
        }
        CollectRunnerRequest.Input input = new CollectRunnerRequest.Input();
        input.paoke_id = paoke_id;
        input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        mClooect = new CollectRunnerRequest(this, input, OrderList.class);
        showProgressDialog("");
        sendJsonRequest(mClooect, new IRequestListener<OrderList>() {

            @Override
            public void onSucceed(BaseRequest baseRequest, OrderList response) {
                mClooect = null;
                dismissDialog();

            }

            @Override
            public void onFailed(BaseRequest baseRequest, int code, String message) {
                mClooect = null;
                dismissDialog();

            }
        });
    }

    /**
     * Joins the ids of the selected tags with commas in HashMap iteration order, which need not
     * match tap order: ids "3" and "7" build "3,7," and the substring drops the last comma, giving
     * "3,7".
     */
    private String getTags(HashMap<String, JSONObject> list) {
        if (list.size() == 0 || list == null) {
            showToast("数据错误");
            finish();
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = list.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            JSONObject val = list.get(key);
            sb.append(("" + val.optString("id")) + ",");
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Buttons are matched by identity against the fields bound in initViews.
     */
    @Override
    public void onClick(View v) {
        if (v == cancle) {
            finish();
        } else if (v == commit) {
            commentOrder();
        }
    }
}
