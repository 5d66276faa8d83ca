package app.launch;

import android.content.Context;
import android.content.SharedPreferences;

import app.lanlatia.SystemProps;

public class LaunchInfo {
    /**
     * Read once per process, so it stays true for the whole first launch after install.
     */
    public static Boolean starter;

    public static String getChannel(Context context) {
        return SystemProps.getChannel(context);
    }

    public static synchronized boolean isStarter(Context context) {
        if (starter == null) {
            SharedPreferences preferences = context.getSharedPreferences("launch_info", Context.MODE_PRIVATE);
            starter = !preferences.getBoolean("launched", false);
            preferences.edit().putBoolean("launched", true).apply();
        }
        return starter;
    }
}
