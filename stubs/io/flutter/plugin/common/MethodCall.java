// Stand-in for Flutter's MethodCall (io.flutter.plugin.common): a method name and its arguments as the Dart side
// sent them (maps, lists, strings, numbers, booleans or null).
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(@NonNull String method, @Nullable Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T arguments() {
        return (T) arguments;
    }

    /**
     * The value under key when the arguments are a map; null when there are no arguments.
     *
     * @throws ClassCastException when the arguments are neither a map nor null
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T argument(@NonNull String key) {
        if (arguments == null) {
            return null;
        }
        // Flutter's MethodCall also reads the key from a JSONObject argument; here any argument
        // that is not a map throws.
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException();
    }
}
