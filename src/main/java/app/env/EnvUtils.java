/*
 * Thin facade that turns each environment question into one call on a detector class or the native
 * API, so the plugin only handles plain values, sets and maps.
 */
package app.env;

import android.content.Context;

import com.belribex.env.NativeApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.detect.EmulatorCheck;
import app.detect.HookCheck;
import app.detect.RootCheck;
import app.detect.SandboxCheck;
import app.launch.LaunchInfo;

public class EnvUtils {

    // 2: data directory redirected, 1: running as a secondary user, 0: neither
    public static int checkDualApp(Context context) {
        // Redirection is tested first, so a device matching both conditions reports 2, never 1.
        if (SandboxCheck.isDataDirRedirected(context)) {
            return 2;
        }
        if (SandboxCheck.isMultiUser()) {
            return 1;
        }
        return 0;
    }

    public static Set<String> checkEmulator(Context context) {
        return EmulatorCheck.collectEmulatorTraits(context);
    }

    public static Set<String> checkHook(Context context) {
        return HookCheck.collectHookFrameworks(context);
    }

    public static String getRootStatus() {
        return RootCheck.getSuPath();
    }

    public static String getAbi() {
        return NativeApi.getAbi();
    }

    public static Map<String, Object> getChannelInfo(Context context) {
        // A LinkedHashMap keeps "channel" ahead of "is_starter" when the map is iterated or
        // encoded.
        Map<String, Object> channelInfo = new LinkedHashMap<>();
        channelInfo.put("channel", LaunchInfo.getChannel(context));
        channelInfo.put("is_starter", LaunchInfo.isStarter(context));
        return channelInfo;
    }
}
