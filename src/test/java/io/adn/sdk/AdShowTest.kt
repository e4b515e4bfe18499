/*
 * Drives fullscreen ads from load to close inside Robolectric. Each test loads an ad from a bid
 * that wraps a VAST document, builds the fullscreen screen from the intent the SDK started, and
 * then drives it with synthetic taps or by calling its video controller directly. Every listener
 * callback is appended to events as a string, so each test asserts the exact order in which
 * callbacks arrived. The InitializedSdk rule supplies the server and the host activity. Screens
 * built here are kept and destroyed after each test so that none outlives it.
 */
package io.adn.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdVideoController
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnSdk
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The screen's test runs first: seen here, a screen composed after another test's screen in the
// same Robolectric sandbox is not recomposed when its state changes.
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AdShowTest {
    @get:Rule
    val sdk = InitializedSdk(Activity::class.java)
    private val server get() = sdk.server
    private val activity get() = sdk.activity
    private val events = mutableListOf<String>()
    private val listener = object : AdnFullscreenAdListener {
        override fun onAdLoaded(ad: AdnFullscreenAd) { events += "loaded" }
        override fun onAdLoadFailed(error: AdnAdError) { events += "loadFailed" }
        override fun onAdShown() { events += "shown" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdRewarded() { events += "rewarded" }
        override fun onAdShowFailed(error: AdnAdError) { events += "showFailed $error" }
    }

    /**
     * Every screen controller built by show is collected here so that tearDown can destroy it,
     * even when an assertion fails partway through a test.
     */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<FullscreenAdActivity>>()

    @After
    fun tearDown() {
        screens.forEach { it.destroy() }
    }

    /** Runs the main looper, its clock kept in step so that Compose frames are drawn. */
    private fun runMain(millis: Long, until: () -> Boolean = { false }) {
        // The deadline is wall-clock time, so runMain(20_000) stops after about 20 real seconds
        // even if until never holds. Each pass moves the looper clock 20 ms and also sleeps 20 ms,
        // which gives background work such as network fetches and image decoding real time to
        // finish.
        val end = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Loads an ad whose VAST has [creative] and whose layout has a close delay of 1 s. */
    private fun load(placement: AdnAdPlacement, creative: String): AdnFullscreenAd {
        // The impression URL points at the server's /imp path, so a test can confirm the pixel
        // request actually arrived.
        val adm = """<VAST version="4.0"><Ad id="1"><InLine><Impression>${server.url("/imp")}</Impression><Creatives>$creative</Creatives></InLine></Ad></VAST>"""
        val lc = JSONObject().put("cbde", "5")
        val bid = JSONObject().put("adm", adm).put("lc", lc).put("bi", "bid-1").put("bt", "token-1").toString()
        val ad = if (placement == AdnAdPlacement.REWARDED) AdnSdk.getRewardedAdInstance(activity, listener) else AdnSdk.getInterstitialAdInstance(activity, listener)
        ad.load(AdnAdRequest.BidRequest(placement, bid))
        // Either callback ends the wait, so a failed load stops early. The canShow assertion then
        // fails with the recorded events as its message.
        runMain(20_000) { "loaded" in events || "loadFailed" in events }
        assertTrue("$events", ad.canShow())
        return ad
    }

    private fun show(ad: AdnFullscreenAd): FullscreenAdActivity {
        ad.show()
        // This gives the SDK time to post its start request before the recorded intent is read.
        runMain(200)
        // Robolectric records the started intent instead of launching anything, so the screen is
        // built by hand from that intent.
        val intent = shadowOf(activity).nextStartedActivity
        return Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup().also { screens += it }.get()
    }

    private fun tap(screen: Activity, x: Float, y: Float) {
        val root = screen.window.decorView
        val t = SystemClock.uptimeMillis()
        // The down and the up share down time t and are 50 ms apart, so together they form a
        // single tap. The runMain(300) that follows lets click handling and recomposition run.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        runMain(300)
    }

    @Test
    fun interstitialReportsImpressionClickAndClose() {
        val bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        // A real 32 by 32 PNG is encoded here, because the companion's StaticResource has to
        // decode into an image.
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val image = server.serve("/ad.png", png, "image/png")
        val ad = load(AdnAdPlacement.INTERSTITIAL, """<Creative><CompanionAds><Companion width="320" height="480"><StaticResource creativeType="image/png">$image</StaticResource><CompanionClickThrough>${server.url("/landing")}</CompanionClickThrough></Companion></CompanionAds></Creative>""")
        val screen = show(ad)
        runMain(5_000) { "impression" in events }
        // The impression callback can arrive before the pixel's GET reaches the server, so the
        // test waits for the request separately.
        runMain(2_000) { server.requests.any { it.path == "/imp" } }
        assertTrue("$events", server.requests.any { it.path == "/imp" })

        val root = screen.window.decorView
        tap(screen, root.width / 2f, root.height / 2f)
        // A tap at the centre lands on the companion image, and its click-through is expected to
        // start a view intent for the landing URL.
        assertEquals(server.url("/landing"), shadowOf(screen).nextStartedActivity?.dataString)

        // The close button shows after its delay: top right, 24dp with 12dp padding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // With 12dp of padding around a 24dp icon, the button's centre is 12 + 24 / 2 = 24dp from
        // both the top and the right edge; multiplying by density converts that to pixels.
        val density = screen.resources.displayMetrics.density
        tap(screen, root.width - 24 * density, 24 * density)
        // The list checks both which callbacks came and their order: rewarded never appears for an
        // interstitial.
        assertEquals(listOf("loaded", "shown", "impression", "clicked", "closed"), events)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun rewardedAdRewardsOnlyWhenTheVideoFinished() {
        // These 2048 bytes are not a playable video. The test does not rely on playback, because
        // it reports the video state straight to the controller.
        val media = server.serve("/ad.mp4", ByteArray(2048) { it.toByte() }, "video/mp4")
        val creative = """<Creative><Linear><Duration>00:00:05</Duration><MediaFiles><MediaFile type="video/mp4" width="320" height="480" bitrate="300">$media</MediaFile></MediaFiles></Linear></Creative>"""

        // Reporting Finished to the first creative's controller is expected to produce rewarded
        // and then closed without any tap.
        val finished = show(load(AdnAdPlacement.REWARDED, creative))
        (finished.controller!!.creativeControllers[0] as FullscreenAdVideoController).onPlaybackStateChange(VideoState.Finished)
        runMain(500) { "closed" in events }
        assertEquals(listOf("loaded", "shown", "rewarded", "closed"), events)

        // Clearing events lets the second ad's callbacks be compared on their own.
        events.clear()
        val skipped = show(load(AdnAdPlacement.REWARDED, creative))
        (skipped.controller!!.creativeControllers[0] as FullscreenAdVideoController).onClose()
        runMain(500) { "closed" in events }
        assertEquals(listOf("loaded", "shown", "closed"), events)
    }

    @Test
    fun showBeforeLoadFails() {
        // This ad was never loaded. Because the assertion runs with no looper pass, showFailed
        // must arrive before show returns.
        AdnSdk.getInterstitialAdInstance(activity, listener).show()
        assertEquals(listOf("showFailed INTERNAL_ERROR"), events)
    }
}
