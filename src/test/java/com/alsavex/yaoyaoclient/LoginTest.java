/*
 * Tests login by phone number, logout and the login broadcast against the seed users in the shared
 * server data. logIn types a number, taps the login button and waits for the screen to finish,
 * which marks a login the server accepted. One test also starts a local HttpServer and points
 * DomainManager at it to read the query string a later request carries.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.business.my.setting.SettingActivity;
import com.alsavex.yaoyaoclient.business.start.LoginActivity;
import com.alsavex.yaoyaoclient.business.start.SplashActivity;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.Config;
import com.alsavex.yaoyaoclient.intent.GoHomeBuilder;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.alsavex.yaoyaoclient.request.ConfigRequest;
import com.elvonia.network.HttpService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

public class LoginTest extends ScreenTestBase {

    /**
     * Waits for the screen to finish, so it suits only numbers expected to log in. A refused
     * number leaves the screen open, as the empty-number test shows.
     */
    private LoginActivity logIn(LoginActivity screen, String mobile) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(mobile);
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(screen::isFinishing);
        return screen;
    }

    @Test
    public void loggingInStoresTheUserAndLaterRequestsCarryItsId() throws Exception {
        // A one-element array lets the anonymous receiver set a flag the test reads, since a
        // captured local must be effectively final.
        final boolean[] broadcast = new boolean[1];
        // The receiver is registered before login so that the login_in broadcast sent during login
        // is caught.
        LocalBroadcastManager.getInstance(LKApplication.instance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter("com.alsavex.yaoyaoclient.login_in"));
        // the "接单" tab opens login with type "2" and closes home
        LoginActivity login = logIn(open(LKIntentFactory.genetLoginWithParamBuilder().setType("2").build()), "13800000001");

        String userId = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        // The stored user's id leads back to the server's users row that holds the typed number.
        assertEquals("13800000001", server.find("users", "user_id", userId).get("phone_mob").getAsString());
        assertTrue(broadcast[0]);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals("rrpt://home", home.getDataString());
        // The type given to the login intent is passed on to the home intent and read back through
        // GoHomeBuilder.
        assertEquals("2", new GoHomeBuilder(home).getType());

        final String[] query = new String[1];
        // Port 0 takes a free port. The handler keeps the query of the request and answers a bare
        // code 1000. That body is 13 bytes, the length sendResponseHeaders declares.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            query[0] = ex.getRequestURI().getQuery();
            ex.sendResponseHeaders(200, 13);
            ex.getResponseBody().write("{\"code\":1000}".getBytes());
            ex.close();
        });
        http.start();
        // Every later request goes to this domain, so the config request below reaches the local
        // server.
        DomainManager.instance().setMainDomain("http://127.0.0.1:" + http.getAddress().getPort() + "/index.php?app=mobile3.");
        HttpService.instance(LKApplication.instance()).sendJsonRequest(
                new ConfigRequest(LKApplication.instance(), new ConfigRequest.Input(), Config.class), null);
        waitFor(() -> query[0] != null);
        http.stop(0);
        // Only the query matters: it must carry the logged-in user's id. The query is checked
        // after the server has stopped.
        assertTrue(query[0], query[0].contains("user_id=" + userId));
    }

    @Test
    public void anEmptyNumberIsRefusedWithoutARequest() {
        LoginActivity login = open(LKIntentFactory.genetLoginBuilder().build());
        login.findViewById(R.id.btn_login).performClick();
        // No number is typed. After a second of idling, only the empty-number toast has appeared,
        // the screen stays open and no one is logged in.
        idleFor(1000);

        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(LKHelper.isLogin());
    }

    @Test
    public void logoutClearsTheUserAndTheSameNumberLogsInAsTheSameUser() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> LKHelper.getConfigurationManager().getConfiguration() != null);
        logIn(open(LKIntentFactory.genetLoginBuilder().build()), "13800000002");
        String userId = LKHelper.getUseInfoManager().getUserInfo().user.user_id;

        SettingActivity setting = open(LKIntentFactory.geneSettingBuilder().build());
        // Logout clears the user at once, with no wait, and finishes settings. next then gives the
        // login screen that settings started.
        setting.findViewById(R.id.btn_logout).performClick();
        assertNull(LKHelper.getUseInfoManager().getUserInfo());
        assertTrue(setting.isFinishing());

        logIn(next(setting), "13800000002");
        // The same number logs in as the same user_id. The users list still has a single row for
        // it, so a second login adds no duplicate.
        assertEquals(userId, LKHelper.getUseInfoManager().getUserInfo().user.user_id);
        assertEquals(1, server.rows("users", u -> "13800000002".equals(u.get("phone_mob").getAsString())).size());
    }
}
