/*
 * Exposes device-environment checks to Flutter code over a method channel. When the engine
 * attaches the plugin, it registers itself as the handler and keeps the application context. Each
 * incoming call name is then routed to a static EnvUtils helper, and that helper's result is sent
 * back as the reply.
 */
package app.env;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class AppEnvPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    public Context context;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // The channel name must match the one used on the Dart side, or calls never reach this
        // handler.
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.belribex/AppEnv");
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Removing the handler before dropping the context stops calls from being routed here once
        // the engine detaches.
        channel.setMethodCallHandler(null);
        context = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "checkDualApp":
                int dualCode = EnvUtils.checkDualApp(context);
                result.success(dualCode);
                break;
            case "checkEmulator":
                Set<String> emulatorTraits = EnvUtils.checkEmulator(context);
                // Sets are copied into ArrayLists because Flutter's standard message codec encodes
                // lists but not sets.
                result.success(new ArrayList<>(emulatorTraits));
                break;
            case "checkHook":
                Set<String> hookFrameworks = EnvUtils.checkHook(context);
                result.success(new ArrayList<>(hookFrameworks));
                break;
            case "checkRoot":
                String suPath = EnvUtils.getRootStatus();
                result.success(suPath);
                break;
            case "getAbi":
                String abi = EnvUtils.getAbi();
                result.success(abi);
                break;
            case "getChannel":
                Map<String, Object> channelInfo = EnvUtils.getChannelInfo(context);
                result.success(channelInfo);
                break;
            default:
                // Unknown method names get an explicit not-implemented reply instead of being left
                // unanswered.
                result.notImplemented();
                break;
        }
    }
}
