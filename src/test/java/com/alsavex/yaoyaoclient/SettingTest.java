/*
 * Checks the settings items, the web page screen's progress bar, title, links and downloads, the
 * update offer driven by the server's app config, the push switch, sharing from the My tab and the
 * debug domain switch. Settings is opened through openSetting, which first runs the splash screen
 * so the configuration manager holds the server's config. Some tests edit server.db before that
 * call, so the splash fetches the changed config.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alsavex.yaoyaoclient.business.debug.DomainSwitchActivity;
import com.alsavex.yaoyaoclient.business.my.ShareActivity;
import com.alsavex.yaoyaoclient.business.my.setting.SettingActivity;
import com.alsavex.yaoyaoclient.business.start.MainActivity;
import com.alsavex.yaoyaoclient.business.start.SplashActivity;
import com.alsavex.yaoyaoclient.business.web.webview.LKWebActivity;
import com.alsavex.yaoyaoclient.common.Constants;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.widget.LKWebView;
import com.alsavex.yaoyaoclient.widget.SwitchView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (message, about us, version, push), sharing the app, and the server-address setting. */
public class SettingTest extends UserScreenTestBase {

    /** Settings, after the splash has stored the server's config as at every start. */
    private SettingActivity openSetting() {
        // The splash itself is not kept; only its loading of the config matters here.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The singleton was cleared in startServer, so this stays null until the splash's request
        // returns.
        waitFor(() -> LKHelper.getConfigurationManager().getConfiguration() != null);
        return open(LKIntentFactory.geneSettingBuilder().build());
    }

    @Test
    public void aLeftMessageReachesTheServer() {
        SettingActivity setting = openSetting();
        click(setting, R.id.setting_liuyan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reasondialog_content)).setText("跑得很快 & 很准时");
        dialog.findViewById(R.id.reasonbtn_right).performClick();
        // The screen finishes once the server accepts the message.
        waitFor(setting::isFinishing);

        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        // The first record in messages; the list starts empty for each test.
        JsonObject message = server.list("messages").get(0).getAsJsonObject();
        assertEquals(userId, message.get("user_id").getAsString());
        assertEquals("跑得很快 & 很准时", message.get("msg").getAsString());
    }

    @Test
    public void aboutUsOpensItsWebPageWithTheTitleAndProgressOfThePage() {
        SettingActivity setting = openSetting();
        click(setting, R.id.setting_about_us);
        LKWebActivity page = next(setting);
        String url = shadowOf(page.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(LKHelper.domainManager().getH5Host() + "paokeApply&act=useraboutus&"));

        View progress = page.findViewById(R.id.progress);
        // The chrome client is called directly to play a page load: at 40 the bar shows, and after
        // 100 it is gone.
        page.webView().getWebChromeClient().onProgressChanged(page.webView(), 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        page.webView().getWebChromeClient().onReceivedTitle(page.webView(), "关于我们");
        page.webView().getWebChromeClient().onProgressChanged(page.webView(), 100);
        assertEquals(View.GONE, progress.getVisibility());
        // The title received from the page must appear on the screen.
        assertTrue(texts(page.getWindow().getDecorView()).contains("关于我们"));
        assertFalse(page.webView().getSettings().getBlockNetworkImage());
    }

    @Test
    public void aLinkToAnotherSiteIsOpenedWithoutTheDevicesId() {
        SettingActivity setting = openSetting();
        click(setting, R.id.setting_about_us);
        LKWebActivity page = next(setting);
        // A link to another site is handed to the client; the loaded URL must be exactly the same,
        // with no parameters appended.
        page.webView().getWebViewClient().shouldOverrideUrlLoading(page.webView(), "http://www.app-site.example/shareapp/download.htm");
        assertEquals("http://www.app-site.example/shareapp/download.htm", shadowOf(page.webView()).getLastLoadedUrl());
    }

    @Test
    public void aDownloadFromAWebViewBuiltOnTheAppsContextIsHandedToAViewer() {
        // Built on the application context and not on an activity, so the viewer intent is
        // recorded on the application's shadow.
        LKWebView web = new LKWebView(RuntimeEnvironment.getApplication());
        // The arguments are URL, user agent, content disposition, MIME type and content length.
        shadowOf(web).getDownloadListener().onDownloadStart("http://www.app-site.example/shareapp/app.apk", "", "", "application/vnd.android.package-archive", 1);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.app-site.example/shareapp/app.apk", view.getDataString());
    }

    @Test
    public void aConfigWithoutAVersionCodeOffersNoUpdate() {
        // An empty version_code makes the version item report that the app is up to date.
        server.db.getAsJsonObject("appconfig").addProperty("version_code", "");
        SettingActivity setting = openSetting();
        click(setting, R.id.setting_version);
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionInTheConfigIsOfferedFromItsAddress() {
        JsonObject appconfig = server.db.getAsJsonObject("appconfig");
        // The test expects "2" to count as newer than the installed version.
        appconfig.addProperty("version_code", "2");
        appconfig.addProperty("version_address", "http://www.app-site.example/shareapp/download.htm");
        SettingActivity setting = openSetting();
        click(setting, R.id.setting_version);
        // The dialog's right button accepts the update.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        Intent download = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.app-site.example/shareapp/download.htm", download.getDataString());
        // Accepting opens the address in a viewer and finishes settings.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void thePushSwitchStopsPushAndStaysOff() {
        SwitchView push = openSetting().findViewById(R.id.swith_notify);
        // State 1 is on and 0 is off.
        assertEquals(1, push.getState());
        push.performClick();

        assertEquals(0, push.getState());
        assertFalse(LKHelper.LKPushManager.isServiceOn());
        // Opened directly because the config is already loaded; the switch must read its stored
        // off state.
        SettingActivity again = open(LKIntentFactory.geneSettingBuilder().build());
        assertEquals(0, ((SwitchView) again.findViewById(R.id.swith_notify)).getState());
    }

    @Test
    public void sharingFromTheMyTabHandsTheAppsDownloadLinkToTheShareSheet() {
        MainActivity main = ProfileTest.home(R.id.radio_5);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("13800138000"));
        click(main, R.id.fenxiang);
        ShareActivity share = next(main);
        click(share, R.id.sharebutton);

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share screen wraps its SEND intent in a chooser, which carries it in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app-site.example/shareapp/download.htm"));
    }

    @Test
    public void theDomainSwitchPointsTheAppAtTheChosenServer() {
        // as on a device, a spinner reports its selection after layout, not from setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property changes how Robolectric's spinner reports selection; the finally block
        // clears it so other tests keep the default.
        try {
            DomainSwitchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), DomainSwitchActivity.class));
            ((Spinner) screen.findViewById(R.id.spinner_domain_alias)).setSelection(1);
            // Layout then reports selection 1, which writes DOMAINS[1] into DomainManager and the
            // edit field.
            idleFor(100);

            assertEquals(Constants.DOMAINS[1], DomainManager.instance().getMainDomain());
            assertEquals(Constants.DOMAINS[1], ((EditText) screen.findViewById(R.id.edittxt_domain)).getText().toString());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }
}
