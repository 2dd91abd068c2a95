/*
 * Exercises the profile, apply-to-run and training screens end to end: each test opens a screen
 * from its intent, fills inputs, picks dialog items or photos, waits on the main looper for server
 * replies, and then checks toasts, views and the records held by the in-JVM server. Before each
 * test, one blue 30x20 image is put into the media store so the photo picker has something to
 * offer at the first grid position it clicks. showsThePhoto later recognises that image by its
 * width. choosePhoto plays the pick-then-crop round trip that every photo slot goes through, so
 * tests call it once per slot, in slot order.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.business.my.aboutme.AboutMeActivity;
import com.alsavex.yaoyaoclient.business.my.aboutme.RealInfoActivity;
import com.alsavex.yaoyaoclient.business.my.applyrunnner.ApplyActivity;
import com.alsavex.yaoyaoclient.business.start.MainActivity;
import com.alsavex.yaoyaoclient.business.web.webview.LKWebActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.photo.ChoosePhotoActivity;
import com.alsavex.yaoyaoclient.widget.SimpleTextItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Native graphics: the photo screens decode the picked photos as a device does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends UserScreenTestBase {

    /** A 30x20 photo on the device, as a camera app saves it. */
    @Before
    public void takePhoto() throws Exception {
        // Only name and MIME type are given; the media store picks the file path itself, which is
        // read back from the DATA column of the inserted row.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The URI returned by insert is queried at once, and try-with-resources closes the cursor
        // even if writing the file fails.
        try (Cursor saved = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The cursor starts before its first row, so getString(0) would fail without this
            // move.
            saved.moveToFirst();
            // The media store only records a path, so its directories must be created before the
            // file can be written there.
            Files.createDirectories(Paths.get(saved.getString(0)).getParent());
            Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (OutputStream out = Files.newOutputStream(Paths.get(saved.getString(0)))) {
                // The bytes are PNG although the row says image/jpeg, and PNG is lossless, so the
                // quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Set after the file exists, so code that asks Environment for the external storage state
        // finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The user taps the slot and picks the photo; the crop app (a host) answers with it as it is. */
    private static void choosePhoto(Activity screen, View slot) throws Exception {
        // The tap must start an activity for result; taking it here consumes it, so the next call
        // below returns the crop request and not the pick again.
        slot.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built from the very intent the screen sent, so it sees the same extras it
        // would on a device.
        ChoosePhotoActivity picker = Robolectric.buildActivity(ChoosePhotoActivity.class, pick.intent).setup().get();
        shadowOf((GridView) picker.findViewById(R.id.gridGallery)).performItemClick(0);
        // The picker's own result code and intent are handed back with the original request code,
        // as the system does when the picker closes.
        shadowOf(screen).callOnActivityResult(pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // No crop app runs, so the picked file is copied unchanged to the path in the crop's
        // "output" extra; REPLACE_EXISTING lets this succeed even if a file is already at that
        // path.
        Files.copy(Paths.get(crop.intent.getData().getPath()), Paths.get(((Uri) crop.intent.getParcelableExtra("output")).getPath()),
                StandardCopyOption.REPLACE_EXISTING);
        // The result carries no data intent, so the screen has to read the image from the output
        // file it asked the crop to write.
        shadowOf(screen).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);
    }

    private static AboutMeActivity openProfile() {
        AboutMeActivity profile = open(LKIntentFactory.geneAboutMeBuilder().build());
        // Tests read the profile's fields only after this view is shown, so they never see the
        // screen before its data is filled in.
        waitFor(() -> profile.findViewById(R.id.mll).isShown());
        return profile;
    }

    private static void pickItem(View row, int item) {
        row.performClick();
        // The row's click opens an AlertDialog; the item index is zero-based, so 0 on the sex row
        // gives the "男" checked later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Casts to SimpleTextItem, so an id of any other view type throws ClassCastException; the text
     * is set directly, with no key events.
     */
    private static void fill(Activity screen, int id, String text) {
        ((SimpleTextItem) screen.findViewById(id)).getInputView().setText(text);
    }

    /** Home, with the tab tapped. */
    static MainActivity home(int tabId) {
        // Static, so SettingTest reuses it; radio_5 is the tab with the My page, radio_3 the one
        // with the order pool.
        MainActivity main = open(LKIntentFactory.geneHomeBuilder().build());
        main.findViewById(tabId).performClick();
        return main;
    }

    @Test
    public void theSavedNicknameSexAndAvatarShowInTheProfileAndTheMyTab() throws Exception {
        // Fetched before any change; head is read from this same object after the upload with no
        // second find.
        JsonObject user = server.find("users", "user_id", userId);
        MainActivity main = home(R.id.radio_5);
        // The My tab shows the phone number once the user's data has loaded, so the later name
        // check cannot pass on stale content.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("13800138000"));
        main.findViewById(R.id.aboutme).performClick();
        AboutMeActivity profile = next(main);
        waitFor(() -> profile.findViewById(R.id.mll).isShown());
        // The padding spaces are kept on purpose: the reopened profile must show the name without
        // them.
        fill(profile, R.id.aboutme_name, " 小王 ");
        pickItem(profile.findViewById(R.id.aboutme_sex), 0);
        clickText(profile, "保存");
        // Waits for the server's reply toast, so the save is done before the My tab is checked.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The My tab of the still-open home screen must show the new name without being reopened.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("小王"));

        choosePhoto(profile, profile.findViewById(R.id.touxiang_rl));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for both the upload toast and the avatar drawable, since the image is loaded from
        // its URL after the upload.
        waitFor(() -> showsThePhoto(profile));
        String head = user.get("head").getAsString();
        // The stored head must be a URL under this server's /files/, on the port it was started
        // on.
        assertTrue(head, head.startsWith("http://127.0.0.1:" + server.port() + "/files/"));

        // A fresh screen loads again from the server, so these checks see what was saved and not
        // the first screen's inputs.
        AboutMeActivity again = openProfile();
        assertEquals("小王", ((SimpleTextItem) again.findViewById(R.id.aboutme_name)).getInput());
        assertEquals("男", ((SimpleTextItem) again.findViewById(R.id.aboutme_sex)).getSubTitle());
        assertEquals("13800138000", ((SimpleTextItem) again.findViewById(R.id.aboutme_phone)).getSubTitle());
        waitFor(() -> showsThePhoto(again));
    }

    /** The avatar shows the uploaded photo, loaded from its URL on the server. */
    private static boolean showsThePhoto(AboutMeActivity profile) {
        idleFor(100);  // the image loader hands out its images in batches, 100 ms apart
        Drawable shown = ((ImageView) profile.findViewById(R.id.touxiang_im)).getDrawable();
        // Width 30 marks the image from takePhoto; a placeholder of another size or a drawable
        // that is not a bitmap counts as not shown yet.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 30;
    }

    /** The order pool offers a new user to apply; the form is filled but for the photos. */
    private ApplyActivity fillApplication(MainActivity main, String name) {
        // findViewById returns null until the button's layout exists, so it is checked for null
        // before isShown.
        waitFor(() -> main.findViewById(R.id.get_no_find_bt) != null && main.findViewById(R.id.get_no_find_bt).isShown());
        main.findViewById(R.id.get_no_find_bt).performClick();
        ApplyActivity apply = next(main);
        fill(apply, R.id.apply_name, name);
        fill(apply, R.id.apply_sfz, "110101199001011234");
        fill(apply, R.id.apply_jjllr, "王大");
        fill(apply, R.id.apply_jjllrdh, "13800000099");
        // The dialog items are chosen by position; age item 1 is what the real-info screen later
        // shows as "90后".
        pickItem(apply.findViewById(R.id.apply_age), 1);
        pickItem(apply.findViewById(R.id.apply_jiaotong), 1);
        pickItem(apply.findViewById(R.id.apply_hangye), 3);
        pickItem(apply.findViewById(R.id.apply_zy), 1);
        return apply;
    }

    @Test
    public void anApplicationWithFourPhotosIsSentAndTheUserIsUnderReview() throws Exception {
        MainActivity main = home(R.id.radio_3);
        ApplyActivity apply = fillApplication(main, "王小二");
        choosePhoto(apply, apply.findViewById(R.id.apply_ll));
        choosePhoto(apply, apply.findViewById(R.id.v1));
        choosePhoto(apply, apply.findViewById(R.id.v2));
        choosePhoto(apply, apply.findViewById(R.id.v3));
        apply.findViewById(R.id.apply_ok).performClick();
        // Submitting uploads the photos and sends the form; the screen finishes only on success.
        waitFor(apply::isFinishing);

        assertEquals("申请成功，请耐心等待", ShadowToast.getTextOfLatestToast());
        // The server marks the user with is_identify "1", and the order pool tab then shows the
        // under-review text.
        assertEquals("1", server.find("users", "user_id", userId).get("is_identify").getAsString());
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("审核中,请耐心等待"));
        // the real-name info shows what was sent
        RealInfoActivity info = open(LKIntentFactory.geneRealInfoBuilder().build());
        waitFor(() -> info.findViewById(R.id.dd).isShown());
        assertEquals("王小二", ((SimpleTextItem) info.findViewById(R.id.apply_name1)).getSubTitle());
        assertEquals("90后", ((SimpleTextItem) info.findViewById(R.id.apply_age1)).getSubTitle());
        JsonObject sent = server.find("identifies", "name", "王小二");
        // card3 comes from the last slot, so a URL there shows that the fourth upload reached this
        // server.
        assertTrue(sent.toString(), sent.get("card3").getAsString().startsWith("http://127.0.0.1:" + server.port() + "/files/"));
    }

    @Test
    public void anApplicationSentAgainAfterAFailedUploadGoesWithAllFourPhotos() throws Exception {
        ApplyActivity apply = fillApplication(home(R.id.radio_3), "王小二");
        choosePhoto(apply, apply.findViewById(R.id.apply_ll));
        choosePhoto(apply, apply.findViewById(R.id.v1));
        choosePhoto(apply, apply.findViewById(R.id.v2));
        choosePhoto(apply, apply.findViewById(R.id.v3));
        // The port is kept because the app's domain was pointed at it in startServer; a restart on
        // another port would leave the app calling a dead address.
        int port = server.port();
        server.stop();  // the network is down for a moment
        apply.findViewById(R.id.apply_ok).performClick();
        // With the server down, the upload fails and the screen stays open with the form and
        // photos still in it.
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

        server.start(port);
        apply.findViewById(R.id.apply_ok).performClick();
        waitFor(apply::isFinishing);
        assertEquals("申请成功，请耐心等待", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.find("identifies", "name", "王小二");
        List<String> photos = new ArrayList<>();
        // Fields in slot order; a missing field makes get return null and getAsString throw. The
        // sorted distinct copy compared next equals this list only when the four URLs all differ
        // and already ascend, so a reused or dropped upload fails the check.
        for (String field : new String[]{"photo", "card1", "card2", "card3"}) {
            photos.add(sent.get(field).getAsString());
        }
        // four uploads, in the slots' order
        assertEquals(new ArrayList<>(new TreeSet<>(photos)), photos);
    }

    @Test
    public void anApplicationWithoutAChosenAgeIsRefused() {
        // Opened directly and with no dialog picks, so age is still unchosen while every text
        // field is filled.
        ApplyActivity apply = open(LKIntentFactory.geneApplyBuilder().build());
        fill(apply, R.id.apply_name, "王小二");
        fill(apply, R.id.apply_sfz, "110101199001011234");
        fill(apply, R.id.apply_jjllr, "王大");
        fill(apply, R.id.apply_jjllrdh, "13800000099");
        apply.findViewById(R.id.apply_ok).performClick();
        // Read right after the click, with no looper pass, so the check on the empty age runs
        // within the click itself.
        assertEquals("年龄不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApplicationWithoutANameIsRefusedWithoutARequest() {
        ApplyActivity apply = fillApplication(home(R.id.radio_3), "");
        apply.findViewById(R.id.apply_ok).performClick();
        // Runs one simulated second of main-looper work so anything the click posted has run
        // before the checks.
        idleFor(1000);

        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        // An empty identifies list means no application was sent.
        assertEquals(0, server.list("identifies").size());

        // the agreement and the web application page are on this machine
        String here = "http://127.0.0.1:" + server.port() + "/index.php?app=touch.paokeApply&act=";
        apply.findViewById(R.id.apply_textview).performClick();
        // The explicit type argument is needed because the result is used directly in a call
        // chain, where there is no target type for inference.
        String url = shadowOf(this.<LKWebActivity>next(apply).webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(here + "userprotocol"));
        // The H5 builder's intent opens the web application page itself, outside the apply screen.
        url = shadowOf(this.<LKWebActivity>open(LKIntentFactory.geneH5Builder().build()).webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(here + "paokeapply"));
    }

    @Test
    public void theTrainingPagesSuccessLinkEndsThePageAndReloadsTheProfile() {
        JsonObject user = server.find("users", "user_id", userId);
        // The user record is changed in place before the profile opens, so the profile's load
        // reads it as a runner with one title.
        user.addProperty("is_paoke", "1");
        user.add("titles", JsonParser.parseString("[{\"id\":\"1\",\"title_name\":\"准时达\"}]"));
        AboutMeActivity profile = openProfile();
        profile.findViewById(R.id.aboutme_gwpx).performClick();
        LKWebActivity page = next(profile);
        String url = shadowOf(page.webView()).getLastLoadedUrl();
        // The URL starts with the H5 host that startServer set, followed by the training page's
        // query and this user's id.
        assertTrue(url, url.startsWith(LKHelper.domainManager().getH5Host() + "paokeApply&act=paoketrain&user_id=" + userId));

        user.addProperty("is_train", "1");  // what the page's sign-up does on the server
        // The page's success link is fed straight to the web client, as the page would load it.
        shadowOf(page.webView()).getWebViewClient().shouldOverrideUrlLoading(page.webView(), "js://trainAdd?title=success");
        // The row changes only after the profile loads again and sees is_train, so this waits for
        // that reload.
        waitFor(() -> "已报名".equals(((SimpleTextItem) profile.findViewById(R.id.aboutme_gwpx)).getSubTitle()));
        assertTrue(page.isFinishing());
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // One entry in titles gives exactly one tag view.
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.runner_tagss)).getChildCount());
    }

    /** Clicks the view that shows the text (e.g. a title-bar button). */
    private static void clickText(Activity screen, String text) {
        // Searching from the decor view also covers title-bar buttons; a miss fails with the text
        // named instead of a NullPointerException.
        View found = find(screen.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no " + text);
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first, parents before children; the first exact match wins, with no trimming and
        // no visibility check, unlike texts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
