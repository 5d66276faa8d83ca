/*
 * Runs the app once and prints what happens instead of asserting. It reports whether the optional
 * link led on to MainActivity, the reply to each requested channel call, and then every
 * Java-to-Dart message recorded during the run. The link is resolved first because the intent it
 * forwards becomes MainActivity's launch intent.
 */
package com.belribex.pretty_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The program's start, not a test: Robolectric plays Android and starts PrettyApplication from the
 * manifest; this opens -Duri through NotificationLaunchActivity when given, starts MainActivity and,
 * playing the Dart side, makes each call of -Dcalls ("channel method {json args}", split by ';').
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String uri = System.getProperty("uri", "");
        if (!uri.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            Intent next = shadowOf(Robolectric.buildActivity(NotificationLaunchActivity.class, view).setup().get())
                    .getNextStartedActivity();
            System.out.println(uri + (next == null ? ": NotificationLaunchActivity finished" : ": opens MainActivity"));
            // If NotificationLaunchActivity started nothing, MainActivity still starts from the
            // plain launcher intent.
            launch = next == null ? launch : next;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        BinaryMessenger dart = main.getFlutterEngine().getDartExecutor();
        for (String call : System.getProperty("calls", "").split(";")) {
            // A limit of 3 keeps spaces inside the JSON. "com.belribex/AppEnv getAbi" splits into
            // a channel and a method with empty arguments. An entry with fewer than two words,
            // such as the empty entry from an unset property, is skipped.
            String[] parts = call.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            Map<String, Object> arguments = new HashMap<>();
            JSONObject json = new JSONObject(parts.length > 2 ? parts[2] : "{}");
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Only top-level keys are copied; nested values stay as the JSONObject or
                // JSONArray that get returns.
                arguments.put(key, json.get(key));
            }
            System.out.println(parts[0] + " " + parts[1] + " -> " + dart.invokeMethod(parts[0], parts[1], arguments));
        }
        for (String sent : dart.sentToDart) {
            System.out.println("Java -> Dart: " + sent);
        }
    }
}
