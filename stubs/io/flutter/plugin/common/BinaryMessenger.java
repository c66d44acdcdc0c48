// Stand-in for Flutter's messenger between the app and Dart. The app's channels register their
// handlers here; a caller playing the Dart side sends calls with call() and reads what the app
// invoked on a channel with invoked().
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> invoked = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void record(String channel, MethodCall call) {
        invoked.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }

    /** Sends a call from the Dart side to the channel's handler and returns its answer. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler on channel " + channel);
        }
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** The calls the app invoked on the channel, oldest first. */
    public List<MethodCall> invoked(String channel) {
        return invoked.getOrDefault(channel, new ArrayList<>());
    }

    /** The answer to one call: null kind while the handler has not answered. */
    public static final class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;
        public String errorCode;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            this.errorCode = errorCode;
            value = errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }
}
