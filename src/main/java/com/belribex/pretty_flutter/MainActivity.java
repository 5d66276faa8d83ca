/*
 * Hosts the Flutter UI and delivers notification links to NotificationHandler. launch stores a
 * link in the static pendingUri and starts or reuses this activity. The link is handed over and
 * cleared in configureFlutterEngine for a new instance, or in onNewIntent for a reused one. It
 * also adds plugins and stats settings, keeps the screen immersive, forwards activity results to
 * the login helper and closes duplicate launches.
 */
package com.belribex.pretty_flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.env.AppEnvPlugin;

import com.belribex.flutter_push.NotificationHandler;
import com.belribex.third.login_helper.util.WechatLoginHelper;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import market.MarketPlugin;

import notch.NotchHelper;

import stats.StatsConfig;

public class MainActivity extends FlutterFragmentActivity {

  public static Uri pendingUri;

  public static void launch(Activity activity, Uri uri) {
    Intent intent = new Intent(activity, MainActivity.class);
    // With CLEAR_TOP plus SINGLE_TOP, an existing instance is brought to the top and gets
    // onNewIntent rather than being recreated, which is why both paths read pendingUri.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    pendingUri = uri;
    activity.startActivity(intent);
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    dispatchPendingPush();
    initPlugins();
    initStats();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The notch check runs only on API 28 and later, and the window is adapted only when the
    // callback reports a notch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      NotchHelper.check(this, new NotchHelper.Callback() {
        @Override
        public void onResult(boolean hasNotch) {
          if (!hasNotch) {
            return;
          }
          NotchHelper.adapt(getWindow());
        }
      });
    }

    // Example: a launcher tap that lands in an existing task where this activity is not the first
    // one makes shouldFinishDuplicate true, so this new copy closes.
    if (shouldFinishDuplicate()) {
      finish();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    NotificationHandler.getInstance().handleUri(pendingUri);
    pendingUri = null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // QQ's login answers to this activity; the helper picks out its own request code.
    WechatLoginHelper loginHelper = WechatLoginHelper.peekInstance();
    if (loginHelper != null) {
      loginHelper.handleActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Reapplied on every focus gain, since the system can reset these hide flags while focus is
   * elsewhere.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  /**
   * A task root always gets false; otherwise the result is true for a launcher MAIN intent or for
   * one carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT.
   */
  public final boolean shouldFinishDuplicate() {
    if (!isTaskRoot()) {
      if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
          && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
        return true;
      }
      return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
    }
    return false;
  }

  public final void initPlugins() {
    getFlutterEngine().getPlugins().add(new AppEnvPlugin());
    getFlutterEngine().getPlugins().add(new MarketPlugin());
  }

  public final void initStats() {
    // isDebugBuild returns false, so environment 1 is passed.
    StatsConfig.setEnvironment(!isDebugBuild() ? 1 : 0);
    StatsConfig.setVersion("b9de481");
  }

  public final void dispatchPendingPush() {
    NotificationHandler.getInstance().handleUri(pendingUri);
    pendingUri = null;
  }

  public final boolean isDebugBuild() {
    return false;
  }
}
