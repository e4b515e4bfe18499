/*
 * Holds the JUnit rule and the polling helper shared by the SDK tests. Before each test, the rule
 * starts the local ad server, writes its URL to adn.host and builds an activity of the given type.
 * It initializes the SDK only if it is not already initialized, and stops the server after the
 * test. load and waitFor both run the main looper with real sleeps in between, so callbacks posted
 * from background work can be delivered.
 */
package io.adn.sdk

import adserver.AdServer
import android.app.Activity
import android.os.Looper
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnSdk
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in ad server, points the SDK at it and initializes the SDK from an activity of [type]. */
class InitializedSdk<T : Activity>(private val type: Class<T>) : ExternalResource() {
    lateinit var server: AdServer
    lateinit var activity: T

    override fun before() {
        server = AdServer.start()
        System.setProperty("adn.host", server.url(""))
        activity = Robolectric.buildActivity(type).setup().get()
        // The initialization callback is ignored, and the rule does not wait for it.
        if (!AdnSdk.isInitialized()) AdnSdk.initialize(activity) {}
    }

    override fun after() = server.stop()

    /**
     * Loads a fullscreen ad of [placement] from the bid [payload] and gives the listener's answer: the ad, or the error
     * (null if none came within [waitMillis]). With [destroyWhileLoading], the ad is destroyed once its request runs.
     */
    fun load(placement: AdnAdPlacement, payload: String, destroyWhileLoading: Boolean = false, waitMillis: Long = 20_000): Any? {
        // This is set by whichever load callback fires and stays null if none does.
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
        // The ad is destroyed before the looper has run. The caller then expects no callback, and
        // the result stays null once waitMillis has passed.
        if (destroyWhileLoading) instance.destroy()
        waitFor(waitMillis) { result != null }
        return result
    }
}

/** Runs the main looper until [condition] holds, for [millis] at the most. */
fun waitFor(millis: Long = 20_000, condition: () -> Boolean) {
    // The deadline is wall-clock time. idle runs only the tasks already due, without moving the
    // looper clock forward.
    val end = System.currentTimeMillis() + millis
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
