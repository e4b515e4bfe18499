/*
 * Tests VastPlayer on top of Robolectric's media player. The PlayingVideoView shadow replaces
 * VideoView's default shadow, so the real VideoView code drives ShadowMediaPlayer. play builds an
 * activity, attaches the player, fires surface creation by hand, and registers an observer that
 * records preparation, milestone names and errors. It then starts playback and advances the looper
 * by two seconds. The tests check the order of milestones for registered media, that mute after
 * release does not fail, and that errors are reported both at start and after restart.
 */
package io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.vast

import android.app.Activity
import android.widget.VideoView
import io.privonor.wave.UiScheduler
import io.privonor.wave.dsp.domain.fullscreen.vast.VastContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/** Lets the framework's own VideoView run over Robolectric's media player (the default shadow only records calls). */
@Implements(VideoView::class)
class PlayingVideoView : ShadowSurfaceView()

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayingVideoView::class])
class VastPlayerTest {
    private val events = mutableListOf<String>()

    private fun play(media: VastContent.Media): VastPlayer {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = VastPlayer(activity)
        activity.setContentView(player)
        // Child 0 is the video surface. Its callbacks are told a surface exists, because VideoView
        // opens media only once it has one.
        val surface = Shadow.extract<ShadowSurfaceView>(player.getChildAt(0)).fakeSurfaceHolder
        surface.callbacks.forEach { it.surfaceCreated(surface) }
        player.registerObserver(object : VastPlayer.Observer {
            override fun onPrepared() { events += "prepared" }
            override fun onProgress(currentMs: Int, totalMs: Int) = Unit
            override fun onError(error: VastPlayer.PlaybackError) { events += "${error.errorType} ${error.message}" }
            override fun onMilestone(milestone: VastPlayer.Milestone) { events += milestone.name }
            override fun onMuteChanged(muted: Boolean) = Unit
        })
        player.playMedia(media, 0, UiScheduler(100))
        // Two seconds of looper time is more than the 1000 ms media, so playback can reach
        // completion.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return player
    }

    @Test
    fun playableFileIsPreparedAndCompletes() {
        val file = File.createTempFile("vast", ".mp4")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://${file.path}"), ShadowMediaPlayer.MediaInfo(1000, 50))
        play(VastContent.Media("http://127.0.0.1:1/ad.mp4", file.path, 1000))
        // The five milestones must follow preparation in this exact order.
        assertEquals(listOf("prepared", "START", "FIRST_QUARTILE", "HALF", "THIRD_QUARTILE", "COMPLETE"), events)
    }

    @Test
    fun muteAfterReleaseLeavesTheReleasedPlayerAlone() {
        val file = File.createTempFile("vast", ".mp4")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://${file.path}"), ShadowMediaPlayer.MediaInfo(1000, 50))
        // EMULATE makes calls on a player in an invalid state behave as on a device instead of
        // being ignored, so the test passes only if toggleMute after release does not fail.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        val player = play(VastContent.Media("http://127.0.0.1:1/ad.mp4", file.path, 1000))
        player.release()
        player.toggleMute()
    }

    @Test
    fun unplayableFileReportsCodedErrorAlsoAfterRestart() {
        // No media info is registered for this source, so preparation fails.
        val player = play(VastContent.Media("http://127.0.0.1:1/broken.mp4"))
        player.restart()
        ShadowLooper.idleMainLooper()
        // The restart must report the same coded error again, so two identical entries are
        // expected.
        assertEquals(List(2) { "VIDEO_PLAYBACK_ERROR Playback error: 1, 0" }, events)
    }
}
