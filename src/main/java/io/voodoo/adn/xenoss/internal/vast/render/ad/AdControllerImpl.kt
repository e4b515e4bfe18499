/*
 * Coordinates the linear and companion controllers for one Ad on a Main-thread scope. show
 * subscribes to both controllers' events, starts the companion load and shows the video. Linear
 * events become tracking calls and AdControllerEvent emissions. When the video ends, onLinearEnd
 * either shows the companion or emits Dismiss.
 */
package io.voodoo.adn.xenoss.internal.vast.render.ad

import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.vast.render.companion.CompanionController
import io.voodoo.adn.sdk.internal.core.vast.render.companion.CompanionControllerEvent
import io.voodoo.adn.sdk.internal.core.vast.render.linear.LinearController
import io.voodoo.adn.sdk.internal.core.vast.render.linear.LinearControllerEvent
import io.voodoo.adn.xenoss.ClickAssetType
import io.voodoo.adn.xenoss.internal.vast.VastTracker
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Shows the linear creative; once it completes or is skipped, shows the companion (loaded in the
 * meantime), or dismisses the ad when there is none. Impressions are tracked when the video shows.
 */
internal class AdControllerImpl(
    private val ad: Ad,
    private val linearController: LinearController,
    private val companionController: CompanionController?,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastTracker: VastTracker = VastTracker(),
) : AdController {
    /**
     * Collectors, emits and companion steps all run on this scope, so cancelling it in destroy
     * stops all of them together.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * There is no replay and no buffer: with no subscriber an event is dropped, and otherwise emit
     * suspends until subscribers take it.
     */
    private val _event = MutableSharedFlow<AdControllerEvent>()
    override val event: Flow<AdControllerEvent> = _event
    /**
     * Makes sure that repeated Displayed events fire the impression URLs and Impression only once.
     */
    private var impressed = false

    /**
     * The emit is launched, so the event handlers never suspend on a slow collector.
     */
    private fun onEvent(event: AdControllerEvent) = scope.launch { _event.emit(event) }

    override suspend fun show() {
        linearController.event.onEach { event ->
            when (event) {
                LinearControllerEvent.Displayed -> if (!impressed) {
                    impressed = true
                    vastTracker.track(ad.impressionTracking)
                    onEvent(AdControllerEvent.Impression)
                }
                is LinearControllerEvent.ClickThrough -> {
                    // The companion controller hears of the video click before the host does.
                    companionController?.onLinearClickThrough()
                    onEvent(AdControllerEvent.ClickThrough(ClickAssetType.MAIN))
                }
                LinearControllerEvent.Skip -> onLinearEnd(AdControllerEvent.Skip)
                LinearControllerEvent.Complete -> onLinearEnd(AdControllerEvent.Complete)
                is LinearControllerEvent.Error -> {
                    // A linear error fires the error URLs and emits Error but does not call
                    // onLinearEnd, so the companion is not shown.
                    vastTracker.track(ad.errorTracking)
                    onEvent(AdControllerEvent.Error)
                }
            }
        }.launchIn(scope)
        companionController?.event?.onEach { event ->
            when (event) {
                CompanionControllerEvent.Displayed -> onEvent(AdControllerEvent.CompanionDisplayed)
                CompanionControllerEvent.ClickThrough -> onEvent(AdControllerEvent.ClickThrough(ClickAssetType.COMPANION))
                CompanionControllerEvent.Dismiss -> onEvent(AdControllerEvent.Dismiss)
                is CompanionControllerEvent.Error -> Unit
            }
        }?.launchIn(scope)
        // The companion loads while the video plays.
        companionController?.let { scope.launch { it.load() } }
        linearController.show()
    }

    private fun onLinearEnd(event: AdControllerEvent) {
        // The Skip or Complete event is queued before the companion step; both run on the same
        // scope.
        onEvent(event)
        scope.launch {
            // The video stops; the companion covers it, or the ad ends.
            linearController.destroy()
            // When companionController is null, the elvis emits Dismiss, so the ad ends right
            // after the video.
            companionController?.show() ?: _event.emit(AdControllerEvent.Dismiss)
        }
    }

    override fun requestExternalLinkOpen(url: String) {
        externalLinkHandler.open(url)
    }

    override fun destroy() {
        // Cancelling first stops pending emits and collectors before the controllers are torn
        // down.
        scope.cancel()
        linearController.destroy()
        companionController?.destroy()
    }
}
