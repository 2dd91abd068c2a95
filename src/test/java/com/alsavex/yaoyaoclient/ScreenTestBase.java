/*
 * Base for screen tests: before each test it clears the static instances of the app's singletons,
 * starts the in-JVM Server, points the app's domains at it and gives GPS a fixed last-known
 * location. After each test it stops the server. Tests open screens through open or next, which
 * resolve intents through the manifest as Android would, and they keep in step with replies from
 * Volley's background threads through waitFor, which alternates short real sleeps with runs of the
 * main looper.
 */
package com.alsavex.yaoyaoclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.business.start.LoginActivity;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.android.volley.RequestQueue;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import errandserver.Server;

/**
 * Drives the app's screens as a user would, against the replacement server in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /** The app's singletons keep their state in statics, which would outlive a test. */
    private static final String[] SINGLETONS = {
            "com.alsavex.yaoyaoclient.common.ConfigurationManager", "com.alsavex.yaoyaoclient.common.DomainManager",
            "com.alsavex.yaoyaoclient.common.CityIdManager", "com.alsavex.yaoyaoclient.common.UseInfoManager",
            "com.alsavex.yaoyaoclient.common.SelectManager", "com.alsavex.yaoyaoclient.common.LocationManager",
            "com.alsavex.yaoyaoclient.common.Touch_h5Manager", "com.alsavex.yaoyaoclient.business.index.MiniCartManager",
            "com.elvonia.network.HttpService", "com.elvonia.network.VolleyRequestQueue", "com.elvonia.common.DeviceManager",
            "com.alsavex.yaoyaoclient.wxapi.WXHelper", "android.support.v4.content.LocalBroadcastManager"};

    /**
     * Subclasses read records from it and may stop and restart it within a test.
     */
    protected Server server;

    @Before
    public void startServer() throws Exception {
        // Only static fields typed as the class itself, RequestQueue or IWXAPI are nulled, so
        // other statics keep their values. A name missing from the classpath makes Class.forName
        // throw and fails the setup. This must run before DomainManager.instance() below, so the
        // domain is set on a fresh instance.
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == cls || f.getType() == RequestQueue.class || f.getType() == IWXAPI.class)) {
                    // setAccessible opens private fields; the null target in set addresses the
                    // static field.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Started with port 0; tests read the actual port back through port().
        server = new Server().start(0);
        DomainManager.instance().setMainDomain(server.mainDomain());
        // The H5 host is the main domain with every "mobile3." replaced by "touch2."; without such
        // text both hosts are the same.
        DomainManager.instance().setH5Host(server.mainDomain().replace("mobile3.", "touch2."));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        // "location" is the value of Context.LOCATION_SERVICE.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (server replies arrive from Volley's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time. The first idle runs work already posted, so a condition that
        // already holds returns without any sleep.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The sleep gives Volley's threads time to deliver; the idle that follows runs the
                // callbacks they posted.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs the tasks that fall due; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen that the manifest maps the intent to, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        // Flags 0 resolve the intent against the manifest; null means no declared activity
        // matches.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no screen for " + intent);
        }
        try {
            // The cast is unchecked: if the caller's T differs from the resolved class, the
            // ClassCastException arises at the caller.
            Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
            // setup takes the activity through create, start and resume and makes it visible.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void login(String mobile) {
        LoginActivity login = open(LKIntentFactory.genetLoginBuilder().build());
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only on success, so this fails by timeout if the login is
        // refused.
        waitFor(login::isFinishing);
    }

    /** The screen that the activity started last. */
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so successive calls return successive
        // screens, and null means nothing was started since the last call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        return open(intent);
    }

    /** Every text that the screen shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown, non-empty TextViews are taken, which includes buttons and edit fields; the
        // order is parents before children, and duplicates are kept.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
