/*
 * Wraps an Android VideoView behind the VideoPlayer interface and publishes error text, progress,
 * the playing state and the first-frame flag as StateFlows. play sets the URI, marks playback as
 * wanted and calls resume, which seeks to the saved position and starts the view; pause saves the
 * position first, so a later resume continues from there. A collector on isPlaying starts or
 * cancels a polling coroutine on a main-thread scope. Once registerLifeCycle is called, lifecycle
 * events drive resume and pause, and destroy cancels the scope and stops the view.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.xenoss.internal.utils.LifecycleHandler
import io.voodoo.adn.sdk.internal.core.vast.render.linear.VideoPlayer
import io.voodoo.adn.sdk.internal.core.vast.render.model.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class SimplifiedMediaPlayer(
  private val playerView: VideoView,
) : VideoPlayer {
  /**
   * Uses the Main dispatcher because the progress loop reads VideoView state, which belongs to the
   * UI thread; the scope is cancelled only in destroy.
   */
  private val scope = CoroutineScope(Dispatchers.Main)

  /**
   * Read from the view on each use, so it is the prepared source's duration once there is one.
   */
  private val totalDurationMillis: Long
    get() = playerView.duration.toLong()

  private val _lastError = MutableStateFlow<String?>(null)
  override val lastError: StateFlow<String?> = _lastError

  private val _playbackProgress = MutableStateFlow<PlaybackProgress?>(null)
  override val playbackProgress: StateFlow<PlaybackProgress?> = _playbackProgress

  private val _isPlaying = MutableStateFlow(false)
  override val isPlaying: StateFlow<Boolean> = _isPlaying

  private val _renderedFirstFrame = MutableStateFlow(false)
  override val renderedFirstFrame: StateFlow<Boolean> = _renderedFirstFrame

  private var mediaPlayer: MediaPlayer? = null
  private var lifecycleHandler: LifecycleHandler? = null

  /**
   * The position, in milliseconds, that resume seeks to; it is reset to 0 when playback completes.
   */
  private var currentPositionMillis: Long = 0L
  /**
   * Gates resume, so lifecycle resumes before play, or after completion or disposal, start
   * nothing.
   */
  private var shouldPlayVideo = false
  private var playbackProgressJob: Job? = null

  init {
    playerView.setOnPreparedListener { player ->
      mediaPlayer = player
      // Runs the setter again, so a mute set before the player was prepared reaches it.
      isMute = isMute
      // Only report the first frame when playback starts near the beginning.
      if (currentPositionMillis <= 500) {
        _renderedFirstFrame.value = true
      }
    }
    playerView.setOnErrorListener { _, what, _ ->
      _lastError.value = what.toString()
      // Returning false leaves the error unhandled, so VideoView also applies its own default
      // error handling.
      false
    }
    playerView.setOnCompletionListener {
      // Finished is reported before the reset, with the total read from the view at that moment.
      onPlaybackProgress(PlaybackProgress.Finished(totalDurationMillis))
      resetPlaybackState()
    }
    isPlaying
      .onEach {
        if (it) {
          startPlaybackProgressJob()
        } else {
          playbackProgressJob?.cancel()
        }
      }.launchIn(scope)
  }

  override fun play(uriSource: String?) {
    try {
      playerView.setVideoURI(Uri.parse(uriSource))
      shouldPlayVideo = true
      resume()
    } catch (e: Exception) {
      // A parse or view failure is published as lastError instead of being thrown to the caller.
      _lastError.value = e.toString()
    }
  }

  private fun disposePlayer() {
    playerView.stopPlayback()
    mediaPlayer = null
    resetPlaybackState()
    _isPlaying.value = false
    shouldPlayVideo = false
  }

  override fun destroy() {
    // Cancelling first ends the isPlaying collector and any progress job, so the false isPlaying
    // set in disposePlayer launches nothing.
    scope.cancel()
    lifecycleHandler?.destroy()
    lifecycleHandler = null
    disposePlayer()
  }

  override fun registerLifeCycle(lifecycle: Lifecycle) {
    // Only the first lifecycle is used; later calls are ignored until destroy clears the handler.
    if (lifecycleHandler != null) return
    lifecycleHandler =
      LifecycleHandler(
        lifecycle,
        onResume = ::resume,
        onPause = ::pause,
      )
  }

  private fun resetPlaybackState() {
    shouldPlayVideo = false
    _isPlaying.value = false
    currentPositionMillis = 0
  }

  override fun resume() {
    if (!shouldPlayVideo) return
    // Seeking before start makes a resume after pause continue where it stopped; the first play
    // starts from 0.
    playerView.seekTo(currentPositionMillis.toInt())
    playerView.start()
    _isPlaying.value = true
  }

  override fun seekTo(positionMillis: Long) {
    // If nothing is playing, resume returns early, so the position is only stored and applied by
    // the next play.
    currentPositionMillis = positionMillis
    resume()
  }

  override fun pause() {
    // The position is saved before pausing, so the next resume seeks back to it.
    saveCurrentPosition()
    playerView.pause()
    _isPlaying.value = false
  }

  override var isMute: Boolean = false
    set(value) {
      field = value
      // Before the player is prepared the value is only stored; the prepared callback applies it.
      mediaPlayer?.setVolume(
        if (value) 0f else 1f,
        if (value) 0f else 1f,
      )
    }

  private fun onPlaybackProgress(value: PlaybackProgress) {
    _playbackProgress.value = value
  }

  // Publishes the playback position every 500 ms while playing.
  private fun startPlaybackProgressJob() {
    playbackProgressJob?.cancel()
    playbackProgressJob =
      scope.launch {
        // The initial delay means no Position is published until 500 ms after playback starts.
        delay(500)
        while (true) {
          saveCurrentPosition()
          onPlaybackProgress(
            PlaybackProgress.Position(
              currentPositionMillis = currentPositionMillis,
              totalDurationMillis = totalDurationMillis,
            ),
          )
          delay(500)
        }
      }
  }

  private fun saveCurrentPosition() {
    val position = playerView.currentPosition.toLong()
    // Only positive readings are kept, so a saved 3200 stays 3200 if the view reports 0.
    if (position > 0) {
      currentPositionMillis = position
    }
  }
}
