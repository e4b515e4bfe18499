/*
 * Plays a VAST ad end to end under Robolectric. The wrapper XML served by a local AdServer is
 * resolved through VastAdLoader, shown by VastActivity.showAd from a coroutine on the main
 * dispatcher, and then driven by hand. The companion helpers do the device's part: play prepares
 * the VideoView's player, advance moves its position with the looper clock, tap sends touches at a
 * view's centre, and save writes the window as a PNG. The order of calls matters, because the skip
 * and close controls become clickable only after advance has passed their delays.
 */
package io.voodoo.adn.xenoss.internal.vast

import adserver.AdServer
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.VideoView
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.CoreSdk
import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize
import io.voodoo.adn.sdk.internal.core.vast.render.VastRenderer
import io.voodoo.adn.sdk.internal.core.vast.render.model.DefaultCTAButton
import io.voodoo.adn.xenoss.internal.ui.dp
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.ad.AdControllerEvent
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource

/**
 * The VAST screen's start: does its caller's part. Loads a VAST (a wrapper pointing at an inline
 * ad) from the ad-server stand-in, shows it with VastActivity.showAd, taps the CTA, mute, info and
 * skip, then closes the companion; prints the events and saves a PNG of each screen in target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VastScreen {
    @Test
    fun start() {
        // Robolectric gives activities their display only with this setting.
        System.setProperty("robolectric.createActivityContexts", "true")
        val server = AdServer.start()
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // CoreSdk.init runs before the loader is built from the same activity.
        CoreSdk.init(caller)
        val adm = serveVast(server)

        // The loader object is invoked as a function with the wrapper XML, and runBlocking waits
        // on this thread for the load to finish.
        val ad = runBlocking { VastAdLoader(caller)(adm) }
        // check throws IllegalStateException carrying the failure value; past this line, ad is
        // smart-cast to Result.Success.
        check(ad is Result.Success) { "load failed: ${(ad as Result.Failure).value}" }
        println("loaded: video ${ad.value.linear.networkMediaResource} -> ${ad.value.linear.localMediaResource}")

        val events = mutableListOf<AdControllerEvent>()
        // Skip becomes available 5 s into the video, and the companion's close 3 s after the
        // companion appears; the advance calls below are measured against these delays.
        val options = VastOptions(
            skipDelaySeconds = 5, closeDelaySeconds = 3, privacyUrl = "https://advertiser.example/privacy",
            render = VastRenderer(ctaButton = DefaultCTAButton(size = ViewSize(96.dp, 32.dp))),
        )
        var returned = false
        // returned is set only after showAd comes back, which the final print reports.
        CoroutineScope(Dispatchers.Main).launch {
            VastActivity.showAd(ad.value, caller, options) { println("event: $it"); events += it }
            returned = true
        }
        // Runs the coroutine on the main looper until showAd has asked for VastActivity to be
        // started.
        ShadowLooper.idleMainLooper()
        // The screen is built from the recorded intent, because Robolectric does not start it by
        // itself.
        val screen = Robolectric.buildActivity(VastActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        // 15_000 ms matches the VAST Duration of 00:00:15.
        val player = play(screen, ad.value, durationMillis = 15_000)

        // 2 s into play is under the 5 s skip delay, so skip should not yet be clickable.
        advance(screen, 2_000)
        // The clickable zone sits inside the skip button, so it is found in two steps.
        val skip = screen.findViewById<View>(R.id.xenoss__linearSkipButton).findViewById<View>(R.id.adn__countdownClickZone)
        println("video playing; skip active: ${skip.isClickable}")
        save(screen, "target/vast-linear.png")

        tap(screen, screen.findViewById(R.id.xenoss__ctaButton))
        println("CTA tapped: opened ${shadowOf(screen).nextStartedActivity?.data}")
        val progress = screen.findViewById<ProgressBar>(R.id.xenoss__linearProgressBar)
        println("progress bar: ${progress.progress} of ${progress.max} ms")
        tap(screen, screen.findViewById(R.id.xenoss__linearMuteButton))
        // The shadow reports the volume last set on the player the screen uses.
        println("mute tapped: volume ${Shadow.extract<ShadowMediaPlayer>(player).leftVolume}")
        tap(screen, screen.findViewById(R.id.xenoss__vastInfoButton))
        println("info tapped: opened ${shadowOf(screen).nextStartedActivity?.data}")

        // 2 s + 3.5 s = 5.5 s of play, past the 5 s skip delay.
        advance(screen, 3_500)
        println("skip active after its delay: ${skip.isClickable}")
        tap(screen, skip)
        ShadowLooper.idleMainLooper()
        save(screen, "target/vast-companion.png")

        // 3.5 s after the companion appeared, past its 3 s close delay.
        advance(screen, 3_500)
        tap(screen, screen.findViewById<View>(R.id.adn__companionCloseButton).findViewById(R.id.adn__countdownClickZone))
        ShadowLooper.idleMainLooper()
        println("screen finished: ${screen.isFinishing}; showAd returned: $returned")
        println("events: $events")
        println("requests: ${server.requests}")
        server.stop()
    }

    private fun serveVast(server: AdServer): String {
        // toByte wraps, so index 128 holds -128 and index 256 holds 0 again.
        val media = server.serve("/media/ad.mp4", ByteArray(4096) { it.toByte() }, "video/mp4")
        val image = server.serve("/media/endcard.png", png(), "image/png")
        // The skip tracker's [CONTENTPLAYHEAD] is a VAST macro, left for the player to fill in
        // with the playhead.
        val inline = """
            <VAST version="3.0"><Ad id="1"><InLine>
              <AdSystem>stand-in</AdSystem><AdTitle>Rolly</AdTitle>
              <Impression>${server.url("/track/impression")}</Impression>
              <Creatives>
                <Creative><Linear>
                  <Duration>00:00:15</Duration>
                  <TrackingEvents>
                    <Tracking event="start">${server.url("/track/start")}</Tracking>
                    <Tracking event="mute">${server.url("/track/mute")}</Tracking>
                    <Tracking event="skip">${server.url("/track/skip?at=[CONTENTPLAYHEAD]")}</Tracking>
                  </TrackingEvents>
                  <VideoClicks>
                    <ClickThrough>https://advertiser.example/landing</ClickThrough>
                    <ClickTracking>${server.url("/track/click")}</ClickTracking>
                  </VideoClicks>
                  <MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="640" height="360">$media</MediaFile></MediaFiles>
                </Linear></Creative>
                <Creative><CompanionAds><Companion width="320" height="480">
                  <StaticResource creativeType="image/png">$image</StaticResource>
                  <TrackingEvents><Tracking event="creativeView">${server.url("/track/companion")}</Tracking></TrackingEvents>
                  <CompanionClickThrough>https://advertiser.example/store</CompanionClickThrough>
                </Companion></CompanionAds></Creative>
              </Creatives>
            </InLine></Ad></VAST>""".trimIndent()
        val inlineUrl = server.serve("/vast/inline.xml", inline, "application/xml")
        // The wrapper adds its own impression tracker and points at the inline document by URL, so
        // resolving the ad takes two VAST fetches.
        return """<VAST version="3.0"><Ad id="w"><Wrapper><AdSystem>stand-in</AdSystem>
            <VASTAdTagURI>$inlineUrl</VASTAdTagURI><Impression>${server.url("/track/wrapper-impression")}</Impression>
            </Wrapper></Ad></VAST>"""
    }

    companion object {
        /** The device's video decoder: the VideoView under Robolectric prepares, runs and ends on request. */
        internal fun play(screen: Activity, ad: Ad, durationMillis: Int): MediaPlayer {
            val videoView = screen.findViewById<VideoView>(R.id.xenoss__linearVideoView)
            val shadow = Shadow.extract<ShadowVideoView>(videoView)
            val path = ad.linear.localMediaResource.absolutePath
            // The duration is registered for the local file path, because the shadow player knows
            // only registered sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(durationMillis, 0))
            val player = MediaPlayer().apply { setDataSource(path); prepare() }
            shadow.setDuration(durationMillis)
            // Calls the listener the screen set on the VideoView, as a prepared video would; the
            // screen must have set it by now, or this throws.
            shadow.onPreparedListener.onPrepared(player)
            return player
        }

        /** Lets time pass; a started video's position follows the clock and it ends at its duration. */
        fun advance(screen: Activity, millis: Long) {
            val videoView = screen.findViewById<VideoView>(R.id.xenoss__linearVideoView)
            val shadow = Shadow.extract<ShadowVideoView>(videoView)
            // Works in 100 ms steps: 2000 gives 20 steps and 3500 gives 35, and any remainder
            // under 100 is dropped.
            repeat((millis / 100).toInt()) {
                if (shadow.currentVideoState == ShadowVideoView.START) {
                    // The position moves only while the shadow is in START and is capped at the
                    // duration; on reaching it, the completion listener is called with a null
                    // player.
                    videoView.seekTo(minOf(videoView.currentPosition + 100, videoView.duration))
                    if (videoView.currentPosition >= videoView.duration) {
                        shadow.onCompletionListener?.onCompletion(null)
                    }
                }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            }
        }

        fun tap(activity: Activity, view: View) {
            // These are the window coordinates of the view's top-left corner; adding half its size
            // gives the centre that is dispatched to the decor view.
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val x = at[0] + view.width / 2f
            val y = at[1] + view.height / 2f
            val time = SystemClock.uptimeMillis()
            val root = activity.window.decorView
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
            ShadowLooper.idleMainLooper()
        }

        fun save(activity: Activity, path: String) {
            val root = activity.window.decorView
            // A zero dimension would make createBitmap throw, so each is clamped to 1.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen saved: ${File(path).absolutePath}")
        }

        fun png(): ByteArray {
            // A solid 320x480 image, the same size as the companion declared in the VAST.
            val bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(255, 160, 0)) }
            return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        }
    }
}
