/*
 * Sets up the push service when the process starts. It stores this instance in thisApp and calls
 * PushHelper.preInit. It then passes a map of per-vendor IDs and keys to init for the TPNS
 * platform, so preInit always runs before getInstance().init.
 */
package com.belribex.pretty_flutter;

import com.belribex.flutter_push.PushHelper;

import io.flutter.app.FlutterApplication;

import java.util.HashMap;
import java.util.Map;

public class PrettyApplication extends FlutterApplication {

  public static PrettyApplication thisApp;

  @Override
  public void onCreate() {
    super.onCreate();
    thisApp = this;
    PushHelper.preInit(this);
    // isDev returns false, so every entry takes the second value, the one without the DEV suffix.
    Map<String, String> config = new HashMap<>();
    config.put("XG_XIAOMI_APP_ID", isDev() ? "YOUR_XIAOMI_APP_ID_DEV"
        : "YOUR_XIAOMI_APP_ID");
    config.put("XG_XIAOMI_APP_KEY", isDev() ? "YOUR_XIAOMI_APP_KEY_DEV"
        : "YOUR_XIAOMI_APP_KEY");
    config.put("XG_MEIZU_APP_ID", isDev() ? "YOUR_MEIZU_APP_ID_DEV"
        : "YOUR_MEIZU_APP_ID");
    config.put("XG_MEIZU_APP_KEY", isDev() ? "YOUR_MEIZU_APP_KEY_DEV"
        : "YOUR_MEIZU_APP_KEY");
    config.put("XG_OPPO_APP_ID", isDev() ? "YOUR_OPPO_APP_ID_DEV"
        : "YOUR_OPPO_APP_ID");
    config.put("XG_OPPO_APP_KEY", isDev() ? "YOUR_OPPO_APP_KEY_DEV"
        : "YOUR_OPPO_APP_KEY");
    PushHelper.getInstance().init(PushHelper.PushPlatform.TPNS, this, config);
  }

  private boolean isDev() {
    return false;
  }
}
