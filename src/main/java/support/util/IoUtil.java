/*
 * Small stream helpers: quiet closing, chunked copying, and in-memory gzip decompression built on
 * the other two.
 */
package support.util;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class IoUtil {
    public static void closeQuietly(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException e) {
                // Close failures are printed rather than rethrown, so a call inside a finally
                // block cannot replace an earlier exception.
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns -1; neither stream is flushed or closed, which
     * is left to the caller.
     */
    public static void copyStream(@NonNull InputStream is, @NonNull OutputStream os) throws IOException {
        byte[] buffer = new byte[2048];
        while (true) {
            int len = is.read(buffer);
            if (len == -1) {
                break;
            }

            os.write(buffer, 0, len);
        }
    }


    public static byte[] gunzip(byte[] content) throws IOException {
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream bas = null;
        try {
            gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(content));
            // The compressed length is only the starting capacity; the buffer grows as
            // decompressed output exceeds it.
            bas = new ByteArrayOutputStream(content.length);
            IoUtil.copyStream(gzipInputStream, bas);
            bas.flush();
            return bas.toByteArray();
        } finally {
            IoUtil.closeQuietly(bas);
            IoUtil.closeQuietly(gzipInputStream);
        }
    }


}
