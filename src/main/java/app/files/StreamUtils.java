/*
 * Stream copying helpers that read into a byte buffer until end of stream and write each chunk
 * out, plus the platform line separator captured at class load. copyInt and copyLarge go through
 * copyWithBufferSize and copyWithBuffer with a 4096-byte buffer.
 */
package app.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.io.output.StringBuilderWriter;

public class StreamUtils {
    public static final char FILE_SEPARATOR = File.separatorChar;
    public static final String LINE_SEPARATOR;

    public static int copyInt(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // Counts beyond Integer.MAX_VALUE are reported as -1, though all bytes were still copied.
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    public static long copyWithBufferSize(InputStream input, OutputStream output, int bufferSize) throws IOException {
        return copyWithBuffer(input, output, new byte[bufferSize]);
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copyWithBufferSize(input, output, 4096);
    }

    public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0L;
        // read returns -1 only at end of stream; neither stream is closed here.
        for (int n; -1 != (n = input.read(buffer));) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void writeBytes(byte[] data, OutputStream output) throws IOException {
        if (data != null) {
            output.write(data);
        }
    }

    static {
        // Printing an empty line captures the separator that PrintWriter.println writes on this
        // platform.
        try (StringBuilderWriter sw4 = new StringBuilderWriter(4); PrintWriter out = new PrintWriter(sw4)) {
            out.println();
            LINE_SEPARATOR = sw4.toString();
        }
    }
}
