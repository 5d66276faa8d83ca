// Stand-in for the Flutter engine's BinaryMessenger (a host, not rebuilt). It plays the engine's
// Dart side: invokeMethod calls a channel's handler and gives its reply, as Flutter answers it, and
// sentToDart lists each method that Java invoked on a channel.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<String> sentToDart = new ArrayList<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void receive(String channel, String method, Object arguments) {
        sentToDart.add(channel + " " + method + " " + arguments);
    }

    /**
     * Calls a method on a channel as the Dart side would. The reply is filled once the handler
     * answers; a channel without a handler answers notImplemented.
     */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.toString(), null);
        }
        return reply;
    }

    public static class Reply implements MethodChannel.Result {
        /** "success", "error" or "notImplemented"; null while the call is unanswered. */
        public String kind;
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            value = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return kind + (value == null ? "" : " " + value);
        }
    }
}
