/*
 * Checks app start-up under Robolectric. It covers the push helper the application sets up; the
 * channels, statistics and window flags MainActivity sets; a duplicate launcher copy finishing
 * itself; and notification links passing from NotificationLaunchActivity to MainActivity and on to
 * Dart. Calls from Java to Dart are read from the messenger's sentToDart list as "channel method
 * argument" strings.
 */
package com.belribex.pretty_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belribex.flutter_push.PushHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;
import stats.StatsConfig;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    static BinaryMessenger dartSide(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    @Test
    public void appStartInitialisesPushForTpnsWithTheVendorKeys() {
        // Application start alone must configure the singleton with the application context, TPNS
        // and exactly these six vendor keys.
        PushHelper push = PushHelper.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), push.context);
        assertEquals(PushHelper.PushPlatform.TPNS, push.platform);
        assertEquals(new HashSet<>(Arrays.asList("XG_XIAOMI_APP_ID", "XG_XIAOMI_APP_KEY", "XG_MEIZU_APP_ID",
                "XG_MEIZU_APP_KEY", "XG_OPPO_APP_ID", "XG_OPPO_APP_KEY")), push.config.keySet());
        assertEquals("YOUR_OPPO_APP_KEY", push.config.get("XG_OPPO_APP_KEY"));
    }

    @Test
    public void mainActivityConfiguresTheEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = dartSide(activity);
        assertEquals("success", dart.invokeMethod("com.belribex/AppEnv", "getAbi", null).kind);
        assertEquals(false, dart.invokeMethod("com.belribex.util/market_helper", "toMarket", null).value);
        // Setting up the activity must also set statistics to environment 1 and this version.
        assertEquals(1, StatsConfig.environment);
        assertEquals("b9de481", StatsConfig.version);
        assertFalse(activity.isFinishing());

        // Window flags are applied on focus gain; the check needs exactly this union of six flags,
        // so any extra or missing flag fails.
        activity.onWindowFocusChanged(true);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void duplicateLauncherCopyFinishesItself() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> copy = Robolectric.buildActivity(MainActivity.class, launcher);
        // A copy started by a launcher intent that is not the task root must finish during
        // onCreate.
        shadowOf(copy.get()).setIsTaskRoot(false);
        assertTrue(copy.create().get().isFinishing());
    }

    @Test
    public void notificationLinkReachesDartOnce() {
        Intent next = openLink("comicsgirl://notification?id=42");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The list is live, so sends made after this line appear in it.
        List<String> sent = dartSide(main.get()).sentToDart;
        assertEquals(Collections.singletonList("com.belribex/flutter_push handleUri comicsgirl://notification?id=42"), sent);

        // A second link reaches the running activity through onNewIntent.
        main.newIntent(openLink("comicsgirl://notification?id=43"));
        // Delivering a copy of the first intent again adds nothing, so only the two distinct links
        // reach Dart, with 43 second.
        main.newIntent(new Intent(next));
        assertEquals(2, sent.size());
        assertEquals("com.belribex/flutter_push handleUri comicsgirl://notification?id=43", sent.get(1));
    }

    @Test
    public void otherLinksOnlyFinish() {
        // A wrong scheme, a wrong host, an opaque URI with no host, and no data at all must each
        // finish without starting another activity.
        for (String link : new String[]{"https://notification/x", "comicsgirl://other?id=1", "comicsgirl:notification", null}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
            NotificationLaunchActivity activity =
                    Robolectric.buildActivity(NotificationLaunchActivity.class, intent).setup().get();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /**
     * Passes a link through NotificationLaunchActivity, requires it to finish and forward to
     * MainActivity, and returns the forwarded intent so a test can start MainActivity with it.
     */
    static Intent openLink(String link) {
        NotificationLaunchActivity activity = Robolectric.buildActivity(NotificationLaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
