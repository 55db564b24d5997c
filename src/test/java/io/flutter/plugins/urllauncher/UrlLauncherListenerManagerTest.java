package io.flutter.plugins.urllauncher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UrlLauncherListenerManagerTest {

    private final UrlLauncherListenerManager manager = UrlLauncherListenerManager.getInstance();

    @Test
    public void notifiesLiveListenersUntilRemoved() {
        final List<String> closed = new ArrayList<>();
        UrlLauncherListenerManager.UrlLauncherListener a = () -> closed.add("a");
        manager.setUrlLauncherListener("a", new WeakReference<>(a));
        manager.notifyUrlLauncherListener();
        manager.removeUrlLauncherListener("a");
        manager.removeUrlLauncherListener("never-added");
        manager.notifyUrlLauncherListener();
        assertEquals(1, closed.size());
    }

    @Test
    public void skipsCollectedNullAndFailingListenersAndReplacesReusedIds() {
        final List<String> closed = new ArrayList<>();
        UrlLauncherListenerManager.UrlLauncherListener failing = () -> {
            throw new IllegalStateException("closed twice");
        };
        UrlLauncherListenerManager.UrlLauncherListener first = () -> closed.add("first");
        UrlLauncherListenerManager.UrlLauncherListener second = () -> closed.add("second");
        WeakReference<UrlLauncherListenerManager.UrlLauncherListener> collected = new WeakReference<>(first);
        collected.clear();
        manager.setUrlLauncherListener("collected", collected);
        manager.setUrlLauncherListener("null", null);
        manager.setUrlLauncherListener("failing", new WeakReference<>(failing));
        manager.setUrlLauncherListener("id", new WeakReference<>(first));
        manager.setUrlLauncherListener("id", new WeakReference<>(second));
        manager.notifyUrlLauncherListener();
        for (String id : new String[]{"collected", "null", "failing", "id"}) {
            manager.removeUrlLauncherListener(id);
        }
        assertEquals(1, closed.size());
        assertEquals("second", closed.get(0));
    }
}
