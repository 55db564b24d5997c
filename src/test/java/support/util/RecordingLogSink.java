/*
 * Implements LogSink for tests by turning every call into one "LEVEL/tag: message" string in
 * lines, so tests can compare exact lines or, through has, look for any substring.
 */
package support.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test sink: keeps each line as "LEVEL/tag: message". */
public class RecordingLogSink implements LogSink {
    /**
     * A CopyOnWriteArrayList lets other threads add lines while a test iterates the list.
     */
    public final List<String> lines = new CopyOnWriteArrayList<>();

    public boolean has(String part) {
        for (String line : lines) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Override public void verbose(String tag, String message) { lines.add("V/" + tag + ": " + message); }

    @Override public void debug(String tag, String message) { lines.add("D/" + tag + ": " + message); }

    @Override public void info(String tag, String message) { lines.add("I/" + tag + ": " + message); }

    /**
     * Appends the throwable's toString after a space, so a null error gives "E/T: to second null".
     */
    @Override public void error(String tag, String message, Throwable error) {
        lines.add("E/" + tag + ": " + message + " " + error);
    }
}
