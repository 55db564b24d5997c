/*
 * Reports the device model and hardware name from Build and applies a WebView rendering flag taken
 * from a JSON query string. handleBusiness ignores queries that are empty or do not start with
 * "{". Unparseable JSON is logged and otherwise has no effect.
 */
package io.flutter.plugins.webviewflutter;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBusiness {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemCPU() {
        return Build.HARDWARE;
    }


    public static void handleBusiness(WebView webView, String query) {
        if (!TextUtils.isEmpty(query) && query.startsWith("{")) {
            try {
                JSONObject jsonObject = new JSONObject(query);
                // A missing key defaults to true, so a query of "{}" leaves the layer type
                // unchanged, while {"layer_type_software":false} triggers the switch below.
                boolean layer_type_software = jsonObject.optBoolean("layer_type_software",true);
                // Switch the view to software rendering when the flag is explicitly false.
                if (!layer_type_software){
                    webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
