/*
 * Drives the app's market_helper channel as the Dart side would, with stores imitated by
 * activities that have VIEW intent filters for a scheme. Each test calls one channel method,
 * asserts its Boolean reply, and reads the next activity the app started as "package uri". The
 * tests check which store or web page each method targets, and that a missing store or an empty
 * package name answers false without starting anything.
 */
package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.belribex.pretty_flutter.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class MarketChannelTest {
    private BinaryMessenger dart;
    private ShadowActivity activity;
    private ShadowPackageManager packages;

    /**
     * Each test gets a fresh activity; setup() runs its creation lifecycle, so the engine and its
     * channels exist before the messenger is read.
     */
    @Before
    public void startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor();
        activity = shadowOf(main);
        packages = shadowOf(main.getPackageManager());
    }

    /**
     * Adds an activity named after the package with a default-category VIEW filter on the scheme,
     * so implicit VIEW intents with that scheme resolve to it; for example,
     * installStore("com.xiaomi.market", "market") adds the component
     * com.xiaomi.market/com.xiaomi.market.Details.
     */
    private void installStore(String packageName, String scheme) {
        ComponentName store = new ComponentName(packageName, packageName + ".Details");
        packages.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(store, filter);
    }

    /** Answers the call's result and the store page it started, as "package uri". */
    private String call(String method, Object arguments, boolean expected) {
        // The reply's value must equal the expected Boolean; an error reply holds a string and
        // notImplemented holds null, so either one fails this assertion.
        assertEquals(expected, dart.invokeMethod("com.belribex.util/market_helper", method, arguments).value);
        Intent started = activity.getNextStartedActivity();
        return started == null ? null : started.getPackage() + " " + started.getData();
    }

    @Test
    public void eachMethodOpensAStorePage() throws Exception {
        installStore("com.xiaomi.market", "market");
        installStore("com.android.vending", "market");
        String app = "com.belribex.pretty_flutter";
        // Both stores are installed, yet toMarket leaves the package open, toMarketByPriority
        // picks the Xiaomi store and toOverseaMarket the Play store.
        assertEquals("null market://details?id=" + app, call("toMarket", null, true));
        assertEquals("com.xiaomi.market market://details?id=" + app, call("toMarketByPriority", null, true));
        assertEquals("com.android.vending market://details?id=" + app, call("toOverseaMarket", null, true));
        assertEquals("null market://details?id=com.other",
                call("toMarketWithUrl", Map.of("url", "com.other", "isOverseas", false), true));
        assertEquals("com.android.vending market://details?id=com.other",
                call("toMarketWithUrl", Map.of("url", "com.other", "isOverseas", true), true));
    }

    @Test
    public void overseasFallsBackToTheWebPage() {
        // Only a handler for https exists and no market-scheme store does, so the Play web page is
        // expected instead.
        installStore("com.android.chrome", "https");
        assertEquals("null https://play.google.com/store/apps/details?id=com.belribex.pretty_flutter",
                call("toOverseaMarket", null, true));
    }

    @Test
    public void withoutAStoreOrPackageNameTheAnswerIsFalse() {
        assertNull(call("toMarket", null, false));
        assertNull(call("toMarketByPriority", null, false));
        assertNull(call("toOverseaMarket", null, false));
        // A store is present here, so the false answer can only come from the empty url.
        installStore("com.xiaomi.market", "market");
        assertNull(call("toMarketWithUrl", Map.of("url", "", "isOverseas", false), false));
    }
}
