/*
 * Tests openInAppBrowser directly with the application context. The launcher passed in records the
 * browser and attaches a listener that turns page callbacks into strings in events. Each test then
 * calls the browser's WebViewClient by hand with a WebResourceRequest built here, firing page
 * events itself rather than loading a real page. Together the tests cover registration, the URL
 * loaded, links handed to the system and the mapping of errors. Each test releases its browser,
 * which also removes it from the registry.
 */
package io.adn.sdk.internal.ui.common.webview

import adserver.AdServer
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserRegistry
import io.adn.sdk.publisher.inappbrowser.AdnWebViewError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppBrowserTest {
    private val events = mutableListOf<String>()
    private var launched: AdnInAppBrowser? = null

    /**
     * launch is called while openInAppBrowser runs, so the listener is attached before any page
     * callback.
     */
    private fun open(url: String): AdnInAppBrowser =
        openInAppBrowser(RuntimeEnvironment.getApplication(), url, object : AdnInAppBrowserLauncher {
            override fun launch(browser: AdnInAppBrowser) {
                launched = browser
                browser.setListener(object : AdnInAppBrowserListener {
                    override fun onPageStarted(url: String) { events += "started $url" }
                    override fun onPageFinished(url: String) { events += "finished $url" }
                    override fun onPageError(url: String, error: AdnWebViewError) { events += "error $url $error" }
                })
            }
        })

    /**
     * This request describes a main-frame GET with a user gesture and no headers, which is all the
     * client is given.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun browserIsSavedHandedToTheLauncherLoadsThePageAndIsRemovedOnRelease() {
        val server = AdServer.start()
        val page = server.serve("/landing.html", "<html><body>Landing</body></html>", "text/html")
        try {
            val browser = open(page)
            assertSame(browser, launched)
            assertSame(browser, AdnInAppBrowserRegistry.get(browser.uuid))
            // lastLoadedUrl holds the URL the browser passed to loadUrl.
            assertEquals(page, shadowOf(browser.view).lastLoadedUrl)

            val client = browser.view.webViewClient
            // False means this http page is left for the WebView to load itself.
            assertFalse(client.shouldOverrideUrlLoading(browser.view, request(page)))
            client.onPageStarted(browser.view, page, null)
            client.onPageFinished(browser.view, page)
            assertEquals(listOf("started $page", "finished $page"), events)

            browser.release()
            // After release, the registry no longer returns the browser.
            assertNull(AdnInAppBrowserRegistry.get(browser.uuid))
        } finally {
            server.stop()
        }
    }

    @Test
    fun deepLinkIsHandedToTheSystemInsteadOfLoaded() {
        val browser = open("https://example.com/")
        val link = "market://details?id=com.example.game"

        // True means the WebView does not load this link. Instead, an ACTION_VIEW intent carrying
        // the link is started from the application context.
        assertTrue(browser.view.webViewClient.shouldOverrideUrlLoading(browser.view, request(link)))

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(link, intent.dataString)
        // The WebView's loaded URL stays on the page it was opened with.
        assertEquals("https://example.com/", shadowOf(browser.view).lastLoadedUrl)
        browser.release()
    }

    @Test
    fun failedLookupIsReportedAsNetworkError() {
        val browser = open("https://example.com/")
        val error = object : WebResourceError() {
            // A host-lookup failure must reach the listener as NetworkError, together with the
            // request's URL.
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        browser.view.webViewClient.onReceivedError(browser.view, request("https://example.com/"), error)
        assertEquals(listOf("error https://example.com/ ${AdnWebViewError.NetworkError}"), events)
        browser.release()
    }
}
