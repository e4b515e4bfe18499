/*
 * Plays one VAST media file in a VideoView with a buffering overlay, and reports preparation,
 * progress, quartile milestones, mute changes and playback errors to one registered Observer.
 * playMedia stores the media, shows the overlay, sets the URI and gives the UiScheduler a progress
 * block, then starts playback. The prepared listener hides the overlay, keeps the MediaPlayer for
 * volume control and applies any pending seek. Milestones fire one at a time through
 * lastMilestone: startPlayback sets START, each dispatch moves to the next one, and reportProgress
 * fires the pending one once playback reaches its percentage.
 */
package io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.vast

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import io.privonor.wave.CodedError
import io.privonor.wave.R
import io.privonor.wave.UiScheduler
import io.privonor.wave.VideoContextWrapper
import io.privonor.wave.dsp.domain.fullscreen.vast.VastContent
import io.privonor.wave.hide
import io.privonor.wave.show
import java.io.File

class VastPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Fills the layout and asks for transient audio focus when playback starts, rather than a
     * permanent gain.
     */
    private val videoView: VideoView = VideoView(VideoContextWrapper(context)).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
            addRule(CENTER_IN_PARENT)
        }
        setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    }

    private val progressBar: ProgressBar = ProgressBar(context).apply {
        id = View.generateViewId()
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        hide()
    }

    private val bufferingText: TextView =
        TextView(context).apply {
            id = View.generateViewId()
            text = "Buffering..."
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setPadding(
                0,
                resources.getDimension(R.dimen.privonor_wave_buffer_text_padding_top).toInt(),
                0,
                resources.getDimension(R.dimen.privonor_wave_buffer_text_padding_bottom).toInt()
            )
            layoutParams = params
            setTextColor(Color.WHITE)
            setTextSize(14f)
            hide()
        }

    /**
     * Holds the spinner and the text over a translucent black background; all three start hidden
     * and are shown or hidden together.
     */
    private val bufferingLayout: LinearLayout =
        LinearLayout(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(CENTER_IN_PARENT)
                addRule(CENTER_HORIZONTAL)
            }
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#40000000"))
            hide()
        }

    private var observer: Observer? = null
    private var touchListener: OnTouchListener? = null
    private var mediaFile: VastContent.Media? = null
    /**
     * Set by pause and applied in the prepared listener only when pendingSeek is set; restart
     * resets it to 0.
     */
    private var resumePosition = 0
    private var pendingSeek = false
    private var muted = false
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Holds the next milestone to fire, not the last one fired; it becomes null after COMPLETE is
     * dispatched.
     */
    private var lastMilestone: Milestone? = null

    /**
     * Lazy, so the value is fixed at first read and a restart or new media does not refresh it.
     * Example: a declared 30000 ms gives 30000, while 0 falls back to the view's duration at that
     * moment.
     */
    private val videoDuration by lazy {
        mediaFile?.durationMs()
            ?.takeIf { it > 0 } ?: videoView.duration
    }
    /**
     * Only onSingleTapUp returns true, but the touch listener discards the result and consumes
     * every event anyway.
     */
    private val gestureDetector: GestureDetector by lazy {
        GestureDetector(
            context,
            object : GestureDetector.OnGestureListener {

                override fun onDown(motionEvent: MotionEvent): Boolean = false

                override fun onShowPress(motionEvent: MotionEvent) = Unit

                override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                    return true
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    return false
                }

                override fun onLongPress(motionEvent: MotionEvent) = Unit

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return false
                }
            })
    }

    /**
     * bufferingLayout is added after videoView, so the overlay draws on top of the video.
     */
    init {
        attachListeners()
        addView(videoView)
        bufferingLayout.addView(progressBar)
        bufferingLayout.addView(bufferingText)
        addView(bufferingLayout)
    }

    /**
     * Integer division truncates: at 7499 of 30000 ms this gives 24, so FIRST_QUARTILE waits until
     * 7500 ms. A duration of zero or less gives 0.
     */
    private fun getProgressPercent(): Int =
        if (videoDuration > 0) (videoView.currentPosition * 100 / videoDuration) else 0

    private fun nextMilestone(milestone: Milestone?): Milestone? = when (milestone) {
        Milestone.START -> Milestone.FIRST_QUARTILE
        Milestone.FIRST_QUARTILE -> Milestone.HALF
        Milestone.HALF -> Milestone.THIRD_QUARTILE
        Milestone.THIRD_QUARTILE -> Milestone.COMPLETE
        Milestone.COMPLETE, null -> null
    }

    /**
     * The block reports only while the view is playing; how often it runs is up to the
     * UiScheduler.
     */
    private fun scheduleProgressUpdates(uiScheduler: UiScheduler) {
        uiScheduler.schedule {
            if (videoView.isPlaying) {
                reportProgress()
            }
        }
    }

    /**
     * Advancing after COMPLETE yields null, which stops any further dispatch from reportProgress.
     */
    private fun dispatchMilestone(milestone: Milestone) {
        observer?.onMilestone(milestone)
        lastMilestone = nextMilestone(milestone)
    }

    private fun hideLoading() {
        bufferingLayout.hide()
        progressBar.hide()
        bufferingText.hide()
    }

    private fun showLoading() {
        bufferingLayout.show()
        progressBar.show()
        bufferingText.show()
    }

    /**
     * Before preparation mediaPlayer is null and only the flag counts; the prepared listener calls
     * this again to apply it.
     */
    private fun applyVolume() {
        if (muted) {
            mediaPlayer?.setVolume(0f, 0f)
        } else {
            mediaPlayer?.setVolume(1f, 1f)
        }
    }

    private fun attachListeners() {
        // Forwards each event to the listener stored by the overridden setOnTouchListener, then to
        // the gesture detector.
        videoView.setOnTouchListener { _, event ->
            touchListener?.onTouch(videoView, event)
            gestureDetector.onTouchEvent(event)
            return@setOnTouchListener true
        }
        // With looping off, the completion listener fires. SEEK_CLOSEST lands on the exact saved
        // position rather than the nearest sync frame.
        videoView.setOnPreparedListener { player ->
            player.isLooping = false
            hideLoading()
            mediaPlayer = player
            applyVolume()
            if (pendingSeek) {
                pendingSeek = false
                player.seekTo(resumePosition.toLong(), MediaPlayer.SEEK_CLOSEST)
            }
            observer?.onPrepared()
        }
        // Fires COMPLETE directly, so quartiles not yet reached through reportProgress are never
        // reported.
        videoView.setOnCompletionListener { dispatchMilestone(Milestone.COMPLETE) }
        // Returning true marks the error as handled, so the MediaPlayer does not go on to call the
        // completion listener.
        videoView.setOnErrorListener { _, what, extra ->
            observer?.onError(PlaybackError(what, extra))
            true
        }
    }

    /**
     * The error listener is cleared so teardown errors aren't reported; restart restores it
     * through attachListeners.
     */
    fun releasePlayer() {
        videoView.stopPlayback()
        // Released with the view's player, so a mute before the next preparation only flips the flag.
        mediaPlayer = null
        videoView.setOnErrorListener(null)
        videoView.suspend()
        hideLoading()
    }

    /**
     * At most one milestone per call. START fires on the first report because any percentage is at
     * least 0. A jump from 10% to 60% sends FIRST_QUARTILE now and HALF on the next call. COMPLETE
     * is left to the completion listener.
     */
    private fun reportProgress() {
        observer?.onProgress(videoView.currentPosition, videoDuration)
        lastMilestone?.takeIf { it != Milestone.COMPLETE && getProgressPercent() >= it.playbackPercentage }
            ?.also { dispatchMilestone(it) }
    }

    fun registerObserver(observer: Observer) {
        this.observer = observer
    }

    /**
     * A savedPosition of 0 or less starts from the beginning.
     */
    fun playMedia(mediaFile: VastContent.Media, savedPosition: Int, uiScheduler: UiScheduler) {
        show()
        this.mediaFile = mediaFile
        showLoading()
        videoView.setVideoURI(getVideoUri())
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition)
        }
        scheduleProgressUpdates(uiScheduler)
        startPlayback()
    }

    /**
     * Also detaches the VideoView from this layout after releasing it.
     */
    fun release() {
        releasePlayer()
        removeView(videoView)
    }

    /**
     * Keeps the position so that a later resume after re-preparation can seek back to it.
     */
    fun pause() {
        resumePosition = videoView.currentPosition
        videoView.pause()
    }

    /**
     * The milestone sequence is reset only on a real start; resume calls start directly, so it
     * keeps the current milestone.
     */
    fun startPlayback() {
        if (!videoView.isPlaying) {
            videoView.requestFocus()
            videoView.start()
            lastMilestone = Milestone.START
        }
    }

    /**
     * Reattaching listeners restores the error listener that releasePlayer cleared, and the new
     * preparation plays from 0.
     */
    fun restart() {
        releasePlayer()
        attachListeners()
        videoView.setVideoURI(getVideoUri())
        resumePosition = 0
        startPlayback()
    }

    /**
     * A local file path takes precedence over the remote url; with neither, or with no media, the
     * result is null.
     */
    fun getVideoUri(): Uri? = mediaFile?.localPath()
        ?.let { path -> File(path) }?.let(Uri::fromFile)
        ?: mediaFile?.let { it.url()?.let(Uri::parse) }

    fun resume() {
        markPendingSeek()
        videoView.start()
    }

    // The saved position is applied once the player has been prepared again.
    fun markPendingSeek() {
        // The flag is set only when the view is stopped and reports position 0 or less. A view
        // paused at 12000 ms still reports 12000, so it needs no seek.
        val playing = videoView.isPlaying
        val position = videoView.currentPosition

        if (!playing && position <= 0) {
            pendingSeek = true
        }
    }

    /**
     * The observer is told of every toggle, even when no player is there yet to take the volume.
     */
    fun toggleMute() {
        muted = !muted
        applyVolume()
        observer?.onMuteChanged(muted)
    }

    /**
     * Thresholds are compared against the truncated percentage from getProgressPercent.
     */
    enum class Milestone(val playbackPercentage: Int) {
        START(0),
        FIRST_QUARTILE(25),
        HALF(50),
        THIRD_QUARTILE(75),
        COMPLETE(100)
    }

    /**
     * Only one observer is kept; registerObserver replaces any earlier one.
     */
    interface Observer {
        fun onPrepared()
        fun onProgress(currentMs: Int, totalMs: Int)
        fun onError(error: PlaybackError)
        fun onMilestone(milestone: Milestone)
        fun onMuteChanged(muted: Boolean)
    }

    /**
     * Stored rather than installed on this layout; it is called from the VideoView's touch
     * listener with the VideoView as the view.
     */
    override fun setOnTouchListener(onTouchListener: OnTouchListener?) {
        this.touchListener = onTouchListener
    }

    /**
     * Carries the MediaPlayer what and extra codes in its message under a fixed error type.
     */
    class PlaybackError(
        what: Int,
        extra: Int,
    ) : CodedError(
        message = "Playback error: $what, $extra",
        errorType = "VIDEO_PLAYBACK_ERROR"
    )
}
