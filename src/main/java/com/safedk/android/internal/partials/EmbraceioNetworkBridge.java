/*
 * Static wrappers stand in for direct calls on HttpURLConnection, URLConnection and OkHttp
 * response objects. Each one logs, makes the real call, and hands the URL, stream or headers to
 * CreativeInfoManager under a fixed identifier string. An input stream that comes back as an f is
 * stored in NetworkBridge.a under its connection, and httpUrlConnectionDisconnect removes that
 * entry. On the OkHttp path, okhttp3Response_body moves the RequestInfo in NetworkBridge.b from
 * the response's identity hash to the body's hash. retrofitExceptionCatchingRequestBody_source
 * therefore finds that entry only if it runs after okhttp3Response_body on the same body.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class EmbraceioNetworkBridge {

    /**
     * The entry is removed and handled inside a catch-all, so disconnect() still runs when the
     * bookkeeping throws. Removing it also keeps NetworkBridge.a from holding the connection after
     * it closes.
     */
    public static void httpUrlConnectionDisconnect(HttpURLConnection urlConnection) {
        Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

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
        Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        int statusCode = urlConnection.getResponseCode();


        // HTTP_OK is 200 and HTTP_MULT_CHOICE is 300, so only 2xx codes pass. A 200 or 204 opens
        // the input stream here, while a 301 or 404 is returned with nothing passed on. Errors
        // from this branch are not caught and reach the caller.
        if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
            String urlStr = urlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + urlStr);
            CreativeInfoManager.a("io.embrace.android.embracesdk", urlStr, urlConnection.getInputStream(), urlConnection.getHeaderFields());
        }
        return statusCode;
    }

    public static ResponseBody okhttp3Response_body(Response response){
        Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->okhttp3Response_body(Lokhttp3/Response;)Lokhttp3/ResponseBody;");


        ResponseBody body = response.body();


        try {
            // Identity hashes key the map by object, not by equals(). A response whose hash is
            // 1234 has its entry removed from 1234 and stored again under its body's hash.
            int responseId = System.identityHashCode(response);
            NetworkBridge.RequestInfo info = NetworkBridge.b.remove(responseId);
            Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body response id " + responseId + ", info " + info);
            if ( info != null ){
                // The entry is moved rather than copied. A second body() call on the same response
                // finds nothing under the response id and leaves the existing body entry alone.
                int bodyId = System.identityHashCode(body);
                NetworkBridge.b.put(bodyId, info);
                Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body, removing response Id:" + responseId + ", adding  responseBodyId:" + bodyId + ", RequestInfo:" + info);
            }
        } catch (Throwable th) {
            Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body error " + th.getMessage());
        }
        return body;
    }

    public static BufferedSource retrofitExceptionCatchingRequestBody_source(ResponseBody body){
        Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->retrofitExceptionCatchingRequestBody_source(Lokhttp3/ResponseBody;)Lokio/BufferedSource;");

        // The plain source is fetched first, so it is what gets returned if the lookup or the
        // wrapping throws.
        BufferedSource source = body.source();

        try {
            int bodyId = System.identityHashCode(body);

            Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source bodyId " + bodyId + " retroReq " + NetworkBridge.b);

            NetworkBridge.RequestInfo info = NetworkBridge.b.get(bodyId);
            if (info != null){
                // The entry is read with get(), not remove(), so it stays in NetworkBridge.b. Each
                // later call for the same body wraps a fresh source again.
                source = CreativeInfoManager.a(info.a(), info.b(), source, bodyId);
                Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source found responseBodyId:" + bodyId  + ", RequestInfo:" + info + ", returning Source: " + source);
            }

        } catch (Throwable th) {
            Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source error " + th.getMessage());
        }

        return source;
    }
    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {

        Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

            String url = urlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);

        // Headers are captured before the stream is requested.
        Map<String, List<String>> headers = urlConnection.getHeaderFields();

        // Stays null only until the try below succeeds; a failure leaves the method through the
        // rethrow, so the null is never passed on.
        InputStream is = null;

        // A failure here is logged and thrown on, so the caller can read the error stream instead.
        try {
            is = urlConnection.getInputStream();
        } catch (Throwable th) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + th.getMessage());
            throw th;
        }

        is = CreativeInfoManager.a("io.embrace.android.embracesdk", url, is, headers);
        // Only an HTTP connection whose wrapped stream is an f gets an entry in NetworkBridge.a,
        // which is the entry httpUrlConnectionDisconnect later removes. A non-HTTP URLConnection
        // gets the wrapped stream but no entry.
        if (urlConnection instanceof HttpURLConnection && is instanceof f) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + is);
            f kis = (f)is;
            NetworkBridge.a.put( (HttpURLConnection)urlConnection, kis);
            kis.a((HttpURLConnection) urlConnection);
        }
        // The caller receives the stream from CreativeInfoManager.a, not the connection's own
        // stream, so every read goes through it.
        return is;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection urlConnection) throws IOException {

        Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        // The real stream is opened before the URL is read. If getOutputStream throws, nothing is
        // logged or wrapped, and the caller writes through the stream returned by
        // CreativeInfoManager.a.
        OutputStream os = urlConnection.getOutputStream();

        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);

        os = CreativeInfoManager.a("io.embrace.android.embracesdk", url, os);

        return os;
    }
}
