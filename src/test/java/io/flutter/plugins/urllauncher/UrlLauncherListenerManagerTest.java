/*
 * Drives the shared UrlLauncherListenerManager with a cleared weak reference, a null one, a
 * throwing listener and two registrations under one id. One notify must reach only the live
 * listener last set for "id". After every id is removed, including one never added, the next
 * notify must call nothing.
 */
package io.flutter.plugins.urllauncher;

import static org.junit.Assert.assertEquals;

import io.flutter.plugins.urllauncher.UrlLauncherListenerManager.UrlLauncherListener;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UrlLauncherListenerManagerTest {

    @Test
    public void notifiesLiveListenersOnceEachUntilRemoved() {
        UrlLauncherListenerManager manager = UrlLauncherListenerManager.getInstance();
        final List<String> closed = new ArrayList<>();
        UrlLauncherListener first = () -> closed.add("first");
        UrlLauncherListener second = () -> closed.add("second");
        UrlLauncherListener failing = () -> {
            throw new IllegalStateException();
        };
        // first, second and failing stay strongly held by locals, so the only empty reference is
        // the one cleared by hand.
        WeakReference<UrlLauncherListener> collected = new WeakReference<>(first);
        collected.clear();
        manager.setUrlLauncherListener("collected", collected);
        manager.setUrlLauncherListener("null", null);
        manager.setUrlLauncherListener("failing", new WeakReference<>(failing));
        manager.setUrlLauncherListener("id", new WeakReference<>(first));
        manager.setUrlLauncherListener("id", new WeakReference<>(second));
        manager.notifyUrlLauncherListener();
        for (String id : new String[]{"collected", "null", "failing", "id", "never-added"}) {
            manager.removeUrlLauncherListener(id);
        }
        manager.notifyUrlLauncherListener();
        assertEquals(1, closed.size());
        assertEquals("second", closed.get(0));
    }
}
