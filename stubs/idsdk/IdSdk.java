// Stand-in for the device vendor's ID SDK (a device service, not rebuilt): supported where the
// vendor's ID service is installed, where it gives an ID of each type kept for the app.
package idsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class IdSdk {
    static final String SERVICE_PACKAGE = "com.heytap.openid";

    public boolean isSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Made once for the app and stored; null where the service is missing.
     */
    public synchronized String getId(Context context, String type) {
        if (!isSupported(context)) {
            return null;
        }
        SharedPreferences ids = context.getSharedPreferences("idsdk", Context.MODE_PRIVATE);
        String id = ids.getString(type, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            ids.edit().putString(type, id).apply();
        }
        return id;
    }

    public static class Holder {
        public static final IdSdk INSTANCE = new IdSdk();
    }
}
