/*
 * Drives the VastPlayer view through two playbacks, each in a fresh activity with an observer that
 * prints every callback. The first file is given a duration through ShadowMediaPlayer, and the
 * second has no such entry. play wires the view in a fixed order: content view, surface created,
 * observer registered, then playMedia, so callbacks are printed from the very start. Robolectric's
 * looper clock then moves playback on, with a mute toggle in between, before release.
 */
package io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.vast

import adserver.AdServer
import android.app.Activity
import android.view.View
import io.privonor.wave.UiScheduler
import io.privonor.wave.dsp.domain.fullscreen.vast.VastContent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/**
 * The VastPlayer view in an activity: plays a media file served by the ad-server stand-in and prints
 * its callbacks, then tries a file the player cannot play. Robolectric's media player decodes nothing:
 * it is told how long the served file plays (ShadowMediaPlayer media info) and knows no other file.
 * The framework's VideoView runs (PlayingVideoView, in VastPlayerTest.kt); its surface is created by hand.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayingVideoView::class])
class VastPlayerStart {
    @Test
    fun start() {
        val server = AdServer.start()
        // 2048 zero bytes; their content plays no part, since the shadow player decodes nothing.
        val url = server.serve("/media/ad.mp4", ByteArray(2048), "video/mp4")
        // MediaInfo(2000, 300) gives this URL a 2000 ms duration and a 300 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(2000, 300))
        play("playable file", url)
        play("unplayable file", server.serve("/media/broken.mp4", "not a video", "video/mp4"))
        server.stop()
    }

    private fun play(name: String, url: String) {
        println("== $name: $url")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = VastPlayer(activity)
        activity.setContentView(player)
        // Child 0 must be a SurfaceView for this extract to work, and child 1 is read as the
        // buffering view below.
        val surface = Shadow.extract<ShadowSurfaceView>(player.getChildAt(0)).fakeSurfaceHolder
        surface.callbacks.forEach { it.surfaceCreated(surface) }
        val buffering = player.getChildAt(1)
        player.registerObserver(object : VastPlayer.Observer {
            override fun onPrepared() = println("onPrepared (buffering shown: ${buffering.visibility == View.VISIBLE})")
            override fun onProgress(currentMs: Int, totalMs: Int) = println("onProgress $currentMs / $totalMs ms")
            override fun onError(error: VastPlayer.PlaybackError) = println("onError ${error.errorType}: ${error.message}")
            override fun onMilestone(milestone: VastPlayer.Milestone) = println("onMilestone $milestone")
            override fun onMuteChanged(muted: Boolean) = println("onMuteChanged $muted")
        })
        player.playMedia(VastContent.Media(url, durationMs = 2000), 0, UiScheduler(250))
        println("playing (buffering shown: ${buffering.visibility == View.VISIBLE})")
        // One second of looper clock covers the 300 ms preparation, so onPrepared and early
        // progress arrive before the mute toggle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        player.toggleMute()
        // Two more seconds carry the clock past the 2000 ms duration.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        player.release()
    }
}
