// Replacement for the flutter_push pub plugin's PushHelper: keeps the context, the push platform
// and the vendor config that the app hands it. The push service itself is not rebuilt.
package com.belribex.flutter_push;

import android.content.Context;

import java.util.Map;

public class PushHelper {
    private static final PushHelper INSTANCE = new PushHelper();

    public Context context;
    public PushPlatform platform;
    public Map<String, String> config;

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public static void preInit(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public void init(PushPlatform platform, Context context, Map<String, String> config) {
        this.context = context.getApplicationContext();
        this.platform = platform;
        this.config = config;
    }

    public enum PushPlatform {
        TPNS
    }
}
