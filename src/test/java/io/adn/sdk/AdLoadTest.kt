package io.adn.sdk

import android.app.Activity
import android.os.Looper
import io.adn.sdk.internal.SdkHolder
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdLoadTest {
    @get:Rule
    val sdk = InitializedSdk(Activity::class.java)
    private val server get() = sdk.server
    private val activity get() = sdk.activity

    private fun vast(media: String?, image: String?) =
        """<VAST version="4.0"><Ad id="1"><InLine><Impression>${server.url("/imp")}</Impression><Creatives>""" +
            (media?.let { """<Creative><Linear><Duration>00:00:05</Duration><VideoClicks><ClickThrough>${server.url("/landing")}</ClickThrough></VideoClicks><MediaFiles><MediaFile type="video/mp4" width="320" height="480" bitrate="300">$it</MediaFile></MediaFiles></Linear></Creative>""" } ?: "") +
            (image?.let { """<Creative><CompanionAds><Companion width="320" height="480"><StaticResource creativeType="image/png">$it</StaticResource></Companion></CompanionAds></Creative>""" } ?: "") +
            "</Creatives></InLine></Ad></VAST>"

    private fun bid(adm: String) = JSONObject().put("adm", adm).put("bi", "bid-1").put("bt", "token-1").toString()

    /** Loads and gives the listener's answer: the ad, or the error. */
    private fun load(placement: AdnAdPlacement, payload: String): Any? {
        var result: Any? = null
        val listener = object : AdnFullscreenAdListener {
            override fun onAdLoaded(ad: AdnFullscreenAd) { result = ad }
            override fun onAdLoadFailed(error: AdnAdError) { result = error }
            override fun onAdShown() {}
            override fun onAdImpression() {}
            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun onAdRewarded() {}
        }
        val instance = if (placement == AdnAdPlacement.REWARDED) AdnSdk.getRewardedAdInstance(activity, listener) else AdnSdk.getInterstitialAdInstance(activity, listener)
        instance.load(AdnAdRequest.BidRequest(placement, payload))
        val end = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result
    }

    @Test
    fun videoCreativeLoads() {
        val media = server.serve("/ad.mp4", ByteArray(2048) { it.toByte() }, "video/mp4")
        val ad = load(AdnAdPlacement.INTERSTITIAL, bid(vast(media, null)))
        assertTrue("$ad", ad is AdnFullscreenAd && ad.canShow())
        assertTrue(server.requests.any { it.path == "/ad.mp4" })
    }

    @Test
    fun rewardedImageCreativeLoads() {
        val image = server.serve("/ad.png", ByteArray(64) { 7 }, "image/png")
        val ad = load(AdnAdPlacement.REWARDED, bid(vast(null, image)))
        assertTrue("$ad", ad is AdnFullscreenAd && ad.canShow())
        assertTrue(server.requests.any { it.path == "/ad.png" })
    }

    @Test
    fun badBidFailsWithBadRequest() {
        assertEquals(AdnAdError.BAD_REQUEST, load(AdnAdPlacement.INTERSTITIAL, "{not a bid"))
    }

    @Test
    fun missingMediaFailsWithInternalError() {
        assertEquals(AdnAdError.INTERNAL_ERROR, load(AdnAdPlacement.INTERSTITIAL, bid(vast(server.url("/missing.mp4"), null))))
    }

    @Test
    fun loadBeforeInitializationFailsWithSdkNotInitialized() {
        val status = SdkHolder.sdkInitializer.status.get()
        SdkHolder.sdkInitializer.status.set(AdnInitializationStatus.NotInitialized)
        try {
            assertEquals(AdnAdError.SDK_NOT_INITIALIZED, load(AdnAdPlacement.INTERSTITIAL, bid(vast(null, null))))
        } finally {
            SdkHolder.sdkInitializer.status.set(status)
        }
    }
}
