/*
 * Drives the home screen and its five-tab bar in Robolectric against the server data the base
 * class exposes as server. Screens are opened through LKIntentFactory intents, and the test then
 * polls with waitFor until asynchronous loads show in the views. Every test starts with a Beijing
 * geocoder fix and city 1 set as the current city, so list contents and counts follow from that
 * city's seed rows. Tests that need a user log in first, and a few change server.db or server.list
 * before opening home. The helpers tab and shown turn taps and visible text into values the
 * assertions compare.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alsavex.yaoyaoclient.business.index.IndexFragmentActivity;
import com.alsavex.yaoyaoclient.business.nearby.NearByFragmentActivity;
import com.alsavex.yaoyaoclient.business.start.ChooseCityActivity;
import com.alsavex.yaoyaoclient.business.start.MainActivity;
import com.alsavex.yaoyaoclient.business.start.MessageActivity;
import com.alsavex.yaoyaoclient.business.start.SplashActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.City;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Home and its five tabs against the replacement server: a new user (no login) and users of the
 * seed data (logged in through the login screen).
 */
public class HomeTabsTest extends ScreenTestBase {

    /**
     * Runs before every test. It gives the geocoder's shadow a single address whose admin area and
     * locality are both 北京市, then stores city 1. The city-change test calls it again each round to
     * undo its own changes.
     */
    @Before
    public void inBeijing() {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address));
        choose("1");
    }

    /**
     * Maps the server's cities row with this city_id to a City through Gson and stores it in the
     * city manager. Requests read their city_id parameter from there, as NetworkLayerTest shows.
     */
    private void choose(String cityId) {
        LKHelper.getCityIdManager().setCity(new Gson().fromJson(server.find("cities", "city_id", cityId), City.class));
    }

    /**
     * Each call opens a new MainActivity from the factory's home intent. A test that needs a
     * second home, as the login loop does, calls it again.
     */
    private static MainActivity home() {
        return open(LKIntentFactory.geneHomeBuilder().build());
    }

    /** Taps a tab and returns the list the tab shows once it is there. */
    private static ListView tab(MainActivity main, int tabId, int listId) {
        // The click only starts the switch. The list view exists once the tab's fragment has been
        // added, so the lookup is repeated until findViewById stops returning null.
        main.findViewById(tabId).performClick();
        waitFor(() -> main.findViewById(listId) != null);
        return main.findViewById(listId);
    }

    /**
     * Reads only the activity's own window. Dialogs have windows of their own and are searched
     * separately below.
     */
    private static List<String> shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    @Test
    public void homeShowsTheCitysCategoriesAdAndErrandButtons() {
        // City 1 is expected to load three category cells into the grid. The visible text then
        // includes the city name, the three errand buttons and the three categories, and the drag
        // pager holds one ad page.
        MainActivity main = home();
        GridView grid = main.findViewById(R.id.index_gridview);
        waitFor(() -> grid.getCount() == 3);
        assertTrue(shown(main).containsAll(Arrays.asList("北京", "帮我买", "帮我送", "帮我办", "便利店", "水果", "鲜花")));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.drag)).getAdapter().getCount());

        // The send-errand button starts the helptodo route with extra type "3". The intent is read
        // back from the activity's shadow rather than run.
        main.findViewById(R.id.helptodo_sent).performClick();
        Intent errand = shadowOf(main).getNextStartedActivity();
        assertEquals("rrpt://helptodo", errand.getDataString());
        assertEquals("3", errand.getStringExtra("type"));
        main.findViewById(R.id.img_my).performClick();
        assertTrue(next(main) instanceof MessageActivity);
    }

    @Test
    public void aNewerVersionInTheConfigIsOffered() {
        // Writes version code 2 and a download address into the appconfig row before the splash
        // asks for its configuration.
        server.db.getAsJsonObject("appconfig").addProperty("version_code", "2");
        server.db.getAsJsonObject("appconfig").addProperty("version_address", "http://127.0.0.1/app.apk");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> LKHelper.getConfigurationManager().getConfiguration() != null);
        // Waiting for the configuration alone is not enough. One more second of idling lets the
        // splash start MainActivity and show its dialog before the assertions run.
        idleFor(1000);
        assertTrue(next(splash) instanceof MainActivity);
        // The update prompt sits in a dialog window, so each shown dialog's own decor view is
        // searched for it.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> texts(d.getWindow().getDecorView()).contains("更新提示")));
    }

    @Test
    public void aConfigWithoutAVersionCodeOpensHomeWithoutAnOffer() {
        // An empty version_code must lead to no update dialog. Waiting for the 便利店 category proves
        // home has loaded before the check that no dialog carries the prompt.
        server.db.getAsJsonObject("appconfig").addProperty("version_code", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> LKHelper.getConfigurationManager().getConfiguration() != null);
        idleFor(1000);
        MainActivity main = next(splash);
        waitFor(() -> shown(main).contains("便利店"));
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> texts(d.getWindow().getDecorView()).contains("更新提示")));
    }

    @Test
    public void aTabsFragmentIsAddedOnlyWhenItsTabIsShown() {
        MainActivity main = home();
        // Only the index fragment exists at first. Tapping radio_2 adds the nearby fragment second
        // and hides the index fragment rather than removing it.
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 1);
        List<Fragment> added = main.getSupportFragmentManager().getFragments();
        assertTrue(added.get(0) instanceof IndexFragmentActivity);

        main.findViewById(R.id.radio_2).performClick();
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
        added = main.getSupportFragmentManager().getFragments();
        assertTrue(added.get(1) instanceof NearByFragmentActivity);
        assertTrue(added.get(0).isHidden());
        // the order pool and my tabs, which send a new user to the login screen, were not made
        assertFalse(main.isFinishing());
    }

    @Test
    public void aNewUserTappingTheOrderPoolOrMyTabIsSentToLogin() {
        // Each round opens a fresh home, because the tap finishes the home it was made on. The
        // login intent is read from that home's shadow.
        for (int tabId : new int[]{R.id.radio_3, R.id.radio_5}) {
            MainActivity main = home();
            main.findViewById(tabId).performClick();
            waitFor(main::isFinishing);
            assertEquals("rrpt://login", shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void theBadgeCountsTheUsersOrdersUnderWay() {
        login("13900000001");
        MainActivity main = home();
        // The seed data is expected to give this user three orders under way. The count is shown
        // as text beside the bt view, so the search covers its parent group.
        ViewGroup badged = (ViewGroup) main.findViewById(R.id.bt).getParent();
        waitFor(() -> texts(badged).contains("3"));
    }

    @Test
    public void nearbyOrdersAreListedAndTheirTucaoCounted() {
        login("13900000001");
        ListView list = tab(home(), R.id.radio_2, R.id.nearby_list);
        // City 1 is expected to list five nearby orders, the coffee order among them.
        waitFor(() -> list.getCount() == 5 && texts(list).contains("帮我买一杯热咖啡"));

        // the nearest order comes first
        list.getChildAt(0).findViewById(R.id.nearby_item_4).performClick();
        // Tapping nearby_item_4 on the first row raises its shown count to 3 and task 5001's
        // stored cao to 3. This ties the first row to task 5001.
        waitFor(() -> texts(list).contains("纯路过(3)"));
        assertEquals("3", server.find("tasks", "task_id", "5001").getAsJsonObject("tucao").get("cao").getAsString());
    }

    @Test
    public void pagingStopsOnAShortPage() {
        // Worked numbers: city 3 ends with exactly the twelve copies made below, so none of its
        // own rows count. deepCopy leaves task 5001 itself unchanged while each copy takes a new
        // id.
        choose("3");
        for (int i = 0; i < 12; i++) {
            JsonObject task = server.find("tasks", "task_id", "5001").deepCopy();
            task.addProperty("task_id", server.newId());
            task.addProperty("city_id", "3");
            server.list("tasks").add(task);
        }
        ListView list = tab(home(), R.id.radio_2, R.id.nearby_list);
        // The first page fills 11 rows. Selecting row 10, the last, asks for more, and the count
        // reaches 12. Still seeing 12 after another second shows the short page ended paging
        // rather than asking again.
        waitFor(() -> list.getCount() == 11);
        list.setSelection(10);
        waitFor(() -> list.getCount() == 12);
        idleFor(1000);
        assertEquals(12, list.getCount());
    }

    @Test
    public void nearbyRunnersAreListedAndCollected() {
        login("13900000001");
        MainActivity main = home();
        ListView list = tab(main, R.id.radio_2, R.id.nearby_list1);
        // The runner list lives under the tv_tab_2_near sub-tab of the nearby tab. tab() only
        // waits for the view, so the sub-tab is tapped before waiting for the two runners.
        main.findViewById(R.id.tv_tab_2_near).performClick();
        waitFor(() -> list.getCount() == 2 && texts(list).contains("李强") && texts(list).contains("王磊"));

        list.getChildAt(0).findViewById(R.id.runner_col).performClick();
        waitFor(() -> texts(list).contains("已收藏"));
        // Collecting the first row stores a collects row with paoke_id 101, which ties that row to
        // runner 101.
        assertEquals("101", server.list("collects").get(0).getAsJsonObject().get("paoke_id").getAsString());
    }

    @Test
    public void aNewCityEmptiesTheShownListAlsoWhenTheFixHasNoAddress() {
        // The splash runs first so the configuration, which carries the citylist in Config, is
        // loaded before the city chooser opens.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> LKHelper.getConfigurationManager().getConfiguration() != null);
        login("13900000001");
        // the tab, the page's own tab (0: the first page), the list
        int[][] lists = {{R.id.radio_2, 0, R.id.nearby_list}, {R.id.radio_2, R.id.tv_tab_2_near, R.id.nearby_list1},
                {R.id.radio_4, 0, R.id.mysent_list1}};
        for (int[] shown : lists) {
            // Each round restores the Beijing fix and city 1 and opens a fresh home, because the
            // previous round changed both.
            inBeijing();
            MainActivity main = home();
            ListView list = tab(main, shown[0], shown[2]);
            if (shown[1] != 0) {
                main.findViewById(shown[1]).performClick();
            }
            // A second, enabled row means real items have loaded, not only the loading row.
            waitFor(() -> list.isShown() && list.getCount() > 1 && list.getAdapter().isEnabled(1));
            // From here the geocoder finds no address, so the list must empty on the city change
            // alone.
            shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.emptyList());
            main.findViewById(R.id.txt_address_label).performClick();
            ChooseCityActivity cities = next(main);
            // Row 1 of the chooser picks another city. The list left on home must drop the old
            // city's rows.
            shadowOf((ListView) cities.findViewById(R.id.list_view)).performItemClick(1);
            // only the loading row is left
            waitFor(() -> list.getCount() == 1);
        }
    }

    @Test
    public void theOrderPoolListsTheCitysOrdersAndFiltersTheOnesToTake() {
        login("13800000001");
        MainActivity main = home();
        ListView list = tab(main, R.id.radio_3, R.id.getorder_list);
        // and no further page is still loading (its late answer would land after the filter's reset)
        waitFor(() -> list.getCount() == 5 && list.isShown() && !ShadowDialog.getLatestDialog().isShowing());

        // ll_huxing opens a popup whose lv1 list holds the filters. Position 1 keeps two of the
        // five orders, the file order among them, and the header changes to 可接订单.
        main.findViewById(R.id.ll_huxing).performClick();
        // The popup is not part of the activity's view tree, so it is fetched as the application
        // shadow's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = popup.getContentView().findViewById(R.id.lv1);
        choices.performItemClick(null, 1, 1);
        waitFor(() -> list.getCount() == 2 && texts(list).contains("送一份文件到国贸"));
        assertTrue(shown(main).contains("可接订单"));
    }

    @Test
    public void theDoingTabListsTheOrdersSentAndTakenUnderWay() {
        login("13800000001");
        MainActivity main = home();
        ListView sent = tab(main, R.id.radio_4, R.id.mysent_list1);
        // Both lists sit on the radio_4 tab, so the taken list is looked up directly once tab()
        // has waited for the sent one.
        ListView taken = main.findViewById(R.id.mysent_list2);
        waitFor(() -> texts(sent).contains("帮我取个快递送到家"));
        waitFor(() -> texts(taken).contains("帮忙去医院排队挂号"));
        // Exactly one sent order is under way for this user.
        assertEquals(1, sent.getCount());
    }

    @Test
    public void myTabShowsTheRunnerAndSwitchesWorkOff() {
        login("13800000001");
        MainActivity main = home();
        main.findViewById(R.id.radio_5).performClick();
        // The my tab loads asynchronously. Once the runner's name shows, the level, working state,
        // order count and income are expected alongside it.
        waitFor(() -> shown(main).contains("李强"));
        assertTrue(shown(main).containsAll(Arrays.asList("LV3", "接单中", "1单", "12元")));

        // Switching work off hides mc_iswork and sets user 101's work_status to 0 on the server,
        // so this login is user 101.
        main.findViewById(R.id.swith_notify).performClick();
        waitFor(() -> !main.findViewById(R.id.mc_iswork).isShown());
        assertEquals("0", server.find("users", "user_id", "101").get("work_status").getAsString());
    }
}
