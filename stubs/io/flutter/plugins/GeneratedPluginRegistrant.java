// Stand-in for the registrant that the Flutter tool writes from the app's pub plugins: registers
// the flutter_push replacement.
package io.flutter.plugins;

import com.belribex.flutter_push.FlutterPushPlugin;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new FlutterPushPlugin());
    }
}
