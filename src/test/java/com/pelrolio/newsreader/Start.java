/*
 * Shows the app's screens for a look rather than a check, and asserts nothing. It builds
 * MainTabHost, or SplashActivity followed by whatever activity the splash starts. It prints each
 * window's visible texts and writes a bitmap of it.
 */
package com.pelrolio.newsreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelrolio.newsreader.ui.activity.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, an example and not a test: the news server, then MainTabHost (or,
 * with -Dscreen=splash, SplashActivity and the HomeActivity it opens) in Robolectric. It waits for
 * the screen to load, prints the visible texts of the window and saves a PNG of it in target/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Screens.startServer();
        if ("splash".equals(System.getProperty("screen"))) {
            Activity splash = show(Robolectric.buildActivity(SplashActivity.class).setup().get(), "splash");
            // The splash screen starts its next activity only after a delay, so the looper runs
            // for 3.5 seconds before the started intent is read. If nothing was started, next is
            // null and the following line throws.
            Screens.idleFor(3500);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class comes from the intent's component, so whichever activity the splash
            // started is built, and it receives that same intent.
            show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get(), "home");
        } else {
            show(Robolectric.buildActivity(MainTabHost.class).setup().get(), "tabs");
        }
    }


    private static Activity show(Activity activity, String name) throws Exception {
        Screens.idleFor(3000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": visible texts");
        for (String text : Screens.texts(root)) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's laid-out size. If the width or height is zero,
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream needs the target
        // folder to exist already.
        String file = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
        return activity;
    }
}
