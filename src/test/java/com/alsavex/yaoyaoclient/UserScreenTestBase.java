/*
 * Base for screen tests that need a logged-in user. Before each test it logs in a fixed phone
 * number, stores 北京 as the city and sets the one place that the shared Geocoder answers. Helpers
 * write rows owned by that user straight into the server's lists, and drive views by id.
 * nextForResult and giveResult are used as a pair on the same screen. The first opens a started
 * intent and remembers it. The second feeds the finished screen's code and data back to the asking
 * screen under that intent.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alsavex.yaoyaoclient.business.my.address.LocationAndPoiSearchActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.City;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A new user logged in through the login screen, in 北京; a place that the device's Geocoder
 * knows; and the hand-back of results between screens.
 */
public abstract class UserScreenTestBase extends ScreenTestBase {

    /** The logged-in user's id in the server's state. */
    protected String userId;

    /**
     * Maps each screen opened by nextForResult to the uncopied intent it was started with.
     * giveResult needs that intent because receiveResult finds the request by it. Activities don't
     * override equals, so the keys match by identity.
     */
    private final Map<Activity, Intent> asked = new HashMap<>();

    @Before
    public void logIn() throws Exception {
        login("13800138000");
        // The id is read back from the client's stored user info after login, so the rows written
        // by collect and address belong to this user.
        userId = LKHelper.getUseInfoManager().getUserInfo().user.user_id;
        City city = new City();
        city.city_id = "1";
        city.city_name = "北京";
        // Stores 北京 with id "1" directly, so tests skip the city screen.
        LKHelper.getCityIdManager().setCity(city);
        // The place has coordinates and a feature name but no address line set. getAddressLine(0)
        // therefore gives null, and a PoiInfo built from it has a null address.
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("天安门");
        place.setAdminArea("北京市");
        place.setLocality("北京市");
        place.setLatitude(39.9087);
        place.setLongitude(116.3975);
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(place));
    }

    /** The runner among the user's collected ones, as the server stores a collected runner. */
    protected void collect(String runnerId) {
        JsonObject collect = new JsonObject();
        collect.addProperty("user_id", userId);
        collect.addProperty("paoke_id", runnerId);
        // The row goes straight into the server's list, so the client sees it only on its next
        // request and no screen is involved.
        server.list("collects").add(collect);
    }

    /** An address of the user, stored as the server stores an added one. */
    protected JsonObject address(String consignee, String address, double lat, double lng) {
        JsonObject a = new JsonObject();
        // A fresh server id keeps several addresses apart. Coordinates are stored as strings, so
        // 39.9087 becomes "39.9087".
        a.addProperty("addr_id", server.newId());
        a.addProperty("user_id", userId);
        a.addProperty("consignee", consignee);
        a.addProperty("phone_mob", "13900139000");
        a.addProperty("address", address);
        a.addProperty("lat", String.valueOf(lat));
        a.addProperty("lng", String.valueOf(lng));
        a.addProperty("defaults", "0");
        server.list("addresses").add(a);
        return a;
    }

    /** The screen that the activity started for a result (opened from a copy: starting sets its class). */
    protected <T extends Activity> T nextForResult(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T screen = open(new Intent(intent));
        // The original intent is kept, not the copy, because it is the one the activity's shadow
        // recorded with the request code.
        asked.put(screen, intent);
        return screen;
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    protected void giveResult(Activity from, Activity screen) {
        // The result is handed back only once the screen has finished, as on a device. Its code
        // and data are then read from its shadow.
        assertTrue(screen.isFinishing());
        // For a screen not opened by nextForResult, asked.get gives null.
        shadowOf(from).receiveResult(asked.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the list's row (a loading row is not enabled), then taps it. */
    protected static void tapRow(ListView list, int position) {
        // Polls until the adapter holds the row and reports it enabled. Position 0 needs a count
        // of at least 1. The 100 ms idle lets posted work run before the click.
        waitFor(() -> list.getCount() > position && list.getAdapter().isEnabled(position));
        idleFor(100);
        shadowOf(list).performItemClick(position);
    }

    /** The content of the bottom sheet (time or tip picker) that the screen shows last. */
    protected static View sheet() {
        // When no popup has been shown, getLatestPopupWindow gives null and this throws
        // NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks the Geocoder's place in the search screen that the form opens from its location row. */
    protected void pickPlace(Activity form) {
        // Order matters. The location row starts the search screen for a result, and the typed
        // name drives the Geocoder lookup set in logIn. Row 0 is then that place, and tapping it
        // must finish the search screen, since giveResult asserts that it is finishing.
        click(form, R.id.address_detail_view);
        LocationAndPoiSearchActivity search = nextForResult(form);
        type(search, R.id.edit_search_poi, "天安门");
        tapRow(search.findViewById(R.id.edit_search_poi_list), 0);
        giveResult(form, search);
    }
}
