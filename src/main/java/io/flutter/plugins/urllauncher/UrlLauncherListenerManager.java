/*
 * Keeps one shared registry of close-web-view listeners, keyed by string id and held through weak
 * references, and sends a close event to every listener still reachable. Callers register with
 * setUrlLauncherListener and unregister with removeUrlLauncherListener. notifyUrlLauncherListener
 * calls onCloseWebView on each live entry. All callers share the single map behind getInstance.
 */
package io.flutter.plugins.urllauncher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UrlLauncherListenerManager {
    public interface UrlLauncherListener{
        void onCloseWebView();
    }
    /**
     * Registering an id again replaces its earlier listener. Values are weak, so a listener can be
     * garbage-collected without being removed; its cleared reference stays in the map and is
     * skipped on notify.
     */
    private Map<String, WeakReference<UrlLauncherListener>> mUrlLauncherListenerMap = new HashMap<>();

    public static class SingletonHolder{
        /**
         * Built when SingletonHolder is first loaded, which happens on the first getInstance call.
         */
        private static final UrlLauncherListenerManager INSTANCE = new UrlLauncherListenerManager();

        private SingletonHolder(){
        }
    }

    /**
     * Returns quietly for a null reference, which setUrlLauncherListener can store, and for a
     * reference whose listener has been collected.
     */
    private void _notifyPermissionListener(WeakReference<UrlLauncherListener> urlLauncherListenerWeakReference){
        if(urlLauncherListenerWeakReference == null){
            return;
        }
        try {
            UrlLauncherListener urlLauncherListener = urlLauncherListenerWeakReference.get();
            if(urlLauncherListener != null){
                urlLauncherListener.onCloseWebView();
            }
        }catch (Exception e){
            // A failing listener must not stop the others from being notified.
        }
    }


    public static UrlLauncherListenerManager getInstance(){
        return UrlLauncherListenerManager.SingletonHolder.INSTANCE;
    }

    private UrlLauncherListenerManager(){
    }


    public  void notifyUrlLauncherListener(){
        // HashMap iteration order is unspecified, so listeners are not called in registration
        // order.
        for(Map.Entry<String, WeakReference<UrlLauncherListener>> entry:mUrlLauncherListenerMap.entrySet()){
            _notifyPermissionListener(entry.getValue());
        }
    }

    public void removeUrlLauncherListener(String id){
        if(mUrlLauncherListenerMap.containsKey(id)){
            mUrlLauncherListenerMap.remove(id);
        }
    }

    public void setUrlLauncherListener(String id , WeakReference<UrlLauncherListener> mUrlLauncherListener){
        mUrlLauncherListenerMap.put(id,mUrlLauncherListener);
    }

}
