/*
 * Wraps connection calls the same way as the other bridges, with a different identifier string,
 * and adds three WebView wrappers. Each WebView wrapper logs the call and passes the URL or HTML
 * data to CreativeInfoManager and SafeDKWebAppInterface. The real WebView method runs as the last
 * step. The connection wrappers share NetworkBridge.a: urlConnectionGetInputStream adds an entry
 * for each f stream it returns, and httpUrlConnectionDisconnect removes it.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.AdNetworkConfiguration;
import com.safedk.android.analytics.brandsafety.creatives.AdNetworkDiscovery;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class StripeNetworkBridge {

    /**
     * The catch-all means a tracking failure never blocks the real disconnect() below, and
     * removing the entry lets NetworkBridge.a drop the closed connection.
     */
    public static void httpUrlConnectionDisconnect(HttpURLConnection urlConnection) {
        Logger.d("StripeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/StripeNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            f stream = NetworkBridge.a.remove(urlConnection);
            if (stream != null) {
                stream.a();
            }
        } catch (Throwable th) {
            // ignore tracking errors
        }

        urlConnection.disconnect();
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection urlConnection) throws IOException {
        Logger.d("StripeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/StripeNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        int statusCode = urlConnection.getResponseCode();


        // Only 200 to 299 pass, since HTTP_MULT_CHOICE is 300. For these codes the input stream is
        // opened here, and nothing guards this call, so its errors reach the caller along with the
        // status code path.
        if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
            String urlStr = urlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + urlStr);
            CreativeInfoManager.a("com.stripe", urlStr, urlConnection.getInputStream(), urlConnection.getHeaderFields());
        }
        return statusCode;
    }

    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {

        Logger.d("StripeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/StripeNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

            String url = urlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);

        // Headers are read before the stream.
        Map<String, List<String>> headers = urlConnection.getHeaderFields();

        // Set only by the try below, because any failure is rethrown before it could be used.
        InputStream is = null;

        // A failure is logged and thrown on, so the caller can read the error stream instead.
        try {
            is = urlConnection.getInputStream();
        } catch (Throwable th) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + th.getMessage());
            throw th;
        }

        is = CreativeInfoManager.a("com.stripe", url, is, headers);
        // An entry is made only for an HTTP connection whose returned stream is an f. That entry
        // is what the disconnect wrapper later looks up and removes.
        if (urlConnection instanceof HttpURLConnection && is instanceof f) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + is);
            f kis = (f)is;
            NetworkBridge.a.put( (HttpURLConnection)urlConnection, kis);
            kis.a((HttpURLConnection) urlConnection);
        }
        return is;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection urlConnection) throws IOException {

        Logger.d("StripeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/StripeNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        // The real stream comes first, so a connection failure is thrown before any logging or
        // wrapping. The caller gets the wrapped stream.
        OutputStream os = urlConnection.getOutputStream();

        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);

        os = CreativeInfoManager.a("com.stripe", url, os);

        return os;
    }

    public static void webviewLoadDataWithBaseURL(WebView wv, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("StripeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/StripeNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: " + baseUrl + ", WebView address : " + wv.toString());

        // The HTML is passed to both tracking calls together with the base URL. The mimeType,
        // encoding and historyUrl arguments reach only the WebView.
        CreativeInfoManager.a(baseUrl, data, wv, "com.stripe");
        SafeDKWebAppInterface.a("com.stripe", wv, data);

        wv.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public static void webviewLoadUrl(WebView wv, String urlString) {
        Logger.d("StripeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/StripeNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + urlString + ", WebView address : " + wv.toString());

        // The request is logged on every call, whatever the configuration check below decides.
        NetworkBridge.logWebviewLoadURLRequest("com.stripe", wv, urlString);

        AdNetworkDiscovery stripe = CreativeInfoManager.f("com.stripe");
        // This second call runs only when a discovery exists for the identifier and its d() result
        // reports the flag through b(). A null discovery skips it, so the URL is still passed to
        // SafeDKWebAppInterface and loaded.
        if (stripe != null && stripe.d().b(AdNetworkConfiguration.USE_WEBVIEW_LOADURL_AS_RESOURCE_LOADED_INDICATION)) {
            CreativeInfoManager.a(urlString, "com.stripe", wv, "com.stripe");
        }

        SafeDKWebAppInterface.a("com.stripe", wv, urlString);

        wv.loadUrl(urlString);
    }

    /**
     * Follows the same steps as the two-argument overload. The extra headers go only to loadUrl
     * and never to the tracking calls.
     */
    public static void webviewLoadUrl(WebView wv, String urlString, Map<String, String> additionalHttpHeaders) {
        Logger.d("StripeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/StripeNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + urlString + ", WebView address : " + wv.toString());

        NetworkBridge.logWebviewLoadURLRequest("com.stripe", wv, urlString);

        AdNetworkDiscovery stripe = CreativeInfoManager.f("com.stripe");
        if (stripe != null && stripe.d().b(AdNetworkConfiguration.USE_WEBVIEW_LOADURL_AS_RESOURCE_LOADED_INDICATION)) {
            CreativeInfoManager.a(urlString, "com.stripe", wv, "com.stripe");
        }

        SafeDKWebAppInterface.a("com.stripe", wv, urlString);

        // The load runs last, after every tracking call has returned; an exception thrown by any
        // of them would stop the page from being loaded.
        wv.loadUrl(urlString, additionalHttpHeaders);
    }
}
