package com.quavatro.ingkee.atom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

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
}
