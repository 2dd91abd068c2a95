/*
 * Checks the first run against the replacement server. With the server up, the splash finishes
 * once the configuration has loaded and hands over to the city screen. Tapping a city on that
 * screen stores it, sends a local broadcast and starts home. With the server stopped before
 * launch, the splash shows a toast and finishes without starting any screen.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.alsavex.yaoyaoclient.business.start.ChooseCityActivity;
import com.alsavex.yaoyaoclient.business.start.SplashActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends ScreenTestBase {

    @Test
    public void splashLoadsTheConfigThenTheChosenCityIsStoredAndBroadcast() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the loaded configuration, then idles 1 s so that the splash's hand-over is due
        // before next() reads the started intent.
        waitFor(() -> LKHelper.getConfigurationManager().getConfiguration() != null);
        idleFor(1000);
        ChooseCityActivity cityScreen = next(splash);
        assertTrue(splash.isFinishing());

        // The receiver is registered before the tap because the tap sends the broadcast; the list
        // lets waitFor see when it has arrived.
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(cityScreen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.alsavex.yaoyaoclient.city_changge"));
        ListView list = cityScreen.findViewById(R.id.list_view);
        // The server's data gives three rows, and position 1 must be the one with id "2", as
        // checked after the tap.
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(1);

        // The stored city is checked straight after the click, while the broadcast is waited for,
        // since LocalBroadcastManager may deliver it later on the main looper.
        assertEquals("2", LKHelper.getCityIdManager().getCity().city_id);
        assertEquals("上海", LKHelper.getCityIdManager().getCity().city_name);
        waitFor(() -> !broadcasts.isEmpty());
        assertEquals("rrpt://home", shadowOf(cityScreen).getNextStartedActivity().getDataString());
        assertTrue(cityScreen.isFinishing());
    }

    @Test
    public void aFirstStartWithoutNetworkShowsTheErrorAndCloses() {
        // Stopping the server before launch makes the configuration load fail on a first run, so
        // the splash has nothing to go on and must give up.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
