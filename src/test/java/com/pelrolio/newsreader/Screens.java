/*
 * Helpers shared by the tests and the start command: they start the news server, drive
 * Robolectric's paused main looper while real background threads finish, and collect the visible
 * texts of a view tree.
 */
package com.pelrolio.newsreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrolio.newsreader.server.NewsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command share: the news server, waiting, and reading a screen. */
public final class Screens {

    private Screens() {
    }

    public static void startServer() {
        NewsServer.startOnce();
    }

    /** Runs the main looper, and the background work it waits for, for about ms milliseconds. */
    public static void idleFor(long ms) throws InterruptedException {
        // Each round advances the looper's clock by 50 ms, then sleeps 50 ms of real time so
        // worker threads can post their results. ms is rounded up to a multiple of 50; when ms is
        // zero or less, only the final idle runs.
        for (long waited = 0; waited < ms; waited += 50) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, at most ten seconds; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep each give the ten-second limit. The condition is checked
        // right after each idle, so a condition that already holds returns without any sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts of the shown TextViews under view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone hides its whole subtree, so the recursion stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
