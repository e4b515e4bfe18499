/*
 * Tests native ads end to end. load builds a native response with an impression tracker, a click
 * link with its own tracker and the given assets. It serves that response at the bidder path and
 * loads it either through the bid-fetch request or inline in the request. The listener writes the
 * loaded ad or the error into calls, and writes clicks and impressions as strings. The main test
 * binds the ad to a real view hierarchy and checks the texts, image, media view, impression count,
 * click tracking and the in-app browser handed to the launcher. The other tests check that
 * destroying an ad during loading suppresses its callbacks and that an empty asset list fails.
 */
package io.adn.sdk

import android.graphics.Bitmap
import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdViewBinder
import io.adn.sdk.publisher.AdnSdk
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserRegistry
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    @get:Rule
    val sdk = InitializedSdk(ComponentActivity::class.java)
    private val server get() = sdk.server
    private val activity get() = sdk.activity
    private val calls = mutableListOf<Any>()
    private val listener = object : AdnNativeAdListener {
        override fun onAdLoaded(ad: AdnNativeAd) { calls += ad }
        override fun onAdLoadFailed(error: AdnAdError) { calls += error }
        override fun onAdClicked() { calls += "clicked" }
        override fun onAdImpression() { calls += "impression" }
    }

    private fun png() = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /**
     * Each asset is an id plus a single typed object under key, such as title, img or data.
     */
    private fun asset(id: Int, key: String, value: JSONObject) = JSONObject().put("id", id).put(key, value)

    /**
     * Serves a native bid at the bidder's path and loads it through the bid-fetch service, or with [bidInRequest] passes
     * the bid in the request; with [destroyWhileLoading], the ad is destroyed once its request runs and the listener is
     * given 3 s.
     */
    private fun load(assets: JSONArray, launcher: AdnInAppBrowserLauncher?, destroyWhileLoading: Boolean = false, bidInRequest: Boolean = false): Any? {
        val native = JSONObject().put("imptrackers", JSONArray().put(server.url("/imp")))
            .put("link", JSONObject().put("url", server.url("/landing")).put("clicktrackers", JSONArray().put(server.url("/click"))))
            .put("assets", assets)
        // The native JSON is stored under adm as a string, not as a nested object.
        val bid = JSONObject().put("adm", JSONObject().put("native", native).toString()).put("bi", "bid-1").toString()
        // The response is served even when bidInRequest is set, so both loading paths find the
        // same bid.
        server.serve("/rtb/adn/bid", bid, "application/json")
        val ad = AdnSdk.getNativeAdInstance(activity, listener, launcher)
        ad.load(if (bidInRequest) AdnAdRequest.BidRequest(AdnAdPlacement.NATIVE, bid) else AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        if (destroyWhileLoading) {
            // One looper pass runs first so that the load request has started before destroy is
            // called.
            shadowOf(Looper.getMainLooper()).idle()
            ad.destroy()
        }
        // A destroyed ad is expected to stay silent, so that wait always runs its full length; 3 s
        // keeps it short.
        waitFor(if (destroyWhileLoading) 3_000 else 20_000) { calls.isNotEmpty() }
        // The first entry is the load outcome, or null if nothing arrived.
        return calls.firstOrNull()
    }

    @Test
    fun loadsBindsReportsOneImpressionAndAClickOpensTheInAppBrowser() {
        val image = server.serve("/icon.png", png(), "image/png")
        val assets = JSONArray()
            .put(asset(1, "title", JSONObject().put("text", "Rolly Race")))
            .put(asset(2, "img", JSONObject().put("url", image).put("ext", JSONObject.NULL)))
            .put(asset(3, "data", JSONObject().put("value", "Roll to the <b>finish</b>")))
            .put(asset(4, "img", JSONObject().put("url", image).put("ext", JSONObject().put("aspectratio", "1.5"))))
            .put(asset(6, "data", JSONObject().put("value", "Play")))
        var launched: AdnInAppBrowser? = null
        val ad = load(assets, object : AdnInAppBrowserLauncher {
            override fun launch(browser: AdnInAppBrowser) { launched = browser }
        })
        assertTrue("$ad", ad is AdnNativeAd)
        ad as AdnNativeAd
        assertEquals("Rolly Race", ad.adInfo()?.title)
        assertEquals(1.5f, ad.adInfo()!!.contentAspectRatio)

        val title = TextView(activity)
        val body = TextView(activity)
        val icon = ImageView(activity)
        val media = FrameLayout(activity)
        val cta = Button(activity)
        val layout = LinearLayout(activity).apply { listOf(title, body, icon, media, cta).forEach { addView(it) } }
        activity.setContentView(layout)
        val binder = AdnNativeAdViewBinder.Builder(layout).setTitleTextView(title).setBodyTextView(body).setIconImageView(icon)
            .setMediaContentViewGroup(media).setCallToActionButton(cta).build()
        // The ad is bound twice, yet only one impression may be reported.
        ad.bind(binder)
        ad.bind(binder)
        // The icon is fetched from the server and decoded in the background, so the test waits for
        // a drawable to appear.
        waitFor { icon.drawable != null }

        assertEquals("Rolly Race", title.text.toString())
        assertEquals("Roll to the finish", body.text.toString())
        assertEquals("Play", cta.text.toString())
        assertTrue(icon.drawable != null)
        // The SDK must put exactly one child view into the media container.
        assertEquals(1, media.childCount)
        assertEquals("$calls", 1, calls.count { it == "impression" })

        // A click on the call-to-action must fire the /click tracker and hand a browser for the
        // landing URL to the launcher.
        cta.performClick()
        waitFor { "clicked" in calls && server.requests.any { it.path == "/click" } }
        assertEquals("$calls", 1, calls.count { it == "clicked" })
        val browser = launched!!
        // While the browser is open it stays registered under its uuid.
        assertSame(browser, AdnInAppBrowserRegistry.get(browser.uuid))
        assertEquals(server.url("/landing"), shadowOf(browser.view).lastLoadedUrl)
        assertTrue(server.requests.any { it.path == "/imp" })
        ad.destroy()
    }

    @Test
    fun anAdDestroyedWhileItsBidOrItsAdLoadsIsNotLoaded() {
        val image = server.serve("/icon.png", png(), "image/png")
        val assets = JSONArray().put(asset(1, "title", JSONObject().put("text", "Rolly Race")))
            .put(asset(2, "img", JSONObject().put("url", image).put("ext", JSONObject.NULL)))
        // One ad is loaded through the bid-fetch path and the other with the bid inline; in both
        // cases null means no callback arrived within 3 s.
        assertEquals(null, load(assets, null, destroyWhileLoading = true))
        assertEquals(null, load(assets, null, destroyWhileLoading = true, bidInRequest = true))
        // The image request shows that a load went as far as fetching its assets, even though its
        // listener was never called.
        assertTrue(server.requests.any { it.path == "/icon.png" })
    }

    @Test
    fun nativeBidWithNoAssetsFailsToLoad() {
        // With no assets the load fails with INTERNAL_ERROR, which is the first entry in calls.
        assertEquals(AdnAdError.INTERNAL_ERROR, load(JSONArray(), null))
    }
}
