/*
 * Wraps the IdSdk holder instance behind a one-time init. init stores in IdSdkState whether the
 * SDK supports this application context and marks the state initialized. The two query methods
 * throw a RuntimeException if init has not run first.
 */
package device.ouid;

import android.content.Context;

import idsdk.IdSdk;
import idsdk.IdSdkState;

/**
 * 获取 OUID
 */
public class OuidHelper {
    
    public static void init(Context context) {
        IdSdkState.supported = IdSdk.Holder.INSTANCE.isSupported(context.getApplicationContext());
        IdSdkState.initialized = true;
    }


    public static boolean isInitialized() {
        if (!IdSdkState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return IdSdkState.supported;
    }


    public static String getOuid(Context context) {
        if (IdSdkState.initialized) {
            return IdSdk.Holder.INSTANCE.getId(context.getApplicationContext(), "OUID");
        }
        throw new RuntimeException("SDK Need Init First!");
    }

}
