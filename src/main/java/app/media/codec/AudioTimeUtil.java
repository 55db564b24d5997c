/*
 * Converts 16-bit PCM sizes into microseconds.
 */
package app.media.codec;

public class AudioTimeUtil {
    /**
     * 一个采样点为16bit
     */
    public static long bytesToMicros(int size, int channel, int sampleRate) {
        // Example: 4 bytes, 2 channels, 44100 Hz gives 4000000 / 176400 = 22, truncated.
        return 1000000L * size / (channel * 2 * sampleRate);
    }

    /**
     * 一个采样点为单channel的一个采样数据
     */
    public static long samplesToMicros(int size, int channel, int sampleRate) {
        return bytesToMicros(size * 2, channel, sampleRate);
    }
}
