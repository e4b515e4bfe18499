/*
 * Connects a linear ad renderer to VAST tracking and to observers. In init the renderer receives
 * this object, and it reports playback, clicks, skips and errors through the interactor callbacks.
 * Each callback tracks the last known player position together with the media URL. Some callbacks
 * also emit a LinearControllerEvent or open an external link. Only onProgress updates the
 * position, so tracking that happens before the first progress report uses 0.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.linear

import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.vast.render.model.PlaybackProgress
import io.voodoo.adn.sdk.internal.core.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.vast.render.model.VastLinearModel
import io.voodoo.adn.sdk.internal.core.vast.tracker.IconVastTracker
import io.voodoo.adn.sdk.internal.core.vast.tracker.LinearVastTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.runCatching

internal class LinearControllerImpl(
    private val linear: VastLinearModel,
    private val renderer: LinearRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastAdConfig: VastAdConfig,
    private val tracker: LinearVastTracker = LinearVastTracker.from(linear.tracking),
    private val iconTracker: IconVastTracker = IconVastTracker.from(linear.icon),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : LinearController {
    override var playerPositionMillis: Int = 0
        private set

    /**
     * The flow has no replay, so an event emitted while nobody collects is dropped and later
     * collectors never see it.
     */
    private val _event = MutableSharedFlow<LinearControllerEvent>()
    override val event: Flow<LinearControllerEvent> = _event
    private val assetUri = linear.networkMediaResource
    /**
     * Makes sure the click is tracked only once for the life of the controller; destroy clears it
     * again.
     */
    private var clickTracked: Boolean = false
    /**
     * Set by onSkip and cleared by the next Finished progress. While set, progress tracking and
     * the Complete event are suppressed.
     */
    private var isSkipped: Boolean = false

    private val _isPlaying = MutableStateFlow(false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying

    init {
        // Runs during construction, so the renderer is initialised before show can reach it.
        this.renderer.init(vastAdConfig, this)
    }

    /**
     * Emits asynchronously on scope, so the callbacks never suspend; after destroy cancels the
     * scope, nothing more is emitted.
     */
    private fun onEvent(event: LinearControllerEvent): Job = scope.launch {
        _event.emit(event)
    }

    override fun destroy() {
        // Exceptions are swallowed. If renderer.destroy throws, the click flag keeps its value.
        runCatching {
            scope.cancel()
            renderer.destroy()
            clickTracked = false
        }
    }

    /* LinearInteractor */

    override fun onClickThrough(clickCoordinate: ClickCoordinate?) {
        // With no click-through URL a tap does nothing: no tracking, no event. With a URL, every
        // tap opens the link and emits an event.
        linear.clickThroughUrl?.let { url ->
            if (!clickTracked) {
                tracker.trackClick(playerPositionMillis, assetUri)
                clickTracked = true
            }
            externalLinkHandler.open(url)
            onEvent(LinearControllerEvent.ClickThrough(clickCoordinate = clickCoordinate))
        }
    }

    override fun onDisplayed() {
        onEvent(LinearControllerEvent.Displayed)
    }

    override fun onError(error: String?) {
        onEvent(LinearControllerEvent.Error(error))
    }

    override fun onIconClick() {
        linear.icon?.clickThroughUrl?.let { url ->
            iconTracker.trackClick(playerPositionMillis, assetUri)
            externalLinkHandler.open(url)
        }
    }

    override fun onIconDisplayed() {
        iconTracker.trackView(playerPositionMillis, assetUri)
    }

    override fun onIsPlaying(isPlaying: Boolean) {
        // The state is published before the tracking call is made.
        _isPlaying.value = isPlaying
        if (isPlaying) {
            tracker.trackResume(playerPositionMillis, assetUri)
        } else {
            tracker.trackPause(playerPositionMillis, assetUri)
        }
    }

    override fun onMuteChange(mute: Boolean) {
        if (mute) {
            tracker.trackMute(playerPositionMillis, assetUri)
        } else {
            tracker.trackUnMute(playerPositionMillis, assetUri)
        }
    }

    override fun onPrivacyClick() {
        externalLinkHandler.open(vastAdConfig.privacyUrl)
    }

    override fun onProgress(progress: PlaybackProgress?) {
        if (progress == null) return
        val isComplete = progress is PlaybackProgress.Finished
        // Finished reports its total as the position too, for example 15000 to 15000; Long values
        // are narrowed with toInt.
        val position = when (progress) {
            is PlaybackProgress.Finished -> progress.totalDurationMillis.toInt() to progress.totalDurationMillis.toInt()
            is PlaybackProgress.Position -> progress.currentPositionMillis.toInt() to progress.totalDurationMillis.toInt()
        }
        playerPositionMillis = position.first
        if (!isSkipped) tracker.trackProgress(
            mediaResourceUrl = assetUri,
            currentPositionMillis = position.first,
            totalDurationMillis = position.second,
        )
        // A skipped ad that later finishes emits no Complete. Resetting the flag here lets a later
        // playback track normally again.
        if (isComplete) {
            if (!isSkipped) onEvent(LinearControllerEvent.Complete)
            isSkipped = false
        }
    }

    override fun onSkip() {
        isSkipped = true
        tracker.trackSkip(playerPositionMillis, assetUri)
        onEvent(LinearControllerEvent.Skip)
    }

    /**
     * Suspends until the renderer's show returns.
     */
    override suspend fun show() = renderer.show(linear)
}
