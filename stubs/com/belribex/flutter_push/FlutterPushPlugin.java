// Replacement for the flutter_push pub plugin: opens its channel for NotificationHandler.
package com.belribex.flutter_push;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class FlutterPushPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        NotificationHandler.getInstance().channel =
                new MethodChannel(binding.getBinaryMessenger(), "com.belribex/flutter_push");
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        NotificationHandler.getInstance().channel = null;
    }
}
