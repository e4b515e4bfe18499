/*
 * A ConstraintLayout that plays a linear video ad and reports player events and user taps to a
 * LinearInteractor. The constructor inflates the layout and wraps the VideoView in a
 * SimplifiedMediaPlayer. It also starts four flow collectors on a main-thread scope. Each
 * collector and click handler reads the nullable interactor field, so events that arrive before
 * init or after destroy reach no interactor. The mute button's icon and the player's mute flag
 * stay in step through setIsMute. init configures the overlays from VastOptions, show starts
 * playback and the skip countdown, and destroy cancels the collectors and releases the player.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.sdk.internal.core.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.render.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.ui.GenericTextButton
import io.voodoo.adn.sdk.internal.core.shared.render.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.ProgressbarRender
import io.voodoo.adn.sdk.internal.core.shared.render.TextButtonRender
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.sdk.internal.core.ui.secondToMillis
import io.voodoo.adn.sdk.internal.core.vast.render.linear.LinearInteractor
import io.voodoo.adn.sdk.internal.core.vast.render.linear.LinearRenderer
import io.voodoo.adn.sdk.internal.core.vast.render.linear.VideoPlayer
import io.voodoo.adn.xenoss.internal.vast.render.Linear
import io.voodoo.adn.sdk.internal.core.vast.render.model.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class LinearRendererImpl(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs), LinearRenderer {

    /**
     * The collectors update views, so they run on the Main dispatcher; destroy cancels this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val playerView: VideoView
    private val videoPlayer: VideoPlayer
    private val skipButton: CountdownButton
    private val muteButton: GenericIconButton
    private val ctaButton: GenericTextButton
    private val playerProgressBar: ProgressBar
    /**
     * Stays null until init and is cleared in destroy; every use is a safe call, so events outside
     * that window are dropped.
     */
    private var interactor: LinearInteractor? = null
    private val jobs: List<Job>

    init {
        inflate(context, R.layout.xenoss__view_linear_renderer, this)

        // click-through area: reports the click to the interactor
        findViewById<View>(R.id.xenoss__linearClickThroughView)
            .setOnClickListener {
                // The skip button's click-size ratio changes after each click-through, before the
                // interactor is told.
                skipButton.setClickSizeRatioAfterClick()
                interactor?.onClickThrough()
            }

        playerView = findViewById(R.id.xenoss__linearVideoView)
        videoPlayer = SimplifiedMediaPlayer(playerView)
        playerProgressBar = findViewById(R.id.xenoss__linearProgressBar)
        ctaButton = findViewById(R.id.xenoss__ctaButton)
        // The four collectors are started at construction and stored so destroy can cancel them.
        // Null errors are filtered out. Only a true value from renderedFirstFrame triggers
        // onDisplayed, so a false value reports nothing.
        jobs = listOf(
            videoPlayer.isPlaying
                .onEach {
                    interactor?.onIsPlaying(it)
                    // The screen stays awake only while the video is actually playing.
                    playerView.keepScreenOn = it
                }
                .launchIn(scope),
            videoPlayer.playbackProgress
                .onEach {
                    interactor?.onProgress(it)
                    // The interactor receives every progress value, including non-Position ones
                    // that the progress bar ignores.
                    updateVideoProgressBar(it)
                }
                .launchIn(scope),
            videoPlayer.lastError
                .filterNotNull()
                .onEach { interactor?.onError(it) }
                .launchIn(scope),
            videoPlayer.renderedFirstFrame
                .filter { it }
                .onEach { interactor?.onDisplayed() }
                .launchIn(scope)
        )

        muteButton = findViewById<GenericIconButtonImpl>(R.id.xenoss__linearMuteButton).apply {
            setOnClick {
                // The new state is the inverse of the player's mute flag, not of the icon shown.
                // setIsMute updates both the icon and the player before the interactor is told.
                val newState = !videoPlayer.isMute
                setIsMute(newState)
                interactor?.onMuteChange(newState)
            }
        }

        skipButton = findViewById<CountdownButtonImpl>(R.id.xenoss__linearSkipButton).apply {
            setOnClick {
                interactor?.onSkip()
            }
        }
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        videoPlayer.registerLifeCycle(lifecycle)
        skipButton.registerLifeCycle(lifecycle)
    }

    override fun init(options: VastOptions, linearInteractor: LinearInteractor) {
        // The interactor is assigned before the overlays are configured, so collector events are
        // reported from this point on.
        interactor = linearInteractor
        setBackgroundColor(options.render.backgroundColor)
        renderMuteButton(options)
        renderSkipButton(options)
        renderCTAButton(options)
        renderPlayerProgress(options)
    }

    override suspend fun show(linear: Linear) {
        videoPlayer.play(linear.localMediaResource.absolutePath)
        skipButton.startCountdown()
        visibility = View.VISIBLE
    }

    private fun renderMuteButton(options: VastOptions) {
        if (!options.canMute) {
            muteButton.setVisible(false)
        } else {
            val muteButtonRender = options.render.muteButton
            muteButton.setVisible(true)
            alignChild(muteButton, muteButtonRender)
            muteButton.render(muteButtonRender)
        }
        // This runs even when the button is hidden, so the player's mute state follows
        // options.isMute whatever canMute says.
        setIsMute(options.isMute)
    }

    private fun setIsMute(mute: Boolean) {
        muteButton.apply {
            if(mute) {
                showSecondaryIcon()
            } else {
                showPrimaryIcon()
            }
        }
        videoPlayer.isMute = mute
    }

    private fun renderSkipButton(options: VastOptions) {
        if (!options.skipEnabled) {
            skipButton.setVisible(false)
        } else {
            val skipRender = options.render.skipButton
            skipButton.apply {
                // The delay is given in seconds and converted with secondToMillis. The countdown
                // itself starts only in show.
                setCountdown(options.skipDelaySeconds.secondToMillis(), skipRender.mode)
                setVisible(true)
                // Inside apply, this is the button, so the layout receiver must be named
                // explicitly for alignChild.
                this@LinearRendererImpl.alignChild(this, skipRender)
                render(skipRender)
            }
        }
    }

    private fun renderCTAButton(options: VastOptions) {
        if (!options.ctaEnabled) {
            ctaButton.setVisible(false)
        } else {
            val ctaRender = options.render.ctaButton
            ctaButton.setVisible(true)
            alignChild(ctaButton, ctaRender)
            ctaButton.render(ctaRender)
        }
    }

    private fun renderPlayerProgress(options: VastOptions) {
        if (options.progressBarEnabled) {
            val progressBarRender = options.render.progressBar
            playerProgressBar.visibility = View.VISIBLE
            // isEnabled also acts as the flag that updateVideoProgressBar checks before writing
            // progress.
            playerProgressBar.isEnabled = true
            playerProgressBar.progressTintList = ColorStateList.valueOf(progressBarRender.tint)
        } else {
            playerProgressBar.visibility = View.GONE
            playerProgressBar.isEnabled = false
        }
    }

    override fun destroy() {
        // The jobs are cancelled before the scope, and the interactor is cleared last, so any
        // event still delivered finds no interactor.
        jobs.forEach { it.cancel() }
        scope.cancel()
        skipButton.destroy()
        videoPlayer.destroy()
        interactor = null
    }

    private fun updateVideoProgressBar(progress: PlaybackProgress?) {
        // Only Position values move the bar. For example, totalDurationMillis 30000 and
        // currentPositionMillis 12000 set max to 30000 and progress to 12000, which fills 40% of
        // the bar. The values are narrowed to Int with toInt.
        if (playerProgressBar.isEnabled && progress is PlaybackProgress.Position) {
            playerProgressBar.max = progress.totalDurationMillis.toInt()
            playerProgressBar.progress = progress.currentPositionMillis.toInt()
        }
    }
}
