/*
 * Checks that ResourceFetcher looks up string resources by name and MetaDataFetcher reads manifest
 * meta-data. Each returns null instead of throwing when the key, the value type, the package or
 * the PackageManager is missing. Both read through the Context they are given. The last test
 * therefore wraps the application in ContextWrapper overrides that fake a foreign package name or
 * an absent PackageManager.
 */
package com.quavatro.ingkee.atom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetchersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsStringResourceByName() {
        assertEquals("Ingkee", ResourceFetcher.getString(context, "app_name"));
        assertNull(ResourceFetcher.getString(context, "no_such_string"));
    }

    @Test
    public void readsManifestMetaDataStringsOnly() {
        assertEquals("1.0.0", MetaDataFetcher.getString(context, "ik_version"));
        // a numeric manifest value is stored as an Integer
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putInt("number_value", 42);
        // getString only returns String values, so an Integer put through the shadow package info
        // comes back as null rather than as converted text.
        assertNull(MetaDataFetcher.getString(context, "number_value"));
        assertNull(MetaDataFetcher.getString(context, "no_such_key"));
    }

    @Test
    public void unknownPackageOrMissingServicesGiveNull() {
        // Only the package name changes, so both lookups aim at a package the package manager does
        // not know.
        Context other = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        assertNull(MetaDataFetcher.getString(other, "ik_version"));
        assertNull(ResourceFetcher.getString(other, "app_name"));
        // With a null PackageManager and an empty package name, both fetchers must still return
        // null rather than fail on the missing service.
        Context bare = new ContextWrapper(context) {
            @Override
            public PackageManager getPackageManager() {
                return null;
            }

            @Override
            public String getPackageName() {
                return "";
            }
        };
        assertNull(MetaDataFetcher.getString(bare, "ik_version"));
        assertNull(ResourceFetcher.getString(bare, "app_name"));
    }
}
