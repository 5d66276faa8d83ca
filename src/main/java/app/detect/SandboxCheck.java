package app.detect;

import android.content.Context;
import android.os.Process;

import java.util.regex.Pattern;

/**
 * Detects an app running inside a dual-app sandbox or a second user.
 */
public class SandboxCheck {

    /**
     * True when the data directory is neither /data/data/&lt;package&gt; nor
     * /data/user/&lt;n&gt;/&lt;package&gt;, as when a cloning app redirects it.
     */
    public static boolean isDataDirRedirected(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        String packageName = Pattern.quote(context.getPackageName());
        return dataDir == null || !dataDir.matches("/data/(data|user/\\d+)/" + packageName + "/?");
    }

    /**
     * Android user ids are uid / 100000; user 0 is the device owner.
     */
    public static boolean isMultiUser() {
        return Process.myUid() / 100000 != 0;
    }
}
