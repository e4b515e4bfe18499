/*
 * Checks the analytics events posted to the collector and the VAST tracking pixels fired for a
 * video interstitial. bid builds a VAST document whose impression and quartile URLs contain
 * macros. events gathers every POST whose body is a JSON array and flattens the arrays into single
 * event objects. posted then matches an event on its name, its bid_id and the SDK version. The
 * ad's private controller is reached by reflection, so the test can report display, progress and a
 * click directly instead of playing the video.
 */
package io.adn.sdk

import android.app.Activity
import android.os.Looper
import io.adn.sdk.internal.domain.ad.FullscreenAd
import io.adn.sdk.internal.ui.fullscreen.controller.BaseFullScreenAdCreativeController
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdVideoController
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnSdk
import java.net.ServerSocket
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    @get:Rule
    val sdk = InitializedSdk(Activity::class.java)
    private val server get() = sdk.server
    private val activity get() = sdk.activity

    private fun bid(bidId: String): String {
        val media = server.serve("/ad.mp4", ByteArray(2048) { it.toByte() }, "video/mp4")
        // [CONTENTPLAYHEAD] and [ASSETURI] are VAST macros the SDK has to fill in. The &amp; is
        // the XML escape for &, so the parsed URL contains a plain &.
        val vast = """<VAST version="4.0"><Ad id="1"><InLine><Impression>${server.url("/imp?playhead=[CONTENTPLAYHEAD]")}</Impression><Creatives>""" +
            """<Creative><Linear><Duration>00:00:05</Duration><TrackingEvents><Tracking event="firstQuartile">${server.url("/q1?t=[CONTENTPLAYHEAD]&amp;a=[ASSETURI]")}</Tracking></TrackingEvents><VideoClicks><ClickThrough>${server.url("/landing")}</ClickThrough><ClickTracking>${server.url("/click")}</ClickTracking></VideoClicks>""" +
            """<MediaFiles><MediaFile type="video/mp4" width="320" height="480" bitrate="300">$media</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
        return JSONObject().put("adm", vast).put("bi", bidId).put("bt", "token-1").toString()
    }

    private fun load(bidId: String) = sdk.load(AdnAdPlacement.INTERSTITIAL, bid(bidId)) as AdnFullscreenAd

    /** The events the collector received. */
    private fun events() = server.requests.filter { it.method == "POST" && it.body.startsWith("[") }
        .flatMap { r -> JSONArray(r.body).let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }

    /**
     * All three fields must match, so an event from another ad or from another SDK version is not
     * counted.
     */
    private fun posted(name: String, bidId: String) =
        events().any { it.optString("name") == name && it.optString("bid_id") == bidId && it.optString("sdk_version") == AdnSdk.getVersion() }

    @Test
    fun loadShowAndClickPostEventsAndFirePixels() {
        val ad = load("bid-1")
        ad.show()
        shadowOf(Looper.getMainLooper()).idle()
        // The private controller field is opened by reflection, because the public ad type does
        // not expose its creatives.
        val controller = FullscreenAd::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(ad) as FullscreenAdController
        val creative = controller.creativeControllers[0] as BaseFullScreenAdCreativeController<*>
        creative.onDisplayed()
        (creative as FullscreenAdVideoController).onPlayerProgress(PlaybackProgress(1300, 0.26f))
        creative.onClicked()
        waitFor { posted("sdk_click", "bid-1") && server.requests.any { it.path == "/click" } && server.requests.any { it.path.startsWith("/q1") } }
        assertTrue(server.requests.toString(), posted("sdk_loaded", "bid-1") && posted("sdk_shown", "bid-1") && posted("sdk_click", "bid-1"))
        // The impression URL is expected to arrive with its playhead macro replaced by an empty
        // value.
        assertTrue(server.requests.any { it.method == "GET" && it.path == "/imp?playhead=" })
        // ASSETURI must be replaced with the media URL, URL-encoded as UTF-8.
        val media = java.net.URLEncoder.encode(server.url("/ad.mp4"), "UTF-8")
        assertTrue(server.requests.toString(), server.requests.any { it.path == "/q1?t=00:00:01.300&a=$media" })
    }

    @Test
    fun failedPostIsRetriedWithTheNextEvent() {
        // Port 0 gets a free port from the system. The socket is closed right away, so nothing
        // listens there and posts to that host fail.
        val deadPort = ServerSocket(0).use { it.localPort }
        System.setProperty("adn.host", "http://127.0.0.1:$deadPort")
        load("bid-lost")
        // The sleep gives the failed post time to happen before the host is pointed back at the
        // live server.
        Thread.sleep(1000)
        System.setProperty("adn.host", server.url(""))
        load("bid-2")
        waitFor { posted("sdk_loaded", "bid-2") }
        val bodies = server.requests.filter { it.method == "POST" }.map { it.body }
        // An event lost to the failed post must be sent again in the same body as the next event.
        assertTrue(bodies.toString(), bodies.any { "\"bid-lost\"" in it && "\"bid-2\"" in it })
    }
}
