package com.pelrolio.newsreader;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric as the app needs it: Apache httpclient's classes are taken as they are (android-all
 * holds a few older ones of the same names, which break https), and MainTabHost gets the real
 * TabActivity, TabHost and TabSpec, whose default shadows hand out a detached TabHost that shows nothing.
 * A tab's activity is started by Robolectric in place of the device's LocalActivityManager.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }

    /** Shadows nothing of its own: TabActivity's real methods run. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /** Shadows nothing of its own: TabHost's real methods run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Shadows nothing of its own: TabSpec's real methods run. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Starts each tab's activity once, as Robolectric starts a screen, and hands on its window. */
    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        private final Map<String, Activity> started = new HashMap<String, Activity>();

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Activity activity = started.get(id);
            if (activity == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null)
                        .resume().get();
                started.put(id, activity);
            }
            return activity.getWindow();
        }
    }
}
