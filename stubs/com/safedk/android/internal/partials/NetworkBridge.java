// Stand-in for SafeDK's NetworkBridge (outside code): the tables the generated bridges share
// (tracked streams by connection, request info by identity hash) and the WebView load log.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkBridge {
    public static final Map<HttpURLConnection, f> a = new ConcurrentHashMap<>();
    public static final Map<Integer, RequestInfo> b = new ConcurrentHashMap<>();

    public static void logWebviewLoadURLRequest(String pkg, WebView view, String url) {
        Logger.d("SafeDKNetwork", pkg + " WebView loadUrl " + url);
    }

    /** The SDK package and URL of one request. */
    public static class RequestInfo {
        private final String pkg;
        private final String url;

        public RequestInfo(String pkg, String url) {
            this.pkg = pkg;
            this.url = url;
        }

        public String a() {
            return pkg;
        }

        public String b() {
            return url;
        }

        @Override
        public String toString() {
            return pkg + " " + url;
        }
    }
}
