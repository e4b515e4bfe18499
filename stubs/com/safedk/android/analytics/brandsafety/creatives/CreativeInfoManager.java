// Stand-in for SafeDK's CreativeInfoManager (outside code): records, in reports, each URL, header
// set, stream and WebView load the bridges hand it, and gives response streams back wrapped in f.
package com.safedk.android.analytics.brandsafety.creatives;

import android.webkit.WebView;

import com.safedk.android.internal.f;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.BufferedSource;

public final class CreativeInfoManager {
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    private static final Map<String, AdNetworkDiscovery> discoveries = new ConcurrentHashMap<>();

    private CreativeInfoManager() {
    }

    public static InputStream a(String pkg, String url, InputStream in, Map<String, List<String>> headers) {
        reports.add(pkg + " response " + url + " headers " + headers);
        return in == null ? null : new f(pkg, url, in);
    }

    public static OutputStream a(String pkg, String url, OutputStream out) {
        reports.add(pkg + " request body " + url);
        return out;
    }

    public static BufferedSource a(String pkg, String url, BufferedSource source, int id) {
        reports.add(pkg + " response source " + url + " body " + id);
        return source;
    }

    public static void a(String url, String data, WebView view, String pkg) {
        reports.add(pkg + " webview " + url + " data " + (data == null ? 0 : data.length()) + " chars");
    }

    public static AdNetworkDiscovery f(String pkg) {
        return discoveries.computeIfAbsent(pkg, AdNetworkDiscovery::new);
    }
}
