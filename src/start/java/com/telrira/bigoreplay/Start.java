/*
 * Launches the app as the launcher would, then pumps the main looper until the featured list's
 * first row has its thumbnail. It renders the whole window to a PNG. Each pass advances the looper
 * clock, so timed work runs, and sleeps in real time, so HTTP and image threads can post their
 * results.
 */
package com.telrira.bigoreplay;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: MainActivity opens from the launcher, the main
 * looper and its clock run until the first sync has filled the home lists and their pictures (30 s
 * at most; Picasso delivers after a delay on that clock),
 * and a picture of the screen is written to target/screen.png. start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp")
public class Start {
    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        RecyclerView featured = activity.findViewById(R.id.recyclerView);
        // The deadline is wall-clock. When it passes, the loop simply stops and the picture is
        // taken of whatever is shown.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (featured.getChildCount() == 0
                || ((ImageView) featured.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() == null)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // One more second of looper and real time lets the remaining rows' pictures arrive before
        // the capture.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        // The decor view covers the whole window, toolbar and bottom bar included.
        Bitmap screen = ReplayHelper.captureView(activity.getWindow().getDecorView());
        // The relative target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
