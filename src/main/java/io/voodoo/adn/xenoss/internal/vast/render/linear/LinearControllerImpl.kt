/*
 * Drives a linear video ad by turning renderer playback callbacks into VAST tracking calls and
 * controller events. Every tracking call is stamped with playerPositionMillis and the media
 * resource URI. playerPositionMillis is shared state that only onProgress updates, so clicks,
 * mutes, skips and icon events record the last reported position rather than the live one.
 * isSkipped couples onSkip to onProgress: after a skip, progress tracking and the Complete event
 * are suppressed until a Finished progress clears the flag. Events go out on a shared flow from
 * coroutines on a main-dispatcher scope, which destroy cancels.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.vast.render.linear.LinearController
import io.voodoo.adn.sdk.internal.core.vast.render.linear.LinearControllerEvent
import io.voodoo.adn.sdk.internal.core.vast.render.linear.LinearRenderer
import io.voodoo.adn.xenoss.internal.vast.render.Linear
import io.voodoo.adn.sdk.internal.core.vast.render.model.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class LinearControllerImpl(
    private val linear: Linear,
    private val renderer: LinearRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastOptions: VastOptions,
) : LinearController {
    /**
     * Set only by onSkip and cleared only when a Finished progress arrives, so it spans the
     * remainder of one playback.
     */
    private var isSkipped = false
    /**
     * Stays 0 until the first non-null progress callback.
     */
    override var playerPositionMillis: Int = 0
        private set
    private val scope = CoroutineScope(Dispatchers.Main)
    private val _event = MutableSharedFlow<LinearControllerEvent>()
    override val event: Flow<LinearControllerEvent> = _event

    private val assetUri: String = linear.networkMediaResource
    private val tracker = LinearVastTracker.from(linear.tracking)
    /**
     * When the linear has no icon, both tracking lists passed here are null.
     */
    private val iconTracker = IconVastTracker(linear.icon?.clickTracking, linear.icon?.viewTracking)

    private val _isPlaying = MutableStateFlow(false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying

    init {
        // Every property above is already initialized here, because it is declared before this
        // block; the collector below runs on the main scope until destroy cancels it.
        renderer.init(vastOptions, this)
        // StateFlow delivers its initial false, dropped here so no pause is tracked before playback,
        // and skips repeated equal values, so each real toggle is tracked once.
        isPlaying
            .drop(1)
            .onEach { isPlaying ->
                if (isPlaying) {
                    // The resume or pause is tagged with the last reported position, not the exact
                    // moment of the toggle.
                    tracker.trackResume(playerPositionMillis, assetUri)
                } else {
                    tracker.trackPause(playerPositionMillis, assetUri)
                }
            }.launchIn(scope)
    }

    /**
     * Launching keeps the callbacks non-suspending; with no replay, events emitted while nobody
     * collects are dropped.
     */
    private fun onEvent(event: LinearControllerEvent) = scope.launch { _event.emit(event) }

    override suspend fun show() {
        renderer.show(linear)
    }

    override fun destroy() {
        scope.cancel()
        renderer.destroy()
    }

    override fun onClickThrough(clickCoordinate: ClickCoordinate?) {
        // Without a click-through URL, nothing is tracked, opened or emitted.
        linear.clickThroughUrl?.let { clickThroughUrl ->
            tracker.trackClick(playerPositionMillis, assetUri)
            externalLinkHandler.open(clickThroughUrl)
            onEvent(LinearControllerEvent.ClickThrough(clickCoordinate))
        }
    }

    override fun onDisplayed() {
        onEvent(LinearControllerEvent.Displayed)
    }

    override fun onError(error: String?) {
        onEvent(LinearControllerEvent.Error(error))
    }

    override fun onIsPlaying(isPlaying: Boolean) {
        // Only this write feeds the pause and resume tracking collected in init.
        _isPlaying.value = isPlaying
    }

    override fun onMuteChange(mute: Boolean) {
        // The mute state is not stored; each callback is tracked as-is, so a repeated equal value
        // is tracked again.
        if (mute) {
            tracker.trackMute(playerPositionMillis, assetUri)
        } else {
            tracker.trackUnMute(playerPositionMillis, assetUri)
        }
    }

    override fun onPrivacyClick() {
        vastOptions.privacyUrl?.let {
            externalLinkHandler.open(it)
        }
    }

    override fun onProgress(progress: PlaybackProgress?) {
        // A null progress returns before the position changes. Finished uses the total for both
        // values, e.g. total 15000L gives (15000, 15000). Position gives (current, total). Both
        // are converted from Long to Int.
        val (newPlayerPosition, totalDuration) = when (progress) {
            null -> return
            is PlaybackProgress.Finished -> progress.totalDurationMillis.toInt().let { it to it }
            is PlaybackProgress.Position -> progress.currentPositionMillis.toInt() to progress.totalDurationMillis.toInt()
        }
        playerPositionMillis = newPlayerPosition
        // During a skip the position still updates but progress is not tracked.
        if (!isSkipped) {
            tracker.trackProgress(
                assetUri,
                progressMillis = newPlayerPosition,
                totalDurationMillis = totalDuration
            )
        }
        if (progress is PlaybackProgress.Finished) {
            // Example: a skip at 5000 sets the flag. A later Finished at 15000 moves the position
            // to 15000, tracks nothing, emits no Complete and clears the flag for the next
            // playback.
            if (!isSkipped) {
                onEvent(LinearControllerEvent.Complete)
            }
            isSkipped = false
        }
    }

    override fun onSkip() {
        isSkipped = true
        // The skip is tracked at the last position that onProgress reported.
        tracker.trackSkip(playerPositionMillis, assetUri)
        onEvent(LinearControllerEvent.Skip)
    }

    override fun onIconClick() {
        // Needs both an icon and its click-through URL; otherwise the click is ignored.
        linear.icon?.clickThroughUrl?.let { url ->
            iconTracker.trackClick(playerPositionMillis, assetUri)
            externalLinkHandler.open(url)
        }
    }

    override fun onIconDisplayed() {
        // Unlike the click, this is not gated on an icon being present, so the view is passed to
        // the tracker even when the linear has no icon.
        iconTracker.trackView(playerPositionMillis, assetUri)
    }
}
