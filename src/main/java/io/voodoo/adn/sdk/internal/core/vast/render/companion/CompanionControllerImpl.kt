/*
 * Drives one VAST companion by handing itself to the renderer as its callback target, forwarding
 * load and show to it, and turning renderer callbacks into tracker calls and events on a shared
 * flow. Events are emitted from coroutines on the controller's scope, so none go out once destroy
 * cancels that scope. The companion's click is tracked at most once per controller. A
 * click-through on the linear creative also counts as that click, so the companion never sends it
 * afterwards.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.companion

import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.vast.render.model.VastCompanionModel
import io.voodoo.adn.sdk.internal.core.vast.tracker.CompanionVastTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class CompanionControllerImpl(
        private val companion: VastCompanionModel,
        private val renderer: CompanionRenderer,
        private val externalLinkHandler: ExternalLinkHandler,
        private val vastAdConfig: VastAdConfig,
        private var tracker: CompanionVastTracker = CompanionVastTracker.from(companion),
        private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : CompanionController {

    init {
        // Runs before the properties declared below are initialised, and registers this controller
        // as the renderer's interactor so renderer callbacks land here.
        renderer.init(vastAdConfig, this)
    }

    private var clickTracked = false

    /**
     * The shared flow has no replay, so an event emitted while nobody collects is lost rather than
     * queued.
     */
    private fun onEvent(event: CompanionControllerEvent): Job = scope.launch { _event.emit(event) }

    override fun destroy() {
        // Failures during teardown are swallowed, and the scope is cancelled first so no further
        // events are launched.
        runCatching {
            scope.cancel()
            renderer.destroy()
            clickTracked = false
        }
    }

    /** Events **/

    private val _event = MutableSharedFlow<CompanionControllerEvent>()
    override val event: Flow<CompanionControllerEvent> = _event

    /** Actions **/

    override suspend fun load() = renderer.load(companion)

    /**
     * Does nothing without a click-through URL. With one, every click opens it and emits
     * ClickThrough, but the tracker's click is sent only on the first.
     */
    override fun onClickThrough() {
        // Check optional click through url
        companion.clickThroughUrl?.let { clickThroughUrl ->

            if(!clickTracked) {
                tracker.trackClick()
                clickTracked = true
            }

            externalLinkHandler.open(clickThroughUrl)
            onEvent(CompanionControllerEvent.ClickThrough)
        }
    }

    /**
     * [CompanionInteractor]
     */

    override fun onDismiss() {
        onEvent(CompanionControllerEvent.Dismiss)
    }

    override fun onDisplayed() {

        // Start companion tracking
        tracker.trackCreativeView()

        // Notify companion displayed
        onEvent(CompanionControllerEvent.Displayed)
    }

    override fun onError(error: String) {
        onEvent(CompanionControllerEvent.Error(error))
    }

    // if click through URL shown on linear creative, this
    // VAST ad is considered as clicked through
    // the regular intents are now unclickable but still possible to trigger click throughs automatically
    override fun onLinearClickThrough() {
        // Setting the flag stops a later companion click from calling trackClick, while it still
        // opens the URL.
        renderer.forceClickSizeRatioAfterClick()
        clickTracked = true
        tracker.clearClickTracking()
    }

    override fun onPrivacyClick() = externalLinkHandler.open(vastAdConfig.privacyUrl)

    override suspend fun show() = renderer.show()
}
