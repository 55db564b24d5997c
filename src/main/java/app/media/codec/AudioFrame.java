/*
 * Mutable holder for one audio buffer with stream index, timestamp and end-of-stream flag.
 */
package app.media.codec;

import java.nio.ShortBuffer;

public class AudioFrame {
    public int streamIndex = -1;

    public long timestamp = 0;

    public ShortBuffer buffer = null;

    public boolean endOfStream = false;
}
