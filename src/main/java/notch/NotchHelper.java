package notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Display cutout (notch) detection and adaptation, API 28 and above.
 */
@TargetApi(Build.VERSION_CODES.P)
public class NotchHelper {

    /**
     * Cutout insets are known only once the decor view is attached, so the check is posted to it.
     */
    public static void check(Activity activity, final Callback callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();
                callback.onResult(insets != null && insets.getDisplayCutout() != null);
            }
        });
    }

    /**
     * Lets the window's content extend into the cutout on the short edges.
     */
    public static void adapt(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }

    public interface Callback {
        void onResult(boolean hasNotch);
    }
}
