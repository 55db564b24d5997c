/*
 * Static helpers for file names: finding the extension after the last dot that follows every path
 * separator, and matching names against '?' and '*' wildcard patterns with a chosen case
 * sensitivity. wildcardMatchWithCase first splits the pattern with splitOnWildcards into literal
 * segments and wildcard tokens. It then walks the name segment by segment, keeping a stack of
 * alternative positions so that a literal after '*' can be retried at a later occurrence. Both '/'
 * and '\\' count as separators on every platform.
 */
package app.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.IOCase;

public class FileNameUtils {
    public static final String EXTENSION_SEPARATOR_STR = Character.toString('.');
    // The separator that is not the system's own.
    public static char NORMALIZED_SEPARATOR;
    public static final char SYSTEM_SEPARATOR = File.separatorChar;

    // Returns the text after the last '.' of the file name, or "" if there is none.
    public static String getName(String filename) {
        if (filename == null) {
            return null;
        } else {
            int index = indexOfExtension(filename);
            // Null in gives null out. For "dir/a.tar.gz" the last dot is at 9, so "gz" is
            // returned.
            return index == -1 ? "" : filename.substring(index + 1);
        }
    }

    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int extensionPos = filename.lastIndexOf('.');
            int lastSeparator = indexOfLastSeparator(filename);
            // A dot before the last separator belongs to a directory name: for "a.b/c" the dot is
            // at 1 and the separator at 3, so -1 is returned.
            return lastSeparator > extensionPos ? -1 : extensionPos;
        }
    }

    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int lastUnixPos = filename.lastIndexOf('/');
            int lastWindowsPos = filename.lastIndexOf('\\');
            // Both separator styles are checked whatever the platform, so the result is -1 only
            // when neither occurs.
            return Math.max(lastUnixPos, lastWindowsPos);
        }
    }

    public static boolean isSystemWindows() {
        return SYSTEM_SEPARATOR == '\\';
    }

    static {
        NORMALIZED_SEPARATOR = isSystemWindows() ? '/' : '\\';
    }

    public static String[] splitOnWildcards(String wildcardMatcher) {
        // 63 and 42 are the character codes of '?' and '*'; a pattern with neither stays one
        // literal segment.
        if (wildcardMatcher.indexOf(63) == -1 && wildcardMatcher.indexOf(42) == -1) {
            return new String[]{wildcardMatcher};
        } else {
            char[] wcs = wildcardMatcher.toCharArray();
            List<String> list = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            int previous = 0;

            for (char wc : wcs) {
                if (wc == 63 || wc == 42) {
                    if (sb.length() != 0) {
                        list.add(sb.toString());
                        sb.setLength(0);
                    }

                    if (wc == 63) {
                        list.add("?");
                    } else if (previous != 42) {
                        list.add("*");
                    }
                } else {
                    sb.append(wc);
                }

                previous = wc;
            }

            if (sb.length() != 0) {
                list.add(sb.toString());
            }

            return list.toArray(new String[list.size()]);
        }
    }

    public static boolean wildcardMatch(String filename, String wildcardMatcher) {
        return wildcardMatchWithCase(filename, wildcardMatcher, IOCase.SENSITIVE);
    }

    public static boolean wildcardMatchWithCase(String filename, String wildcardMatcher, IOCase caseSensitivity) {
        // Two null arguments match, while exactly one null never does.
        if (filename == null && wildcardMatcher == null) {
            return true;
        } else if (filename != null && wildcardMatcher != null) {
            if (caseSensitivity == null) {
                caseSensitivity = IOCase.SENSITIVE;
            }

            String[] wcs = splitOnWildcards(wildcardMatcher);
            boolean anyChars = false;
            int textIdx = 0;
            int wcsIdx = 0;
            // Positions to retry when a later occurrence of a segment may still match.
            Stack<int[]> backtrack = new Stack<>();

            do {
                // Each retry resumes from a saved position with anyChars set, since positions are
                // only pushed for a segment that followed '*'.
                if (backtrack.size() > 0) {
                    int[] array = backtrack.pop();
                    wcsIdx = array[0];
                    textIdx = array[1];
                    anyChars = true;
                }

                while (wcsIdx < wcs.length) {
                    if (wcs[wcsIdx].equals("?")) {
                        ++textIdx;
                        // '?' needs one more character; running past the end fails this pass.
                        if (textIdx > filename.length()) {
                            break;
                        }

                        anyChars = false;
                    } else if (wcs[wcsIdx].equals("*")) {
                        anyChars = true;
                        // A trailing '*' consumes the rest of the name at once.
                        if (wcsIdx == wcs.length - 1) {
                            textIdx = filename.length();
                        }
                    } else if (anyChars) {
                        // After '*' the segment may start anywhere from textIdx. For name "abab"
                        // and pattern "*ab", "ab" is found at 0 and its next occurrence at 2 is
                        // saved. The first pass ends at 2 and does not match, so the retry from 2
                        // ends at 4 and succeeds.
                        textIdx = caseSensitivity.checkIndexOf(filename, textIdx, wcs[wcsIdx]);
                        if (textIdx == -1) {
                            break;
                        }

                        int repeat = caseSensitivity.checkIndexOf(filename, textIdx + 1, wcs[wcsIdx]);
                        if (repeat >= 0) {
                            backtrack.push(new int[]{wcsIdx, repeat});
                        }

                        textIdx += wcs[wcsIdx].length();
                        anyChars = false;
                    } else {
                        // Without a preceding '*', the segment must start exactly at textIdx.
                        if (!caseSensitivity.checkRegionMatches(filename, textIdx, wcs[wcsIdx])) {
                            break;
                        }

                        textIdx += wcs[wcsIdx].length();
                        anyChars = false;
                    }

                    ++wcsIdx;
                }

                // A match needs both the whole pattern and the whole name consumed.
                if (wcsIdx == wcs.length && textIdx == filename.length()) {
                    return true;
                }
            } while (backtrack.size() > 0);

            return false;
        } else {
            return false;
        }
    }

}
