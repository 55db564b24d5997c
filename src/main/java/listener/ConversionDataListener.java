/*
 * Callback that receives an install's attribution data as a map of raw values keyed by string.
 */
package listener;

import java.util.Map;

/**
 * Receives the AppsFlyer conversion data of the install.
 */
public interface ConversionDataListener {
    void onConversionData(Map<String, Object> map);
}
