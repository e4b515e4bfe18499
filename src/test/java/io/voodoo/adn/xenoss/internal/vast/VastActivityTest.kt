/*
 * Robolectric tests that run a VAST 3.0 ad end to end. VastAdLoader fetches the media and
 * companion image from a local AdServer, VastActivity.showAd starts the screen from a plain caller
 * activity, and the intent it starts is rebuilt into a live VastActivity. Time moves only when the
 * main looper is idled, and the video is driven through its ShadowVideoView by firing the prepared
 * and completion listeners by hand. Every AdControllerEvent from showAd is appended to events in
 * order, and tracking and error hits are checked by counting the server's recorded request paths.
 * Further tests cover the two MRAID WebView clients, the ExoPlayer wrapper and the loader's
 * download results.
 */
package io.voodoo.adn.xenoss.internal.vast

import adserver.AdServer
import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.widget.ProgressBar
import android.widget.VideoView
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.CoreSdk
import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidWebViewClient as KitMraidWebViewClient
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.ui.WebClientListener
import io.voodoo.adn.sdk.internal.core.vast.render.linear.SimplifiedExoPlayer
import io.voodoo.adn.xenoss.ClickAssetType
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidWebViewClient
import io.voodoo.adn.xenoss.internal.utils.toMD5
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.ad.AdControllerEvent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class VastActivityTest {
    /**
     * JUnit 4 makes a new instance for each test, so every test gets its own server on a fresh
     * port, stopped in tearDown, and the requests it records belong to that test alone.
     */
    private val server = AdServer.start()
    /**
     * Filled by the showAd callback in arrival order; tests compare whole lists, so an extra or
     * reordered event fails them.
     */
    private val events = mutableListOf<AdControllerEvent>()
    private lateinit var caller: Activity

    @Before
    fun setUp() {
        System.setProperty("robolectric.createActivityContexts", "true")
        caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Runs after the caller activity exists because it is handed that activity, and before
        // show or any loader call.
        CoreSdk.init(caller)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Every tracking, error, media and companion URL points at the local server, so each can be
     * served and counted by path. Only the media URL varies, which lets a test point it at a path
     * that was never served. The click-through host is never requested; it only ends up in the
     * opened intent.
     */
    private fun vast(media: String) = """<VAST version="3.0"><Ad><InLine><Impression>${server.url("/imp")}</Impression>
        <Error>${server.url("/error")}</Error><Creatives><Creative><Linear><VideoClicks>
        <ClickThrough>https://advertiser.example/landing</ClickThrough></VideoClicks>
        <TrackingEvents><Tracking event="pause">${server.url("/pause")}</Tracking></TrackingEvents>
        <MediaFiles><MediaFile type="video/mp4" width="640">$media</MediaFile></MediaFiles></Linear></Creative>
        <Creative><CompanionAds><Companion><StaticResource creativeType="image/png">${server.url("/end.png")}</StaticResource>
        </Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"""

    /**
     * Builds a screen in the order the code needs. It serves the media and companion, loads the
     * ad, posts showAd, and idles the looper so its startActivity is recorded on caller. Then it
     * builds VastActivity from that intent. Defaults are a 5 s skip delay and a 3 s close delay;
     * player, null by default, is what onPrepared receives.
     */
    private fun show(
        options: VastOptions = VastOptions(skipDelaySeconds = 5, closeDelaySeconds = 3),
        player: MediaPlayer? = null,
        preparedAfterMillis: Long = 0,
    ): ActivityController<VastActivity> {
        // 1024 zero bytes are enough here, since only the shadow video view ever gets this file.
        val media = server.serve("/ad.mp4", ByteArray(1024), "video/mp4")
        val png = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(32, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        server.serve("/end.png", png.toByteArray(), "image/png")
        // A failed load throws ClassCastException here, failing the test before any screen is
        // built.
        val ad = (runBlocking { VastAdLoader(caller)(vast(media)) } as Result.Success<Ad>).value
        CoroutineScope(Dispatchers.Main).launch {
            // Posted to the main thread; it runs only when the looper is idled on the next line.
            VastActivity.showAd(ad, caller, options) { events += it }
        }
        ShadowLooper.idleMainLooper()
        // nextStartedActivity pops the intent that showAd started, so the ad and options reach
        // VastActivity through it; setup takes the screen through create, start and resume.
        val screen = Robolectric.buildActivity(VastActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        // Lets time pass before preparation, so a test can see what the screen does while the
        // duration is still unknown.
        if (preparedAfterMillis > 0) advance(preparedAfterMillis)
        // The 10 s duration is set before onPrepared fires, so whatever the screen reads on
        // preparation is 10 000 ms.
        videoShadow(screen.get()).apply { setDuration(10_000) }.onPreparedListener.onPrepared(player)
        return screen
    }

    private fun videoShadow(screen: Activity) =
        Shadow.extract<ShadowVideoView>(screen.findViewById<VideoView>(R.id.xenoss__linearVideoView))

    private fun advance(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /**
     * Each countdown button holds an inner click zone; its isClickable flag is what tests read to
     * tell whether a countdown has run out.
     */
    private fun zone(screen: Activity, button: Int) =
        screen.findViewById<View>(button).findViewById<View>(R.id.adn__countdownClickZone)

    /**
     * Taps the view's centre by sending a down and an up through the decor view, so the window's
     * own hit testing picks the receiver. It then idles the looper so posted click work runs.
     */
    private fun tap(screen: Activity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // Window coordinates of the centre: a view at (100, 200) sized 40 by 20 is tapped at (120,
        // 210).
        val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun videoPlaysAndSkipBecomesActiveAfterItsDelay() {
        val screen = show().get()
        val video = videoShadow(screen)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // The video plays from a local cached file named by the MD5 of the media URL, not from the
        // URL itself.
        assertTrue(video.videoURIString.endsWith("xenoss.adn.cache/" + server.url("/ad.mp4").toMD5()))
        // 4 800 ms and then 5 200 ms straddle the 5 s skip delay in show's default options.
        advance(4_800)
        assertFalse(zone(screen, R.id.xenoss__linearSkipButton).isClickable)
        advance(400)
        assertTrue(zone(screen, R.id.xenoss__linearSkipButton).isClickable)
        tap(screen, zone(screen, R.id.xenoss__linearSkipButton))
        // Skipping moves on to the companion, so CompanionDisplayed follows Skip.
        assertEquals(listOf(AdControllerEvent.Impression, AdControllerEvent.Skip, AdControllerEvent.CompanionDisplayed), events)
    }

    @Test
    fun aScreenStartedMutedPlaysAtVolumeZero() {
        // Starting at full volume means a left volume of 0 can only come from the screen muting
        // this player.
        val player = MediaPlayer().apply { setVolume(1f, 1f) }
        show(VastOptions(isMute = true), player)
        assertEquals(0f, shadowOf(player).leftVolume)
    }

    @Test
    fun progressTakesTheDurationOnceTheVideoIsPrepared() {
        // Prepared 600 ms late, then 500 ms more: the progress bar's maximum must be the 10 000 ms
        // duration set at preparation.
        val screen = show(preparedAfterMillis = 600).get()
        advance(500)
        assertEquals(10_000, screen.findViewById<ProgressBar>(R.id.xenoss__linearProgressBar).max)
    }

    @Test
    fun onlyARealPauseIsTracked() {
        show().pause()
        ShadowLooper.idleMainLooper()
        // The tracking hit arrives on another thread, so this waits up to 50 × 20 ms = 1 s for a
        // second pause hit and stops early only if one appears.
        repeat(50) { if (server.requests.count { it.path == "/pause" } < 2) Thread.sleep(20) }
        assertEquals(1, server.requests.count { it.path == "/pause" })
    }

    @Test
    fun skipCountdownStopsWhileTheScreenIsPaused() {
        val controller = show()
        // Runs 2 s, pauses for 10 s, then runs 3.2 s, for 5.2 s of running time, past the 5 s
        // delay. If paused time counted, the zone would already be clickable before resume.
        advance(2_000)
        controller.pause()
        advance(10_000)
        assertFalse(zone(controller.get(), R.id.xenoss__linearSkipButton).isClickable)
        controller.resume()
        advance(3_200)
        assertTrue(zone(controller.get(), R.id.xenoss__linearSkipButton).isClickable)
    }

    @Test
    fun ctaOpensTheClickThroughLink() {
        val screen = show().get()
        tap(screen, screen.findViewById(R.id.xenoss__ctaButton))
        // The opened intent carries the click-through URL as its data.
        assertEquals("https://advertiser.example/landing", shadowOf(screen).nextStartedActivity.dataString)
        assertEquals(AdControllerEvent.ClickThrough(ClickAssetType.MAIN), events.last())
    }

    @Test
    fun companionShowsAfterTheVideoAndItsCloseDismissesTheScreen() {
        val screen = show().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.xenoss__companionRenderer).visibility)
        videoShadow(screen).onCompletionListener.onCompletion(null)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.xenoss__companionRenderer).visibility)
        val close = zone(screen, R.id.adn__companionCloseButton)
        // The close zone starts inactive; advancing exactly the 3 s close delay from show's
        // defaults makes it tappable.
        assertFalse(close.isClickable)
        advance(3_000)
        tap(screen, close)
        assertTrue(screen.isFinishing)
        // Complete comes before CompanionDisplayed, and closing the companion yields Dismiss and
        // finishes the screen.
        assertEquals(listOf(AdControllerEvent.Impression, AdControllerEvent.Complete, AdControllerEvent.CompanionDisplayed, AdControllerEvent.Dismiss), events)
    }

    @Test
    fun onlyAFailedMainPageFailsAWebLoadAndTheListenerDecidesNavigation() {
        val errors = mutableListOf<String>()
        val listener = object : WebClientListener {
            override fun onLoadStarted() = Unit
            override fun onLoadSuccess() = Unit
            override fun onLoadError(error: String) { errors += error }
            override fun shouldOverrideUrlLoading(url: String) = false
        }
        fun request(mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://advertiser.example/page")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        val view = WebView(caller)
        // Both clients must behave alike. An error on a subresource reports nothing, an error on
        // the main frame reports through onLoadError, and navigation follows the listener, which
        // returns false here.
        for (client in listOf(KitMraidWebViewClient(caller, listener), MraidWebViewClient(caller, listener))) {
            errors.clear()
            client.onReceivedError(view, request(mainFrame = false), error)
            assertEquals(emptyList<String>(), errors)
            client.onReceivedError(view, request(mainFrame = true), error)
            assertTrue(errors.isNotEmpty())
            // The deprecated String overload is the one under test.
            @Suppress("DEPRECATION")
            assertFalse(client.shouldOverrideUrlLoading(view, "https://advertiser.example/next"))
        }
    }

    @Test
    fun theExoPlayerWrapperStartsMutedAtTheSavedPosition() {
        val view = StyledPlayerView(caller)
        // Mute and seek are set before play, so the player found on the view afterwards must carry
        // both: volume 0 and position 1 500 ms.
        SimplifiedExoPlayer(caller, view).apply {
            isMute = true
            seekTo(1_500)
            play(null)
        }
        val player = view.player!!
        assertEquals(0f, player.volume)
        assertEquals(1_500L, player.currentPosition)
    }

    @Test
    fun loadedMediaFilesAreWhole() {
        // Twelve files, each with its own URL and so its own cache entry, are loaded one by one.
        // Each cached copy must be exactly 4 000 bytes, so a partly written file fails.
        repeat(12) { i ->
            val media = server.serve("/whole$i.mp4", ByteArray(4_000), "video/mp4")
            val ad = (runBlocking { VastAdLoader(caller)(vast(media)) } as Result.Success<Ad>).value
            assertEquals(4_000L, ad.linear.localMediaResource.length())
        }
    }

    @Test
    fun aMissingMediaFileFailsTheLoadAndCallsTheErrorUrls() {
        // The local server answers 404 for a path it was never given, so the download fails and
        // the whole load returns Failure with this message.
        val result = runBlocking { VastAdLoader(caller)(vast(server.url("/missing.mp4"))) }
        assertEquals("java.lang.Exception: Media file Http Error : 404", (result as Result.Failure).value)
        // The error URL is called on another thread; this waits up to 1 s for it.
        repeat(50) { if (server.requests.none { it.path == "/error" }) Thread.sleep(20) }
        assertTrue(server.requests.any { it.path == "/error" })
    }
}
