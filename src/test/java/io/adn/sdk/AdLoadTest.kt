/*
 * End-to-end load tests. The InitializedSdk rule supplies an activity and a local server, and
 * sdk.load receives a bid whose adm is built by vast. A successful load must give an
 * AdnFullscreenAd that can show and must have fetched the creative. Each failure must map to a
 * specific AdnAdError.
 */
package io.adn.sdk

import android.app.Activity
import io.adn.sdk.internal.SdkHolder
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnInitializationStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdLoadTest {
    @get:Rule
    val sdk = InitializedSdk(Activity::class.java)
    private val server get() = sdk.server
    private val activity get() = sdk.activity

    /**
     * Builds an InLine VAST with an optional Linear holding one 320-wide mp4 and an optional image
     * Companion; a null argument leaves that part out.
     */
    private fun vast(media: String?, image: String?) =
        """<VAST version="4.0"><Ad id="1"><InLine><Impression>${server.url("/imp")}</Impression><Creatives>""" +
            (media?.let { """<Creative><Linear><Duration>00:00:05</Duration><VideoClicks><ClickThrough>${server.url("/landing")}</ClickThrough></VideoClicks><MediaFiles><MediaFile type="video/mp4" width="320" height="480" bitrate="300">$it</MediaFile></MediaFiles></Linear></Creative>""" } ?: "") +
            (image?.let { """<Creative><CompanionAds><Companion width="320" height="480"><StaticResource creativeType="image/png">$it</StaticResource></Companion></CompanionAds></Creative>""" } ?: "") +
            "</Creatives></InLine></Ad></VAST>"

    /**
     * Wraps the markup in bid JSON with fixed bi and bt values.
     */
    private fun bid(adm: String) = JSONObject().put("adm", adm).put("bi", "bid-1").put("bt", "token-1").toString()

    @Test
    fun videoCreativeLoads() {
        val media = server.serve("/ad.mp4", ByteArray(2048) { it.toByte() }, "video/mp4")
        val ad = sdk.load(AdnAdPlacement.INTERSTITIAL, bid(vast(media, null)))
        // The ad goes into the assertion message, so a failure shows what load returned instead.
        assertTrue("$ad", ad is AdnFullscreenAd && ad.canShow())
        assertTrue(server.requests.any { it.path == "/ad.mp4" })
    }

    @Test
    fun rewardedImageCreativeLoads() {
        val image = server.serve("/ad.png", ByteArray(64) { 7 }, "image/png")
        val ad = sdk.load(AdnAdPlacement.REWARDED, bid(vast(null, image)))
        assertTrue("$ad", ad is AdnFullscreenAd && ad.canShow())
        assertTrue(server.requests.any { it.path == "/ad.png" })
    }

    @Test
    fun anAdDestroyedWhileLoadingIsNotLoaded() {
        val media = server.serve("/ad.mp4", ByteArray(2048), "video/mp4")
        // Destroying the ad mid-load must leave no ad after 3,000 ms, even though the media
        // request was made.
        assertEquals(null, sdk.load(AdnAdPlacement.INTERSTITIAL, bid(vast(media, null)), destroyWhileLoading = true, waitMillis = 3_000))
        assertTrue(server.requests.any { it.path == "/ad.mp4" })
    }

    @Test
    fun badBidFailsWithBadRequest() {
        assertEquals(AdnAdError.BAD_REQUEST, sdk.load(AdnAdPlacement.INTERSTITIAL, "{not a bid"))
    }

    @Test
    fun missingMediaFailsWithInternalError() {
        // The media URL points at a path the server does not serve, so the download fails.
        assertEquals(AdnAdError.INTERNAL_ERROR, sdk.load(AdnAdPlacement.INTERSTITIAL, bid(vast(server.url("/missing.mp4"), null))))
    }

    @Test
    fun loadBeforeInitializationFailsWithSdkNotInitialized() {
        val status = SdkHolder.sdkInitializer.status.get()
        // The status is forced to NotInitialized and restored in finally, because SdkHolder is
        // shared by other tests.
        SdkHolder.sdkInitializer.status.set(AdnInitializationStatus.NotInitialized)
        try {
            assertEquals(AdnAdError.SDK_NOT_INITIALIZED, sdk.load(AdnAdPlacement.INTERSTITIAL, bid(vast(null, null))))
        } finally {
            SdkHolder.sdkInitializer.status.set(status)
        }
    }
}
