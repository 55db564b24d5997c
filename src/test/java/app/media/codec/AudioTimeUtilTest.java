/*
 * Checks 16-bit PCM timing. 4096 bytes over 2 channels is 1024 frames, which is 23219.95 µs at
 * 44100 Hz, truncated to 23219. 88200 samples over 2 channels is exactly one second.
 */
package app.media.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AudioTimeUtilTest {

    @Test
    public void convertsPcm16BytesAndSamplesToMicros() {
        assertEquals(23219, AudioTimeUtil.bytesToMicros(4096, 2, 44100));
        assertEquals(1000000, AudioTimeUtil.samplesToMicros(88200, 2, 44100));
    }
}
