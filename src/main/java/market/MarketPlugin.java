/*
 * Exposes MarketLauncher to Flutter over a MethodChannel. Each supported method name maps to one
 * launcher call for the host activity's own package name, or for a caller-given id in
 * toMarketWithUrl. The launcher callback answers the Flutter call with true or false. The channel
 * is created when the plugin attaches to the engine and torn down on detach. The activity field
 * follows the ActivityAware attach, detach and reattach callbacks.
 */
package market;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 封装 MarketLauncher
 */
public class MarketPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Set and cleared by the activity lifecycle callbacks and read on each method call; it is null
     * between detach and reattach.
     */
    public Activity activity;
    public MethodChannel channel;
    /**
     * Holds the Result of the latest call until a launcher callback answers it through sendResult.
     */
    public MethodChannel.Result pendingResult;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Stored before dispatch because the anonymous callbacks reply through sendResult rather
        // than through result directly.
        pendingResult = result;
        if ("toMarket".equals(call.method)) {
            MarketLauncher.launchMarket(activity, activity.getPackageName(), new MarketLauncher.Callback() {
                @Override
                public void onSuccess() {
                    MarketPlugin.this.sendResult(true);
                }

                @Override
                public void onFailure() {
                    MarketPlugin.this.sendResult(false);
                }
            });
        } else if ("toMarketByPriority".equals(call.method)) {
            // Tries the packages in MarketLauncher.marketPackages in order before falling back to
            // any market handler.
            MarketLauncher.launchMarketByPriority(activity, activity.getPackageName(), MarketLauncher.marketPackages, new MarketLauncher.Callback() {
                @Override
                public void onSuccess() {
                    MarketPlugin.this.sendResult(true);
                }

                @Override
                public void onFailure() {
                    MarketPlugin.this.sendResult(false);
                }
            });
        } else if ("toOverseaMarket".equals(call.method)) {
            MarketLauncher.launchOverseasMarket(activity, activity.getPackageName(), new MarketLauncher.Callback() {
                @Override
                public void onSuccess() {
                    MarketPlugin.this.sendResult(true);
                }

                @Override
                public void onFailure() {
                    MarketPlugin.this.sendResult(false);
                }
            });
        } else if ("toMarketWithUrl".equals(call.method)) {
            // The url argument is used as the package id: it is appended to the details?id= query
            // rather than opened as a link.
            String url = call.argument("url");
            boolean isOverseas = call.argument("isOverseas");
            if (isOverseas) {
                MarketLauncher.launchOverseasMarket(activity, url, new MarketLauncher.Callback() {
                    @Override
                    public void onSuccess() {
                        MarketPlugin.this.sendResult(true);
                    }

                    @Override
                    public void onFailure() {
                        MarketPlugin.this.sendResult(false);
                    }
                });
            } else {
                MarketLauncher.launchMarket(activity, url, new MarketLauncher.Callback() {
                    @Override
                    public void onSuccess() {
                        MarketPlugin.this.sendResult(true);
                    }

                    @Override
                    public void onFailure() {
                        MarketPlugin.this.sendResult(false);
                    }
                });
            }
        } else {
            // Unknown names reply here directly; pendingResult keeps this result until the next
            // call overwrites it.
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The activity field is passed back to setupChannel unchanged; the attached activity
        // arrives through onAttachedToActivity.
        setupChannel(binding.getBinaryMessenger(), activity);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        teardownChannel();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // After a configuration change, the recreated activity replaces the old one.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    public final void sendResult(Object data) {
        if (pendingResult != null) {
            pendingResult.success(data);
        }
        // Clearing the result after replying means a later callback for the same call sends
        // nothing, since a Result must not be answered twice.
        pendingResult = null;
    }

    public final void setupChannel(BinaryMessenger messenger, Activity activity) {
        this.activity = activity;
        // The Dart side must use this exact channel name.
        channel = new MethodChannel(messenger, "com.belribex.util/market_helper");
        channel.setMethodCallHandler(this);
    }

    /**
     * Assumes setupChannel ran first, since channel is used without a null check.
     */
    public final void teardownChannel() {
        activity = null;
        channel.setMethodCallHandler(null);
        channel = null;
    }
}
