/*
 * Feeds ChatBusiness.handleBusiness one WebView and a series of query strings, and checks that its
 * layer type turns software only for well-formed JSON whose layer_type_software is false.
 */
package io.flutter.plugins.webviewflutter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatBusinessTest {

    @Test
    public void switchesToSoftwareLayerOnlyWhenTheFlagIsFalse() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // Null, empty, non-JSON, a missing key, true, and JSON missing its closing brace must all
        // leave LAYER_TYPE_NONE; each query doubles as the failure message.
        for (String query : new String[]{null, "", "layer_type_software=false", "{\"other\":1}",
                "{\"layer_type_software\":true}", "{\"layer_type_software\":false"}) {
            ChatBusiness.handleBusiness(webView, query);
            assertEquals(query, View.LAYER_TYPE_NONE, webView.getLayerType());
        }
        ChatBusiness.handleBusiness(webView, "{\"layer_type_software\":false}");
        assertEquals(View.LAYER_TYPE_SOFTWARE, webView.getLayerType());
    }
}
