/*
 * Pins down wildcard matching and extension lookup in FileNameUtils and the copy helpers in
 * StreamUtils, using in-memory strings and streams only.
 */
package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.IOCase;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FileNameUtilsTest {

    @Test
    public void matchesWildcardsAndReadsExtensions() throws IOException {
        assertTrue(FileNameUtils.wildcardMatch("photo.JPG", "*.JPG"));
        // Plain wildcardMatch is case-sensitive, while wildcardMatchWithCase with
        // IOCase.INSENSITIVE ignores case.
        assertFalse(FileNameUtils.wildcardMatch("photo.jpg", "*.JPG"));
        assertTrue(FileNameUtils.wildcardMatchWithCase("photo.jpg", "PH?TO.*", IOCase.INSENSITIVE));
        // getName returns the extension, meaning the text after the last dot of the final segment,
        // so "archive.tar.gz" gives "gz".
        assertEquals("gz", FileNameUtils.getName("dir.v1/archive.tar.gz"));

        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copyInt returns the number of bytes copied as an int, 10000 here.
        assertEquals(10000, StreamUtils.copyInt(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void wildcardSegmentsBacktrackAndQuestionMarksTakeOneChar() {
        // "*abc" only matches "abcabc" if the star, after first stopping at the leading "abc", is
        // retried further along, which needs backtracking.
        assertTrue(FileNameUtils.wildcardMatch("abcabc", "*abc"));
        assertTrue(FileNameUtils.wildcardMatch("aXbYbZc", "a*b?c"));
        assertTrue(FileNameUtils.wildcardMatch("", "*"));
        assertFalse(FileNameUtils.wildcardMatch("ab", "ab?"));
        assertFalse(FileNameUtils.wildcardMatch("abc", "?"));
        // A pattern ending in a literal must reach the end of the text, so the trailing "d" fails.
        assertFalse(FileNameUtils.wildcardMatch("abcd", "*abc"));
        // Two nulls match, a null pattern against text does not, and a null IOCase is accepted.
        assertTrue(FileNameUtils.wildcardMatch(null, null));
        assertFalse(FileNameUtils.wildcardMatch("a", null));
        assertTrue(FileNameUtils.wildcardMatchWithCase("A", "A", null));
        // A run of stars collapses to one "*", while each "?" stays separate because it stands for
        // exactly one character.
        assertArrayEquals(new String[]{"a", "*", "b", "?", "?", "c"}, FileNameUtils.splitOnWildcards("a**b??c"));
    }

    @Test
    public void extensionIgnoresDotsOfDirectoriesOnBothSeparators() {
        // A dot in a directory name, before either "/" or "\\", yields no extension, and a
        // trailing dot yields an empty one.
        assertEquals("", FileNameUtils.getName("a.b/c"));
        assertEquals("", FileNameUtils.getName("a.b\\c"));
        assertEquals("", FileNameUtils.getName("trailing."));
        assertNull(FileNameUtils.getName(null));
        // The result is the index of the dot: c, :, \\ and x occupy indexes 0 to 3, so the dot is
        // at 4.
        assertEquals(4, FileNameUtils.indexOfExtension("c:\\x.txt"));
    }

    @Test
    public void copiesWithAnyBufferSizeAndSkipsNullData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A two-byte buffer still copies all five bytes of "hello", which takes at least three
        // reads.
        assertEquals(5, StreamUtils.copyWithBufferSize(new ByteArrayInputStream("hello".getBytes()), out, 2));
        // A null array writes nothing and does not throw.
        StreamUtils.writeBytes(null, out);
        StreamUtils.writeBytes("!".getBytes(), out);
        assertEquals("hello!", out.toString());
        assertEquals(System.lineSeparator(), StreamUtils.LINE_SEPARATOR);
    }
}
