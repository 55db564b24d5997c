/*
 * Checks MD5UtilsCompat's digests of strings, files, paths and streams, their letter case, their
 * empty or null results on bad input, and the signature parameters encryptUrl adds to a URL.
 */
package com.quavatro.ingkee.base.utils.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MD5UtilsCompatTest {

    /**
     * This is the MD5 of "abc". Among the file variants, getMD5OfFile returns it in upper case.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void digestsStringsFilesAndSignsUrls() throws IOException {
        assertEquals(ABC_MD5, MD5UtilsCompat.encode("abc"));
        File file = tmp.newFile();
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(ABC_MD5, MD5UtilsCompat.getFileMD5(file));
        assertEquals(ABC_MD5, MD5UtilsCompat.getFilePathMD5(file.getPath()));
        assertEquals(ABC_MD5.toUpperCase(), MD5UtilsCompat.getMD5OfFile(file));

        // encryptUrl adds s_rc, a 20-digit value, and s_sg. The test rebuilds s_sg as md5(md5 of
        // the sign key + the sid, uid and devi values joined, here "SUD" + s_rc).
        Uri signed = Uri.parse(MD5UtilsCompat.encryptUrl("http://h/p?sid=S&uid=U&devi=D"));
        String rc = signed.getQueryParameter("s_rc");
        assertTrue(rc, rc.matches("[0-9]{20}"));
        String sg = MD5UtilsCompat.encode(MD5UtilsCompat.encode("YOUR_SIGN_KEY") + "SUD" + rc);
        assertEquals(sg, signed.getQueryParameter("s_sg"));
    }

    @Test
    public void emptyInputAndUnreadableFiles() {
        // null and "" both give an empty string, not the MD5 of empty input.
        assertEquals("", MD5UtilsCompat.encode((String) null));
        assertEquals("", MD5UtilsCompat.encode(""));
        File missing = new File(tmp.getRoot(), "missing");
        // For a missing file getMD5OfFile returns null, while getFileMD5 lets
        // FileNotFoundException through.
        assertNull(MD5UtilsCompat.getMD5OfFile(missing));
        assertThrows(FileNotFoundException.class, () -> MD5UtilsCompat.getFileMD5(missing));
        // A stream whose every read fails shows the stream variant reporting the IOException as an
        // empty string.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        assertEquals("", MD5UtilsCompat.geFileInputStreamMD5(failing));
    }
}
