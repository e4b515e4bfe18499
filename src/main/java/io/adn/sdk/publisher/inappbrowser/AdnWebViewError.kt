/*
 * Pairs a WebViewClient error code with an optional message; the companion supplies ready-made
 * timeout, connect and unknown errors.
 */
package io.adn.sdk.publisher.inappbrowser

import android.webkit.WebViewClient

data class AdnWebViewError(
    val code: Int,
    val message: String?
) {
    companion object {
        val TimeoutError = AdnWebViewError(WebViewClient.ERROR_TIMEOUT, "Timeout")
        val NetworkError = AdnWebViewError(WebViewClient.ERROR_CONNECT, "Network error")
        val UnknownError = AdnWebViewError(WebViewClient.ERROR_UNKNOWN, "Unknown error")
    }
}
