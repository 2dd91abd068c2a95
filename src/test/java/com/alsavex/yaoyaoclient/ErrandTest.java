/*
 * Robolectric tests that fill the errand and shop order forms the way a user does, answer the
 * screens those forms open, and check the task record the test server stores. Helpers open a form
 * and wait until it has loaded, pick saved addresses, tips and photos through the screens that
 * rows launch, and submit while checking the success toast and that exactly one task was added.
 * Several tests make the geocoder return nothing to force a failure, then put its earlier answer
 * back and retry.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.business.getorder.GetOrderFragmentActivity;
import com.alsavex.yaoyaoclient.business.index.ChooseRunnerActivity;
import com.alsavex.yaoyaoclient.business.index.GoodsListActivity;
import com.alsavex.yaoyaoclient.business.index.HelpToDoActivity;
import com.alsavex.yaoyaoclient.business.index.JustBuyActivity;
import com.alsavex.yaoyaoclient.business.index.ShopListActivity;
import com.alsavex.yaoyaoclient.business.my.address.ManageAddressActivity;
import com.alsavex.yaoyaoclient.business.start.MainActivity;
import com.alsavex.yaoyaoclient.data.IndexInfo;
import com.alsavex.yaoyaoclient.data.ShopListData;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.photo.ShopImageData;
import com.alsavex.yaoyaoclient.widget.SimpleImageItem;
import com.alsavex.yaoyaoclient.widget.coverflow.FancyCoverFlow;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.Collections;
import java.util.List;

/** Each kind of errand, and buying from a shop, placed through the forms against the server. */
public class ErrandTest extends UserScreenTestBase {

    /**
     * Waits for help_content so the form has finished loading before a test touches it.
     */
    private HelpToDoActivity openForm(Intent intent) {
        HelpToDoActivity form = open(intent);
        waitFor(() -> form.findViewById(R.id.help_content).isShown());
        return form;
    }

