/*
 * Helpers for the messaging connection: packet-charset text conversion, argument and state checks,
 * Netty channel teardown, JSON message unpacking, random strings and a wrapping 16-bit sequence
 * counter. It also provides per-uid id caching, MD5 hashing and connectivity checks. The counter
 * and id cache are read and written here only inside nextSequence and idFor, synchronized static
 * methods that lock on the class.
 */
package support.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import callback.Consumer;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import model.Packet;

import core.AppContext;
import core.AppContextHolder;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelPipeline;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proto.PacketType;
import protocol.codec.ProtocolComponent;

public class NetUtil {

    public static final Random random = new Random();

    /**
     * Maps a uid to the id string first generated for it; this class adds entries and never
     * removes them.
     */
    @GuardedBy("this")
    public static final LongSparseArray<String> idCache = new LongSparseArray<>();

    /**
     * Counter behind nextSequence; it grows by one per call and is reset to 0 when it overflows.
     */
    @VisibleForTesting
    @GuardedBy("this")
    public static int sequence;

    public static String decodeUtf8(@NonNull byte[] buffer) {
        return new String(buffer, Packet.CHARSET);
    }

    public static byte[] toUtf8Bytes(@NonNull String value) {
        return value.getBytes(Packet.CHARSET);
    }

    public static void cancelFuture(Future<?> future) {
        // Null and already finished futures are ignored; otherwise cancel(true) also interrupts
        // the task if it is running.
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
    }


    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWithMessage(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Removes every handler that implements ProtocolComponent and leaves all other handlers in
     * place; a null pipeline is a no-op.
     */
    public static void removeCustomHandlers(ChannelPipeline pipeline) {
        if (pipeline == null) {
            return;
        }

        for (String name : pipeline.names()) {
            ChannelHandler handler = pipeline.get(name);
            if (handler instanceof ProtocolComponent) {
                pipeline.remove(name);
            }
        }
    }

    /**
     * Strips the protocol handlers so they are out of the pipeline before teardown starts. It then
     * issues disconnect and close, and each logs through its listener when its future completes.
     */
    public static void closeChannel(@NonNull ChannelFuture f, String tag) {
        Channel channel = f.channel();
        if (channel == null) {
            return;
        }
        removeCustomHandlers(channel.pipeline());
        try {
            channel.disconnect()
                    .addListener(future -> {
                        logDisconnectFinish(tag, future);
                    });

            channel.close()
                    .addListener(future -> {
                        logCloseFinish(tag, future);
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "closeChannel", e);

        }
    }

    public static void logCloseFinish(String tag, io.netty.util.concurrent.Future future) throws Exception {
        Logger.info(tag, "close future finish:" + future);
    }

    public static void logDisconnectFinish(String tag, io.netty.util.concurrent.Future future) throws Exception {
        Logger.info(tag, "disconnect future finish: " + future);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Hands each message object to the consumer. That is every element of a bus_buf array, a
     * bus_buf object on its own, or the whole document when bus_buf is neither. For
     * {"bus_buf":[{"a":1},{"b":2}]} the consumer runs twice. Null or empty input is skipped.
     */
    public static void parseJsonMessages(String json, Consumer<JSONObject> consumer) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        AppContext appContext = AppContextHolder.get();
        if (appContext.isDebug()) {
            // Only debug builds check the first character; input starting with "[" passes this
            // check but still fails to parse as a JSONObject below.
            NetUtil.checkState(json.startsWith("[") || json.startsWith("{"));
        }

        try {
            JSONObject data = new JSONObject(json);
            JSONArray busBuf = data.optJSONArray("bus_buf");
            if (busBuf != null) {
                forEachJsonObject(consumer, busBuf);
            } else {
                JSONObject msgBuf = data.optJSONObject("bus_buf");
                if (msgBuf != null) {
                    consumer.accept(msgBuf);
                } else {
                    consumer.accept(data);
                }
            }

        } catch (JSONException e) {
            // Parse errors are logged, including a non-object bus_buf element reached after
            // earlier elements were already consumed; debug builds also rethrow them.
            Logger.error("MsgCenter", "parseJson", e);
            if (appContext.isDebug()) {
                throw new RuntimeException("impossible", e);
            }
        }
    }

    public static void forEachJsonObject(Consumer<JSONObject> consumer, JSONArray array) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            consumer.accept(array.getJSONObject(i));
        }
    }

    public static <T> void forEachItem(Iterable<? extends T> iterable, Consumer<T> consumer) {
        for (T item : iterable) {
            consumer.accept(item);
        }
    }


    /**
     * Picks each character uniformly from the 26 lowercase letters using the shared Random. Length
     * 0 gives an empty string, and a negative length makes the StringBuilder constructor throw.
     */
    public static String randomString(int length) {
        StringBuilder result = new StringBuilder(length);
        final String source = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < length; i++) {
            char c = source.charAt(random.nextInt(source.length()));
            result.append(c);
        }

        return result.toString();
    }


    /**
     * Returns sequence modulo UInt16.MAX_VALUE, so values stay below that constant and wrap
     * around. When sequence++ passes Integer.MAX_VALUE it turns negative, is reset to 0, and that
     * call returns 0.
     */
    public static synchronized UInt16 nextSequence() {
        sequence++;
        if (sequence < 0) {
            sequence = 0;
        }
        return UInt16.valueOf(sequence % UInt16.MAX_VALUE);
    }

    /**
     * Once an id is cached for a uid, later calls return it unchanged. A new uid gets one built
     * from both clocks, the uid and a fresh random int.
     */
    public static synchronized String idFor(long uid) {
        String value = idCache.get(uid);
        if (value != null) {
            return value;
        }

        // currentTimeMillis # elapsedRealtime @ uid $ random
        String id = System.currentTimeMillis() + "#" +
                SystemClock.elapsedRealtime() + "@" +
                uid + "$" +
                new Random().nextInt();
        idCache.put(uid, id);

        return id;
    }

    /**
     * Hashes the string's bytes with a new digest from md5Digest and formats the 16-byte result
     * through HexUtil.
     */
    public static String md5Hex(String value) {
        MessageDigest md5 = md5Digest();
        md5.update(value.getBytes());
        byte[] bytes = md5.digest();
        return HexUtil.toHexString(bytes);
    }

    public static boolean isEmpty(byte[] data){
        return data == null || data.length <= 0;
    }

    public static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True only when an active network exists and is connected; a missing service or any exception
     * counts as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * True when the packet's format equals PacketType.EXPECTED; a null packet or null format
     * throws NullPointerException.
     */
    public static boolean isMatchingType(Packet packet) {
        return packet.format.equals(PacketType.EXPECTED);
    }
}
