/*
 * Drives the app screen by screen from the splash, with no assertions, until a screen starts
 * nothing more. Each pass lets the main looper run, reads the intent the current screen started,
 * and opens it as the new current screen. The city screen is tapped so that it moves on. The
 * screen left when the loop ends is printed and drawn to a PNG.
 */
package com.alsavex.yaoyaoclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.alsavex.yaoyaoclient.business.start.ChooseCityActivity;
import com.alsavex.yaoyaoclient.business.start.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the app under Robolectric (its host) against the replacement server. Splash, the
 * city choice on a first run (the first city is chosen), then home; prints what the last screen
 * shows and writes target/start.png. Run: see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ScreenTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        // Each pass idles 1.5 s so that timed moves, such as the splash's hand-over, come due
        // before the started intent is read. A null intent ends the loop, so `screen` is then the
        // last screen reached.
        while (true) {
            idleFor(1500);
            waitFor(() -> true);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = open(next);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            if (screen instanceof ChooseCityActivity) {
                ListView cities = screen.findViewById(R.id.list_view);
                System.out.println("cities: " + texts(cities));
                // Tapping row 0 stores that city and makes the city screen start home, which the
                // next pass picks up.
                shadowOf(cities).performItemClick(0);
            }
        }
        // A longer idle lets the last screen's loads arrive before its texts are read and it is
        // drawn.
        idleFor(3000);
        View root = screen.getWindow().getDecorView();
        System.out.println("shows: " + texts(root));
        // The bitmap takes the decor view's laid-out size; a full-screen decor at 360x640 dp and
        // xhdpi (2x) gives 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if `target`
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
