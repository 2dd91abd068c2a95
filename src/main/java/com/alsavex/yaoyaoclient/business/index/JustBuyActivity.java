/*
 * Collects the details of an errand or purchase task for one store and submits it to the server.
 * onCreate loads the store's expected-time and tip options into mData, which the tip and time
 * pickers then use. Child activities return the fetch address, delivery address and chosen
 * runners, and a delivery address triggers a cost lookup. On commit, local images are uploaded one
 * at a time, each success calling back into reqUpPhoto. After the last image, the current location
 * is requested and addAddress sends the task. The fields, picked-image lists and the persisted ids
 * list are shared across these callbacks.
 */
package com.alsavex.yaoyaoclient.business.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elvonia.common.Log;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.BaseImagePickCropActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.common.LocationManager;
import com.alsavex.yaoyaoclient.data.AddressInfo;
import com.alsavex.yaoyaoclient.data.ImageData;
import com.alsavex.yaoyaoclient.data.ImageUrl;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.data.Location;
import com.alsavex.yaoyaoclient.data.MicroGoods;
import com.alsavex.yaoyaoclient.data.MyCost;
import com.alsavex.yaoyaoclient.data.OneMore;
import com.alsavex.yaoyaoclient.data.ShopListData;
import com.alsavex.yaoyaoclient.data.TimeData;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.AddNewTaskRequest;
import com.alsavex.yaoyaoclient.request.GetCostRequest;
import com.alsavex.yaoyaoclient.request.GetHopeDateByStoreIdRequest;
import com.alsavex.yaoyaoclient.request.PostTaskPic;
import com.alsavex.yaoyaoclient.widget.H5_dialog;
import com.alsavex.yaoyaoclient.widget.HorizonImageView;
import com.alsavex.yaoyaoclient.widget.SimpleImageItem;
import com.alsavex.yaoyaoclient.widget.coverflow.FancyCoverUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the image picker's add-button listener, the click handler for every tappable row, and
 * the request listener for image uploads only; other requests pass their own anonymous listeners.
 */
public class JustBuyActivity extends BaseImagePickCropActivity implements HorizonImageView.IAddBtnListener, View.OnClickListener, IRequestListener<Object> {

    private SimpleImageItem qu;
    private SimpleImageItem song;
    private SimpleImageItem time;
    private SimpleImageItem help_lufei;
    private SimpleImageItem money;
    private SimpleImageItem sg;
    private HorizonImageView imageView;
    private Button commit;
    private TextView title;
    private ScrollView mScrollView;
    private AddressInfo songAddressInfo;
    private AddressInfo quAddressInfo;
    private MyCost myCost;
    private LinearLayout help_content;
    private SimpleImageItem sb;
    private EditText desc;


    //取代码
    public static final int QU_CODE=1;
    //送代码
    public static final int SONG_CODE=2;
    //选择跑客
    public static final int CHOOSE_RUNNER = 3;
    public static final int CHOOSE_GOODS = 4;
    /**
     * Reset to 1 on each commit and incremented after each uploaded image; being static, the
     * counter is shared by all instances of this activity.
     */
    private static int uploadIndex;

    private AddNewTaskRequest mAddRequest;

    private GetHopeDateByStoreIdRequest mHope;

    private TimeData mData;

    private GetCostRequest cost;

    private IndexInfo.Quick mQuick;

    /**
     * Holds chosen runner ids, each followed by a comma (for example "7,9,"); addAddress strips
     * the last comma before sending.
     */
    private StringBuilder ids=new StringBuilder();
    private StringBuilder names=new StringBuilder();

    private String idAndName;

    /**
     * Cleared on every commit; if it is non-empty when uploads finish, submission stops with a
     * toast instead of calling doAction.
     */
    private ArrayList<String> listFailPath=new ArrayList<String>();
    /**
     * Used as a queue of picked image paths: reqUpPhoto removes entries from the front until it
     * reaches a local file.
     */
    private ArrayList<String> listImgPath=new ArrayList<String>();
    /**
     * Collects the final image URLs in picked order, whether already remote or returned by an
     * upload.
     */
    private ArrayList<String> listImgUrl=new ArrayList<String>();
    private ShopListData.StoreTempData store;

    private String activity_id;

    private String task_type_id;

    private String task_id;

    private OneMore mOneMore;

    private String flag;

