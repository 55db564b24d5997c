/*
 * Pins the exact list and order of method names exposed for the asset channel.
 */
package app.asset.methods;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MethodNamesTest {

    @Test
    public void listsTheAssetChannelMethods() {
        assertArrayEquals(new String[]{"fetchPathProperties", "getAssetPathList", "getAssetListPaged",
                "getAssetListRange"}, MethodNames.Companion.getMethodNames());
    }
}
