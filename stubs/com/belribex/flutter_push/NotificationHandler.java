// Replacement for the flutter_push pub plugin's NotificationHandler: hands a notification URI to
// the Dart side on the plugin's channel.
package com.belribex.flutter_push;

import android.net.Uri;

import io.flutter.plugin.common.MethodChannel;

public class NotificationHandler {
    private static final NotificationHandler INSTANCE = new NotificationHandler();

    MethodChannel channel;

    public static NotificationHandler getInstance() {
        return INSTANCE;
    }

    public void handleUri(Uri uri) {
        if (uri != null && channel != null) {
            channel.invokeMethod("handleUri", uri.toString());
        }
    }
}
