// Stand-in for SafeDK's AdNetworkConfiguration (outside code): named on/off settings, off unless set.
package com.safedk.android.analytics.brandsafety.creatives;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdNetworkConfiguration {
    public static String USE_WEBVIEW_LOADURL_AS_RESOURCE_LOADED_INDICATION = "use_webview_loadurl_as_resource_loaded_indication";

    public final Map<String, Boolean> settings = new ConcurrentHashMap<>();

    public boolean b(String key) {
        return Boolean.TRUE.equals(settings.get(key));
    }
}
