/*
 * Boots the app at its splash screen and follows each activity it launches, building the next one
 * from the started intent, until no new screen appears. The screen left in front is then laid out
 * at a fixed 480 by 800 pixels and drawn into the PNG. The server runs once for the whole class,
 * on a free port.
 */
package com.beldetec.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.stubs.schoolserver.SchoolServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in school server on this machine, points the app at it, launches
 * SplashActivity under Robolectric, lets the splash run, then prints the screen in front and saves
 * a PNG of it. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static SchoolServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getBaseUrl then reports.
        server = SchoolServer.start(0);
        System.setProperty("beldetec.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each round advances the looper clock by 200 ms. A round with no new activity ends the
        // loop once the front screen is finishing or i is past 20, so a run with no launches stops
        // after 22 rounds, 4.4 s of looper time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null) {
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (front.isFinishing() || i > 20) {
                break;
            } else {
                // idleFor only moves Robolectric's clock, so this real sleep gives background
                // threads time to finish.
                Thread.sleep(100);
            }
        }
        View screen = front.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen in front: " + front.getClass().getSimpleName() + ", picture: " + png.getAbsolutePath());
    }
}