    /** The order form of store 201, as its row in the shop list opens it. */
    private ActivityController<JustBuyActivity> openShop() {
        // The store extra is built from the server's record, and the controller is returned so
        // that tests can pause and resume the form to have it take the goods result.
        ShopListData.StoreTempData store = new Gson().fromJson(server.find("stores", "store_id", "201"), ShopListData.StoreTempData.class);
        ActivityController<JustBuyActivity> buying = Robolectric.buildActivity(JustBuyActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), JustBuyActivity.class).putExtra("store", store).putExtra("type_id", "11")).setup();
        waitFor(() -> buying.get().findViewById(R.id.help_content).isShown());
        return buying;
    }

    /**
     * Reads the value line of a SimpleImageItem row, where the forms show the current choice.
     */
    private static String subtitle(Activity screen, int id) {
        return ((SimpleImageItem) screen.findViewById(id)).getSubTitleText();
    }

    /** Picks the row-th saved address in the address screen that the form's row opens. */
    private void pickAddress(Activity form, int rowId, int row) {
        click(form, rowId);
        ManageAddressActivity addresses = nextForResult(form);
        tapRow(addresses.findViewById(R.id.address_list), row);
        giveResult(form, addresses);
    }

    /**
     * Opens the tip sheet, moves the cover flow to position without animation and confirms. The
     * tests expect position p to give a tip of p + 5: 0 gives 5, 1 gives 6 and 5 gives 10.
     */
    private void pickTip(Activity form, int position) {
        click(form, R.id.help_money);
        ((FancyCoverFlow) sheet().findViewById(R.id.cf_time_choose)).setSelection(position, false);
        sheet().findViewById(R.id.btn_submit).performClick();
    }

    private JsonObject submit(Activity form) {
        // Counting tasks before the click lets the new task be read at index placed, the one the
        // click appended.
        int placed = server.list("tasks").size();
        click(form, R.id.apply_ok);
        // The form closes itself on success, and only then is the toast checked.
        waitFor(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(placed + 1, server.list("tasks").size());
        return server.list("tasks").get(placed).getAsJsonObject();
    }

    /** The photo picker and the crop screen answer with a photo of the device. */
    private void pickPhoto(Activity form) throws Exception {
        // External storage is reported as mounted while the form starts the picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(form, R.id.button);
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The picker must be started through a custom-scheme URI rather than an explicit activity.
        assertEquals("rrpt://choosephoto", pick.getDataString());
        File photo = new File(form.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 JPEG is written so the later upload and serving work on actual image
            // bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShopImageData picked = new ShopImageData();
        picked.oriPath = photo.getPath();
        ArrayList<ShopImageData> photos = new ArrayList<>();
        photos.add(picked);
        // The picker answers with a list of ShopImageData under arrayPhotos, and the form then
        // starts the crop screen.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("arrayPhotos", photos));
        Intent crop = shadowOf(form).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra("output");
        // The crop screen is expected to write to the output URI the form gave it, so the photo is
        // copied there before the answer OK.
        Files.copy(photo.toPath(), Paths.get(cropped.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** The order's photo is served back at the URL it was sent with. */
    private static void assertServed(JsonObject task) throws Exception {
        // The task's first image must have an img_url that can be fetched and returns at least one
        // byte.
        String url = task.getAsJsonArray("task_img").get(0).getAsJsonObject().get("img_url").getAsString();
        try (InputStream served = new URL(url).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
    }

    /**
     * Covers the whole buy-for-me path: a new address made on the way, a concrete time, a tip, a
     * collected runner and a photo, all checked on the stored task.
     */
    @Test
    public void buyForMeGoesWithANewAddressTimeTipRunnerAndAPhotoThatIsServedBack() throws Exception {
        // A runner record is added straight to the server's users and collected by the user. The
        // chooser's first row is expected to be this user, whose id the task later carries as
        // push_paoke.
        JsonObject runner = new JsonObject();
        runner.addProperty("user_id", "601");
        runner.addProperty("nick_name", "老李");
        runner.addProperty("is_paoke", "1");
        runner.addProperty("score", "5");
        runner.addProperty("work_status", "1");
        server.list("users").add(runner);
        collect("601");
        HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("1").build());
        type(form, R.id.name, "买两瓶矿泉水");

        // A new address is made in the manager opened from the delivery row, and its joined text
        // then shows on that row.
        click(form, R.id.help_song);
        ManageAddressActivity addresses = nextForResult(form);
        type(addresses, R.id.edit_name, "张三");
        type(addresses, R.id.edit_tel, "13900139000");
        type(addresses, R.id.edit_add, "1号楼101");
        pickPlace(addresses);
        click(addresses, R.id.edit_commit);
        waitFor(addresses::isFinishing);
        giveResult(form, addresses);
        assertEquals("天安门1号楼101", subtitle(form, R.id.help_song));

        // Confirming the time sheet without turning it must give a concrete time, not the
        // as-soon-as-possible default. That exact text must come back as the task's end_time.
        click(form, R.id.help_time);
        sheet().findViewById(R.id.btn_submit).performClick();
        String wanted = subtitle(form, R.id.help_time);
        assertNotEquals("尽快", wanted);
        pickTip(form, 5);
        assertEquals("10", subtitle(form, R.id.help_money));

        // The chooser's first row is selected and confirmed, and the runner's nick name then shows
        // on the form's row.
        click(form, R.id.help_sb);
        ChooseRunnerActivity runners = nextForResult(form);
        tapRow(runners.findViewById(R.id.collect_list1), 0);
        click(runners, R.id.runnerdetail_col1);
        giveResult(form, runners);
        assertEquals("老李", subtitle(form, R.id.help_sb));

        pickPhoto(form);
        JsonObject task = submit(form);
        // Type 1 is the buy-for-me errand, and the record must carry the user, city 1, status 3
        // and the chosen runner.
        assertEquals(userId, task.get("user_id").getAsString());
        assertEquals("1", task.get("city_id").getAsString());
        assertEquals("代买", task.get("task_type_text").getAsString());
        assertEquals("买两瓶矿泉水", task.get("task_name").getAsString());
        assertEquals("天安门1号楼101", task.get("address").getAsString());
        // songLat must be the latitude of the place picked for the new delivery address.
        assertEquals("39.9087", task.get("songLat").getAsString());
        assertEquals(wanted, task.get("end_time").getAsString());
        assertEquals("10", task.get("tip").getAsString());
        assertEquals("601", task.get("push_paoke").getAsString());
        assertEquals("3", task.get("status_id").getAsString());
        assertServed(task);
    }

    /** The user turns the picker to the value, as a swipe does. */
    private static void turn(NumberPicker picker, int value) {
        // setValue alone does not call the change listener, so the listener is called by hand with
        // the old and new values, as a swipe would.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void aTimeChosenAndThenAnotherDayAreSentAsThePickersShowThem() {
        // nine in the morning, so today still has several times
        TimeZone zone = TimeZone.getDefault();
        // The offset is chosen so that local time is now in the nine o'clock hour. Example: at
        // 14:xx UTC the offset is -5 hours, which gives 09:xx local.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(9 - LocalDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("1").build());
            click(form, R.id.help_time);
            NumberPicker time = sheet().findViewById(R.id.time);
            // The time is turned first and the day second, and the chosen time index must survive
            // the day change. The row must then read tomorrow followed by the time the picker
            // shows.
            turn(time, 2);
            turn(sheet().findViewById(R.id.day), 1);
            sheet().findViewById(R.id.btn_submit).performClick();
            assertEquals("明天 " + time.getDisplayedValues()[time.getValue()], subtitle(form, R.id.help_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPhotoPickedAfterTheCardIsTakenOutIsCroppedIntoTheAppsOwnFolder() {
        HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("1").build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(form, R.id.button);
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The card is removed after the picker starts but before its answer, and the crop output
        // is then expected in the app's own files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShopImageData picked = new ShopImageData();
        // The photo file need not exist, because only the crop target is checked.
        picked.oriPath = new File(form.getCacheDir(), "photo.jpg").getPath();
        ArrayList<ShopImageData> photos = new ArrayList<>(Arrays.asList(picked));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("arrayPhotos", photos));
        Uri cropped = shadowOf(form).getNextStartedActivity().getParcelableExtra("output");
        assertEquals(form.getFilesDir().getPath(), new File(cropped.getPath()).getParent());
    }

    /**
     * A first load that fails must not block later loads: the next sort tap must still fill the
     * list.
     */
    @Test
    public void aRunnerSortTappedAfterTheFirstLoadFailedLoadsTheList() throws Exception {
        collect("101");
        // The real answer for the test position is kept so it can be restored after the empty
        // answer makes the first load fail.
        List<Address> place = SDKInitializer.getGeocoder().getFromLocation(39.9087, 116.3975, 1);
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.emptyList());
        ChooseRunnerActivity runners = open(LKIntentFactory.geneChooseRunnerBuilder().build());
        // This toast marks the failed first load.
        waitFor(() -> "网络不佳，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(place);
        // Now that the geocoder answers again, tapping the grade sort must load the list and show
        // the collected runner.
        click(runners, R.id.collect_grade1);
        ListView list = runners.findViewById(R.id.collect_list1);
        waitFor(() -> texts(list).contains("李强"));
    }

    @Test
    public void aConfirmBeforeTheListHasLoadedChoosesNoRunnerEvenAfterAnEarlierChoice() throws Exception {
        collect("101");
        ChooseRunnerActivity first = open(LKIntentFactory.geneChooseRunnerBuilder().build());
        tapRow(first.findViewById(R.id.collect_list1), 0);
        click(first, R.id.runnerdetail_col1);
        // A confirmed choice returns ids as the runner's id and nick name joined by a comma.
        assertEquals("101,李强", shadowOf(first).getResultIntent().getStringExtra("ids"));
        // The second chooser's load fails, so its list stays empty. Confirming there must return
        // an empty ids, not the first screen's choice.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.emptyList());
        ChooseRunnerActivity again = open(LKIntentFactory.geneChooseRunnerBuilder().build());
        waitFor(() -> "网络不佳，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        click(again, R.id.runnerdetail_col1);
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("ids"));
    }

    /**
     * Checks that a failed submit followed by a retry does not add the photo twice.
     */
    @Test
    public void anErrandSentAgainAfterTheLocationFailedGoesWithItsPhotoOnce() throws Exception {
        address("张三", "前门大街2号", 39.8990, 116.3980);
        HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("4").build());
        type(form, R.id.name, "帮忙排队挂号");
        pickAddress(form, R.id.help_song, 0);
        pickTip(form, 0);
        pickPhoto(form);
        // Submitting while the geocoder answers nothing must show the location error. After the
        // answer is restored, the second submit must send exactly one image.
        List<Address> place = SDKInitializer.getGeocoder().getFromLocation(39.9087, 116.3975, 1);
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.emptyList());
        click(form, R.id.apply_ok);
        waitFor(() -> "定位服务异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(place);
        assertEquals(1, submit(form).getAsJsonArray("task_img").size());
    }

    /**
     * Delivery picks both ends from saved addresses, and the fee the server prices from their
     * distance is shown and then sent.
     */
    @Test
    public void deliverTakesBothAddressesFromTheListAndIsPricedByTheirDistance() {
        // Each record's addr_id is kept to compare with the task's qu_id and song_id.
        String pickup = address("李四", "王府井大街1号", 39.9152, 116.4110).get("addr_id").getAsString();
        String delivery = address("张三", "和平里北街5号", 39.9500, 116.4500).get("addr_id").getAsString();
        HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("3").build());
        type(form, R.id.name, "送一份文件");
        pickAddress(form, R.id.help_qu, 0);
        pickAddress(form, R.id.help_song, 1);
        // The fee loads only after both addresses are set. The row shows price and distance, here
        // 14 for 5.1 km between the two saved points, and cost on the task must match.
        waitFor(() -> subtitle(form, R.id.help_lufei).startsWith("￥"));
        assertEquals("￥14(5.1km)", subtitle(form, R.id.help_lufei));
        pickTip(form, 0);

        JsonObject task = submit(form);
        assertEquals(pickup, task.get("qu_id").getAsString());
        assertEquals("王府井大街1号", task.get("address_fetch").getAsString());
        assertEquals(delivery, task.get("song_id").getAsString());
        assertEquals("14", task.get("cost").getAsString());
        // No time was chosen, so end_time keeps the as-soon-as-possible default.
        assertEquals("尽快", task.get("end_time").getAsString());
        assertEquals("5", task.get("tip").getAsString());
    }

    @Test
    public void anErrandCanBeOrderedAgainFromItsTaskId() {
        address("张三", "前门大街2号", 39.8990, 116.3980);
        HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("4").build());
        // For type 4 the delivery row is titled as the place where the errand is done.
        assertEquals("办事地址", ((SimpleImageItem) form.findViewById(R.id.help_song)).getTitleText());
        type(form, R.id.name, "帮忙排队挂号");
        pickAddress(form, R.id.help_song, 0);
        pickTip(form, 3);
        JsonObject first = submit(form);

        // Opened with only the task id, the form must fill type, description and address from the
        // earlier task. The wait is on the address because other loads may finish first.
        HelpToDoActivity again = openForm(LKIntentFactory.geneHelpToDoDetailBuilder()
                .setTaskId(first.get("task_id").getAsString()).build());
        // the general time choices may come before the earlier order
        waitFor(() -> "前门大街2号".equals(subtitle(again, R.id.help_song)));
        pickTip(again, 1);
        JsonObject second = submit(again);
        // A new task id shows that a second task was placed rather than the first one changed. The
        // type, name and address must carry over, and the new tip must apply.
        assertNotEquals(first.get("task_id"), second.get("task_id"));
        assertEquals("4", second.get("task_type").getAsString());
        assertEquals("帮忙排队挂号", second.get("task_name").getAsString());
        assertEquals(first.get("song_id"), second.get("song_id"));
        assertEquals("6", second.get("tip").getAsString());
    }

    @Test
    public void homeTurnsStraightToThePlacedErrandUnderWay() {
        address("张三", "前门大街2号", 39.8990, 116.3980);
        // Home is opened first so that it is already running when the form finishes.
        MainActivity main = open(LKIntentFactory.geneHomeBuilder().build());
        HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("4").build());
        type(form, R.id.name, "帮忙排队挂号");
        pickAddress(form, R.id.help_song, 0);
        pickTip(form, 3);
        submit(form);
        // After the submit, home must show the sent list containing the new errand, with radio_4
        // checked.
        waitFor(() -> main.findViewById(R.id.mysent_list1) != null && texts(main.findViewById(R.id.mysent_list1)).contains("帮忙排队挂号"));
        assertTrue(((RadioButton) main.findViewById(R.id.radio_4)).isChecked());
        // the order pool's tab was not made on the way
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GetOrderFragmentActivity));
    }

    @Test
    public void anAdOpensAnActivityOrder() {
        // An ad record whose id matches the activity id given to the form.
        JsonObject ad = new JsonObject();
        ad.addProperty("id", "701");
        ad.addProperty("title", "端午送粽子");
        ad.addProperty("actcode", "1");
        server.list("ads").add(ad);
        address("张三", "前门大街2号", 39.8990, 116.3980);
        // Here the type extra carries the ad title instead of a type number. The task is expected
        // as type 5 with that title as its name and with the activity id.
        HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("端午送粽子").setActivityId("701").build());
        pickAddress(form, R.id.help_song, 0);
        pickTip(form, 0);
        JsonObject task = submit(form);
        assertEquals("5", task.get("task_type").getAsString());
        assertEquals("活动", task.get("task_type_text").getAsString());
        assertEquals("701", task.get("activity_id").getAsString());
        assertEquals("端午送粽子", task.get("task_name").getAsString());
    }

    @Test
    public void anEmptyDescriptionIsRefusedBeforeAnyRequest() {
        address("张三", "前门大街2号", 39.8990, 116.3980);
        HelpToDoActivity form = openForm(LKIntentFactory.geneHelpToDoDetailBuilder().setType("1").build());
        pickAddress(form, R.id.help_song, 0);
        pickTip(form, 0);
        int tasks = server.list("tasks").size();
        // The idle gives any request time to run, so an unchanged task count shows that none was
        // sent. The submit button must also stay enabled.
        click(form, R.id.apply_ok);
        idleFor(1000);
        assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(tasks, server.list("tasks").size());
        assertTrue(form.findViewById(R.id.apply_ok).isEnabled());
    }

    /**
     * A shop order starts from the shop list, gathers goods in the goods screen and sends them as
     * goods_list together with the fee, tip and photo.
     */
    @Test
    public void twoGoodsBoughtFromAShopAreSentInGoodsListWithAPhoto() throws Exception {
        // Tag 11 is the shop category that both the shop list and the task's type text use.
        JsonObject tag = new JsonObject();
        tag.addProperty("id", "11");
        tag.addProperty("app_name", "便利店");
        server.list("tags").add(tag);
        address("张三", "和平里北街5号", 39.9500, 116.4500);
        IndexInfo.Quick quick = new IndexInfo.Quick();
        quick.id = "11";
        quick.app_name = "便利店";
        ShopListActivity shops = open(new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class).putExtra("shop", quick));
        ListView list = shops.findViewById(R.id.list);
        // Row 1 is store 201, and its name, address and distance are checked after the tap.
        tapRow(list, 1);
        assertEquals(Arrays.asList("王府井便利店", "东城区王府井大街88号", "1.4公里"), texts(list.getChildAt(1)));

        // The intent the shop list started is replayed into a controller, so the form opens as the
        // real launch would open it.
        ActivityController<JustBuyActivity> buying = Robolectric.buildActivity(JustBuyActivity.class,
                shadowOf(shops).getNextStartedActivity()).setup();
        JustBuyActivity form = buying.get();
        waitFor(() -> form.findViewById(R.id.help_content).isShown());
        assertEquals("东城区王府井大街88号", subtitle(form, R.id.help_qu));
        click(form, R.id.help_sg);
        GoodsListActivity goods = nextForResult(form);
        ListView goodsList = goods.findViewById(R.id.list);
        waitFor(() -> goodsList.getCount() == 3);
        idleFor(100);
        // Plus is tapped twice on the first goods row and once on the second, with idles between
        // taps for the list to redraw. That makes three items totalling 13.0.
        goodsList.getChildAt(0).findViewById(R.id.goods_list_item_btn_plus).performClick();
        idleFor(100);
        goodsList.getChildAt(0).findViewById(R.id.goods_list_item_btn_plus).performClick();
        idleFor(100);
        goodsList.getChildAt(1).findViewById(R.id.goods_list_item_btn_plus).performClick();
        assertEquals("3件商品,共计13.0元", ((TextView) goods.findViewById(R.id.price)).getText().toString());
        click(goods, R.id.submit);
        assertTrue(goods.isFinishing());
        // The goods summary is expected on the form only after a pause and a resume.
        buying.pause().resume();
        assertEquals("3件商品,共计13.0元", subtitle(form, R.id.help_sg));

        pickAddress(form, R.id.help_song, 0);
        waitFor(() -> subtitle(form, R.id.help_lufei).startsWith("￥"));
        assertEquals("￥14(5.1km)", subtitle(form, R.id.help_lufei));
        pickTip(form, 1);
        pickPhoto(form);
        JsonObject task = submit(form);
        assertServed(task);
        assertEquals("201", task.get("store_id").getAsString());
        assertEquals("11", task.get("task_type").getAsString());
        assertEquals("便利店", task.get("task_type_text").getAsString());
        assertEquals("东城区王府井大街88号", task.get("address_fetch").getAsString());
        assertEquals("6", task.get("tip").getAsString());
        assertEquals("14", task.get("cost").getAsString());
        // There must be two goods lines: goods 301 with num 2 and the other goods with num 1.
        JsonArray bought = task.getAsJsonArray("goods_list");
        assertEquals(2, bought.size());
        for (JsonElement e : bought) {
            String id = e.getAsJsonObject().get("goods_id").getAsString();
            assertEquals("301".equals(id) ? "2" : "1", e.getAsJsonObject().get("num").getAsString());
        }
    }

    /**
     * The fetch row of a shop order can also be set from the saved addresses, which replaces the
     * store's own address.
     */
    @Test
    public void aShopOrdersFetchAddressIsPickedFromTheSavedAddresses() {
        address("张三", "和平里北街5号", 39.9500, 116.4500);
        JustBuyActivity form = openShop().get();
        pickAddress(form, R.id.help_qu, 0);
        assertEquals("和平里北街5号", subtitle(form, R.id.help_qu));
    }

    @Test
    public void aShopOrderSentAgainAfterARefusalGoesWithItsPhotoOnce() throws Exception {
        address("张三", "和平里北街5号", 39.9500, 116.4500);
        ActivityController<JustBuyActivity> buying = openShop();
        JustBuyActivity form = buying.get();
        pickAddress(form, R.id.help_song, 0);
        pickTip(form, 0);
        pickPhoto(form);
        // Submitting without goods is refused with the choose-goods toast. After one item is
        // added, the resubmit must still carry the photo exactly once.
        click(form, R.id.apply_ok);
        waitFor(() -> "请选择商品".equals(ShadowToast.getTextOfLatestToast()));
        click(form, R.id.help_sg);
        GoodsListActivity goods = nextForResult(form);
        ListView goodsList = goods.findViewById(R.id.list);
        waitFor(() -> goodsList.getCount() == 3);
        idleFor(100);
        goodsList.getChildAt(0).findViewById(R.id.goods_list_item_btn_plus).performClick();
        click(goods, R.id.submit);
        buying.pause().resume();
        assertEquals(1, submit(form).getAsJsonArray("task_img").size());
    }
}