    /**
     * Once getHopeDate finds mQuick's id in the saved ids list this becomes false, and nothing
     * here sets it back to true.
     */
    private Boolean isShow=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empties the mini cart so the goods summary in onResume and the goods string from
        // getJsonList start from nothing for this task.
        LKHelper.miniCartManager().clearMiniCart();
        if(!LKHelper.isLogin()){
            Intent in = LKIntentFactory.genetLoginBuilder().build();
            startActivity(in);
            this.finish();
        }

        setContentView(R.layout.activity_justbuy);
        // The "store" extra must be present: its name, address and store_id are read throughout,
        // including in every request.
        store=(ShopListData.StoreTempData)getIntent().getSerializableExtra("store");
        task_type_id=getIntent().getStringExtra("type_id");
        setTitle(store.store_name);
        initViews();
        // Fills mData, which getTIPS and the time dialog read, so the pickers only offer server
        // values once this request has returned.
        getHopeDate();
        addGuideImage();
    }
    private void initViews() {
        title=(TextView)getTitleBar().getCustomContentView().findViewById(R.id.title_bar_title);
        qu=(SimpleImageItem)findViewById(R.id.help_qu);
        song=(SimpleImageItem)findViewById(R.id.help_song);
        time=(SimpleImageItem)findViewById(R.id.help_time);
        help_lufei=(SimpleImageItem)findViewById(R.id.help_lufei);
        money=(SimpleImageItem)findViewById(R.id.help_money);
        sg=(SimpleImageItem)findViewById(R.id.help_sg);
        sb=(SimpleImageItem)findViewById(R.id.help_sb);

        mScrollView=(ScrollView)findViewById(R.id.sl);

        commit=(Button)findViewById(R.id.apply_ok);
        commit.setOnClickListener(this);
        qu.setOnClickListener(this);
        song.setOnClickListener(this);
        sg.setOnClickListener(this);
        time.setOnClickListener(this);
        money.setOnClickListener(this);
        sb.setOnClickListener(this);
        help_content=(LinearLayout)findViewById(R.id.help_content);
        desc=(EditText)findViewById(R.id.name);
        desc.setHint("想要帮忙办什么事？您随便填吧^_^");
        help_lufei.setSubTitle("请选择送货地址");
        time.setSubTitle("尽快");
        sb.setSubTitle("不指定");
        sg.setSubTitle("请选择");
        qu.setSubTitle(store.address);
        imageView=(HorizonImageView)findViewById(R.id.cont_image);
        imageView.setAddListner(this);

        // Makes sure a non-null ids list is persisted, because addGuideImage iterates the stored
        // list without checking it for null.
        List<String> list = LKHelper.getIdsManager().getIdsList();
        if (list == null) {
            list = new ArrayList<String>();
            LKHelper.getIdsManager().updateIdsObj(list);
        }
    }

    /**
     * Opens an H5 dialog for mQuick's id. On confirm, the id is added to the persisted ids list
     * unless it is already there. A later getHopeDate then finds the id and sets isShow to false,
     * so the dialog is not shown again.
     */
    private void showH5(Boolean isShow) {
        if(isShow){
            final H5_dialog mDialog=new H5_dialog(JustBuyActivity.this, LKHelper.domainManager().getH5Host()+"tags&act=tag_service&id="+mQuick.id);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setH5DialogListener(new H5_dialog.MyH5DialogListener() {
                @Override
                public void ensure(String money) {
                    Boolean isSave=true;
                    List<String> list = LKHelper.getIdsManager().getIdsList();
                    if(list==null){
                        mDialog.dismiss();
                        mDialog.cancel();
                    }else{
                        if(list.size()!=0){
                            for(int i=0;i<list.size();i++){
                                if(mQuick.id.equals(list.get(i))){
                                    isSave=false;
                                    break;
                                }
                            }
                            if(isSave){
                                list.add(mQuick.id);
                                LKHelper.getIdsManager().updateIdsObj(list);
                            }
                        }else{
                            list.add(mQuick.id);
                            LKHelper.getIdsManager().updateIdsObj(list);
                        }
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                }
            });
            mDialog.show();
        }

    }

    /**
     * Shows the guide overlay at most once per task_type_id, tracked in the same persisted list
     * that showH5 uses. If the id is already stored it returns early; otherwise it records the id
     * and covers help_content's FrameLayout parent with a full-size image. Tapping the image
     * removes it.
     */
    public void addGuideImage() {

        View view = getWindow().getDecorView().findViewById(
                R.id.help_content);

        if (view != null) {

            List<String> list = LKHelper.getIdsManager().getIdsList();
            Boolean isSave=true;
            for(int i=0;i<list.size();i++){
                if(task_type_id.equals(list.get(i))){
                    isSave=false;
                    break;
                }
            }
            if(isSave){
                list.add(task_type_id);
                LKHelper.getIdsManager().updateIdsObj(list);
            }else{
                return;
            }
            ViewParent viewParent = view.getParent();
            // The overlay is added only when the parent is a FrameLayout, but the id is recorded
            // either way, so no other parent ever shows it later.
            if (viewParent instanceof FrameLayout) {
                final FrameLayout frameLayout = (FrameLayout) viewParent;
                final ImageView guideImage = new ImageView(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                guideImage.setLayoutParams(params);
                guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                guideImage.setImageResource(R.drawable.mc);
                guideImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameLayout.removeView(guideImage);// 点击移除提示图
                    }
                });
                frameLayout.addView(guideImage);// 添加到内容上
            }
        }
    }

    /**
     * Checks the fetch address, then the time, then the tip, and shows a toast for only the first
     * empty one. It returns true only when all three have text.
     */
    private boolean checkValid() {
        if(TextUtils.isEmpty(qu.getSubTitleText().toString().trim())){
            showToast("地址不能为空");
        }else if(TextUtils.isEmpty(time.getSubTitleText().toString().trim())){
            showToast("期望完成时间不能为空");
        }else if(TextUtils.isEmpty(money.getSubTitleText().toString().trim())){
            showToast("服务费不能为空");
        }else{
            return true;
        }
        return false;
    }

    /**
     * Builds the tip choices as strings. With server data, the count is (max-min)/step+1: min=5,
     * max=20, step=5 gives "5","10","15","20". With max=22, (22-5)/5 is still 3, so the list is
     * the same and 22 never appears. Without data it offers 5 through 200, which is 196 entries.
     */
    public List<String> getTIPS() {
        StringBuilder sb = new StringBuilder();
        List<String> tempList = new ArrayList<String>();
        if(mData!=null&&mData.money!=null){
            for (int i=0;i<=(Integer.valueOf(mData.money.max)-Integer.valueOf(mData.money.min))/Integer.valueOf(mData.money.step);i++){
                tempList.add(""+(Integer.valueOf(mData.money.step)*i+Integer.valueOf(mData.money.min)));
            }
        }else{
            for (int i = 5; i <= 200; i++) {// 从5到200个
                // The builder is cleared on each pass so it holds only the current number.
                sb.delete(0, sb.length());
                tempList.add(sb.append(i).toString());
            }
        }

        return tempList;
    }



    @Override
    protected void onImagePrepared(String path) {
        imageView.addImage(path);
    }

    @Override
    protected void getOther(String path) {
    }

    @Override
    public void onAddClicked() {
        // The chosen image comes back through onImagePrepared, which appends its path to the
        // horizontal image view.
        pickAndCropImage(1);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in initViews.
        if(v==money){
            FancyCoverUtil facyCoverUtil = new FancyCoverUtil();
            facyCoverUtil.showDialog(getWindow(), this, mScrollView,getTIPS(),money.getSubTitle());
        }else if(v==time){
            FancyCoverUtil facyCoverUtil = new FancyCoverUtil();
            facyCoverUtil.showTimeDialog(getWindow(), this, mScrollView,time.getSubTitle(),mData);
        }else if(v==qu){
            Intent in=LKIntentFactory.geneManageAddressBuilder().setType("qu").build();
            startActivityForResult(in, QU_CODE);

        }else if(v==song){
            Intent in=LKIntentFactory.geneManageAddressBuilder().setType(song.getTitleText()).build();
            startActivityForResult(in, SONG_CODE);
        }else if(v==commit){
            // Copies the image view's paths so the upload queue can be consumed without changing
            // the view's own list. The URL and failure lists are cleared so a repeated commit
            // starts over.
            uploadIndex = 1;
            listImgPath = new ArrayList<String>(imageView.getPaths());
            this.listFailPath.clear();
            this.listImgUrl.clear();
            reqUpPhoto();
        }else if(v==sb){
            // Passes the current comma-terminated ids so the chooser can mark the runners already
            // picked.
            Intent in = LKIntentFactory.geneChooseRunnerBuilder().setIds(
                    ids.toString()).build();
            startActivityForResult(in, CHOOSE_RUNNER);
        }else if(v==sg){
            Intent intent=new Intent(this,GoodsListActivity.class);
            intent.putExtra("id",store.store_id);
            intent.putExtra("name",store.store_name);
            startActivityForResult(intent, CHOOSE_GOODS);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, including from GoodsListActivity, so the goods row reflects the
        // current cart. The total is rounded to one decimal place, half-up, so 12.36 is shown as
        // 12.4.
        BigDecimal bd= new BigDecimal(LKHelper.miniCartManager().getMiniCartMoney()).setScale(1, BigDecimal.ROUND_HALF_UP);

        if(LKHelper.miniCartManager().getMiniCartCount()!=0){
            sg.setSubTitle(LKHelper.miniCartManager().getMiniCartCount()+"件商品,"+"共计"+bd+"元");
        }else{
            sg.setSubTitle("请选择");
        }
    }

    /**
     * A location fix is needed because map_lat and map_lng are taken from it. A fix with a null
     * province only shows a toast and sends nothing.
     */
    private void doAction() {
        LKHelper.locationManager().requestLocation(
                new LocationManager.ILocationListener() {
                    @Override
                    public void receiveLocation(Location loc) {
                        if (loc.province != null) {
                            addAddress(loc);
                        }else{
                            showToast("定位服务异常，请稍后再试");
                        }

                    }
                });

    }


    private void addAddress(Location loc) {
        // Disables commit while a submission is pending; both request callbacks enable it again.
        commit.setEnabled(false);
        // Cancels any earlier submission still in flight so only one AddNewTaskRequest is pending
        // at a time.
        if (mAddRequest != null)
            mAddRequest.cancel();

        AddNewTaskRequest.Input input = new AddNewTaskRequest.Input();
        if (checkValid()) {
            input.user_id = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
            input.title = desc.getText().toString();

            if(null==mQuick&&TextUtils.isEmpty(task_id)){
                input.task_type =  flag;
            }else if(null==mQuick&&!TextUtils.isEmpty(task_id)){
                input.task_type =flag;
            }else if(null!=mQuick){
                input.task_type =mQuick.id;
            }
            input.task_type =  task_type_id;
            // The contact mobile comes from the delivery address; without one, empty strings are
            // sent for the delivery fields.
            if(songAddressInfo!=null){
                input.song_id=songAddressInfo.addr_id;
                input.mobile=songAddressInfo.phone_mob;
                input.mobile_fetch="";
            }else{
                input.song_id="";
                input.mobile="";
                input.mobile_fetch="";
            }


            if(quAddressInfo!=null)
                input.qu_id=quAddressInfo.addr_id;
            else
                input.qu_id="";
            if(myCost!=null){
                input.cost=myCost.cost;
            }

            input.address = song.getSubTitleText();

            input.store_id =store.store_id;
            // The display text "尽快" (as soon as possible) is sent as "0"; any other chosen time is
            // sent as its subtitle text.
            input.valid_time=time.getSubTitleText().equals("尽快") ? "0" : time.getSubTitleText();
            input.address_fetch = qu.getSubTitleText();
            input.tip = money.getSubTitleText();
            input.map_lat = ""+loc.latitude;
            input.map_lng = ""+loc.longitude;
            input.city_id = LKHelper.getCityIdManager().getCity().city_id;
            // Drops the trailing comma, so "7,9," is sent as "7,9".
            if(!TextUtils.isEmpty(ids)){
                input.push_paokes=ids.toString().substring(0, ids.toString().length() - 1);
            }else{
                input.push_paokes="";
            }
            // A non-empty activity_id forces task_type to "5", which replaces the value set above.
            if(TextUtils.isEmpty(activity_id)){
                input.activity_id="";
            }else{
                input.activity_id=activity_id;
                input.task_type=5+"";
            }
            // getImgs needs a non-empty list, which this size check guarantees.
            if(listImgUrl!=null&&listImgUrl.size()!=0){
                input.img=getImgs(listImgUrl);
            }else{
                input.img="";
            }
            input.goodsList=getJsonList();
            mAddRequest = new AddNewTaskRequest(this, input, ImageUrl.class);
            showProgressDialog("");
            // On success the activity finishes and sends local broadcasts. "close_sent" is sent
            // only when mOneMore is set, while "GET_IT" and "send" are always sent.
            sendJsonRequest(mAddRequest, new IRequestListener<ImageUrl>() {

                @Override
                public void onSucceed(BaseRequest request, ImageUrl response) {
                    mAddRequest = null;
                    showToast("添加成功");
                    dismissDialog();
                    finish();
                    commit.setEnabled(true);
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(
                                    new Intent(
                                            "com.alsavex.yaoyaoclient.GET_IT"));
                    if(mOneMore!=null){
                        LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(
                                new Intent(
                        "com.alsavex.yaoyaoclient.close_sent"));
                    }
                    //发送消息
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                            new Intent("com.alsavex.yaoyaoclient.send"));
                }

                @Override
                public void onFailed(BaseRequest request, int errCode,
                                     String errMsg) {
                    mAddRequest = null;
                    commit.setEnabled(true);

                    showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg);
                    dismissDialog();

                }
            });
        }
    }

    /**
     * Joins the URLs with commas and cuts off the last comma, so ["a","b"] becomes "a,b,", then
     * "a,b". The list must be non-empty.
     */
    private String getImgs(ArrayList<String> list) {
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<list.size();i++){
            sb.append(list.get(i)+",");
        }
        return sb.toString().substring(0,sb.toString().length()-1);
    }

    /**
     * Only result codes 11, 22 and 33 from the matching request codes are used; any other result
     * leaves the fields unchanged. CHOOSE_GOODS has no branch here, because onResume refreshes the
     * goods row instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==QU_CODE){
            if(11==resultCode){
                quAddressInfo = (AddressInfo) data.getExtras().getSerializable("quaddress");
                qu.setSubTitle(quAddressInfo.address);
            }
        }else if(requestCode==SONG_CODE){
            if(22==resultCode){
                songAddressInfo = (AddressInfo) data.getExtras().getSerializable("songaddress");
                song.setSubTitle(songAddressInfo.address);
                // A new delivery address changes the delivery fee, so the cost is fetched again
                // for this address and store.
                getCost();
            }

        }else if (requestCode == CHOOSE_RUNNER) {
            if (33== resultCode) {
                idAndName=data.getExtras().getString("ids");
                getIdsAndNames();
                if(!TextUtils.isEmpty(idAndName)){
                    // Strips the trailing comma from the names for display, so "A,B," is shown as
                    // "A,B".
                    sb.setSubTitle(names.toString().substring(0, names.toString().length() - 1));
                }else{
                    sb.setSubTitle("未指定");
                }

            }
        }

    }

    /**
     * Splits alternating id,name pairs: "7,A,9,B" gives ids "7,9," and names "A,B,". An empty
     * input resets ids but leaves names as they were.
     */
    private void getIdsAndNames() {
        if(TextUtils.isEmpty(idAndName)){
            ids=new StringBuilder();
        }else{
            ids=new StringBuilder();
            names=new StringBuilder();
            String[] arr=idAndName.split(",");
            for(int i=0;i<arr.length;i++){
                String string=arr[i];
                if (i%2==1){
                    names.append(string+",");
                }else{
                    ids.append(string+",");
                }
            }
        }


    }
    private PostTaskPic reqUploadPic;
    private ImageData imageUrl;
    /**
     * Moves leading remote (http/https) paths straight into listImgUrl, stops at the first local
     * path and uploads it. onSucceed calls back in after each upload, so images go one at a time
     * and URLs keep the picked order. For example, with a remote URL, then a local file, then
     * another remote URL: the first is moved, the file is uploaded, and on the next call the last
     * URL is moved and doAction runs.
     */
    private void reqUpPhoto() {

        // The form is checked again on every step of the upload chain, not only on commit.
        if (checkValid()) {

            String path = null;
            while (listImgPath.size() > 0) {
                path = listImgPath.remove(0);
                if (path.startsWith("http://") || path.startsWith("https://")) {
                    listImgUrl.add(path);
                    path = null;
                } else
                    break;
            }
            if (!TextUtils.isEmpty(path)) {
                PostTaskPic.Input input = PostTaskPic.getRawInput();
                input.file = path;
                reqUploadPic = new PostTaskPic(getApplication(), input, ImageData.class);
                sendUploadRequest(reqUploadPic, this);

            } else if (listFailPath.size() > 0) {
                showFiledDialog();
            } else {
                doAction();
            }
        }
    }

    private void showFiledDialog() {
        showToast("部分图片上传失败！");
    }

    /**
     * Handles only the upload request. An empty returned URL is logged and the chain stops there
     * without submitting.
     */
    @Override
    public void onSucceed(BaseRequest request, Object response) {
        if(request==reqUploadPic){
            reqUploadPic = null;
            imageUrl = (ImageData) response;
            String url=imageUrl.result.url;
            if (TextUtils.isEmpty(url)) {
                Log.e("上传商户图成功，返回的图片URL为空");
            } else {
                listImgUrl.add(url);
                // If more paths remain, the chain continues with the next one. Otherwise a
                // non-empty failure list ends with a toast, and an empty one proceeds to location
                // and submission.
                if (listImgPath.size() > 0) {
                    uploadIndex++;
                    reqUpPhoto();
                } else if (listFailPath.size() > 0) {
                    showFiledDialog();
                } else {
                    doAction();
                }
            }
        }

    }
    /**
     * Any upload failure ends the chain: the pending reference is dropped and the server message
     * is shown.
     */
    @Override
    public void onFailed(BaseRequest request, int errCode, String errMsg) {
        reqUploadPic = null;
        dismissDialog();
        showToast(errMsg);
    }

    /**
     * Fetches the store's time and tip options. On success, mData is stored and the form is made
     * visible; if mQuick is set, the H5 dialog is shown unless its id was saved earlier. On
     * failure, the activity closes.
     */
    private void getHopeDate() {
        if (mHope != null)
            mHope.cancel();

        GetHopeDateByStoreIdRequest.Input input= new GetHopeDateByStoreIdRequest.Input();
        input.id=store.store_id;
        mHope = new GetHopeDateByStoreIdRequest(this, input, TimeData.class);
        showProgressDialog("");
        sendJsonRequest(mHope, new IRequestListener<TimeData>() {

            @Override
            public void onSucceed(BaseRequest request,TimeData response) {
                mHope= null;
                if(response!=null){
                    mData=response;
                    help_content.setVisibility(View.VISIBLE);
                    if(mQuick!=null){
                        List<String> list = LKHelper.getIdsManager().getIdsList();
                        // With no saved list, the dialog is dismissed and showH5 is not called.
                        if(list==null){
                            dismissDialog();
                            return;
                        }else{
                            if(list.size()!=0){
                                for(int i=0;i<list.size();i++){
                                    if(mQuick.id.equals(list.get(i))){
                                        isShow =false;
                                        break;
                                    }
                                }
                                showH5(isShow);
                            }else{
                                showH5(isShow);
                            }
                        }
                    }

                }
                dismissDialog();
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                mHope=null;
                showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg            );
                finish();
                dismissDialog();

            }
        });

    }

    /**
     * Must run only after songAddressInfo is set, which onActivityResult ensures. A successful
     * response shows the fee with its distance, such as "￥8(2.5km)", and stores myCost for the
     * submission. A failure closes the activity.
     */
    private void getCost() {
        if (cost != null)
            cost.cancel();

        GetCostRequest.Input input= new GetCostRequest.Input();
        input.addr_id=songAddressInfo.addr_id;
        input.store_id=store.store_id;
        cost = new GetCostRequest(this, input, MyCost.class);
        showProgressDialog("");
        sendJsonRequest(cost, new IRequestListener<MyCost>() {

            @Override
            public void onSucceed(BaseRequest request,MyCost response) {
                cost= null;
                if(response!=null){
                    help_lufei.setSubTitle("￥"+response.cost+"("+response.distance+"km)");
                    myCost=response;
                    dismissDialog();
                }
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                cost=null;
                showToast(TextUtils.isEmpty(errMsg) ? "网络请求出错" : errMsg            );
                finish();
                dismissDialog();

            }
        });

    }

    /**
     * Reads the shared static mini cart and builds an "id,num;" string rather than JSON. For
     * example, goods 10 with 2 items and goods 11 with 1 item give "10,2;11,1;", keeping the
     * trailing semicolon. The order follows the map's iteration order.
     */
    private String getJsonList() {
        HashMap<String,MicroGoods> newMap = new HashMap<String,MicroGoods>();
        Map<String, MicroGoods> miniCart = MiniCartManager.miniCart;
        List<MicroGoods> listValue= new ArrayList<MicroGoods>();
        for (Map.Entry<String, MicroGoods> e : miniCart.entrySet())
            listValue.add(e.getValue());
        JSONArray list=new JSONArray();
        int count=listValue.size();
        StringBuffer temp=new StringBuffer();
        for(int i=0;i<count;i++){
            temp.append(listValue.get(i).goods_id+","+listValue.get(i).num+";");
        }

        return temp.toString();

    }
}
