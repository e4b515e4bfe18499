/*
 * Binds a companion (end-card style) creative to its renderer. Construction initializes the
 * renderer with the VAST options and this controller as its callback target. load and show pass
 * straight through to the renderer. The renderer's callbacks become companion tracking calls,
 * external link opens and events on the shared event flow. Events are emitted from coroutines on a
 * main-dispatcher scope, so destroy must cancel that scope before tearing down the renderer.
 */
package io.voodoo.adn.xenoss.internal.vast.render.companion

import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.vast.render.companion.CompanionController
import io.voodoo.adn.sdk.internal.core.vast.render.companion.CompanionControllerEvent
import io.voodoo.adn.sdk.internal.core.vast.render.companion.CompanionRenderer
import io.voodoo.adn.sdk.internal.core.vast.render.companion.CompanionVastTracker
import io.voodoo.adn.xenoss.internal.vast.render.Companion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class CompanionControllerImpl(
    private val companion: Companion,
    private val renderer: CompanionRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastOptions: VastOptions,
) : CompanionController {
    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this call
        // happens before scope, _event and tracker below are assigned.
        renderer.init(vastOptions, this)
    }

    private val scope = CoroutineScope(Dispatchers.Main)
    private val _event = MutableSharedFlow<CompanionControllerEvent>()
    override val event: Flow<CompanionControllerEvent> = _event
    private var tracker = CompanionVastTracker.from(companion)

    override suspend fun load() {
        renderer.load(companion)
    }

    override suspend fun show() = renderer.show()

    /**
     * Emitting from a launched coroutine keeps callbacks non-suspending; a default
     * MutableSharedFlow has no replay, so an event sent while nobody collects is lost.
     */
    private fun onEvent(event: CompanionControllerEvent) = scope.launch { _event.emit(event) }

    override fun onClickThrough() {
        // Without a click-through URL the click is ignored entirely: no tracking, no link and no
        // event.
        companion.clickThroughUrl?.let { clickThroughUrl ->
            tracker.trackClick()
            // The click is tracked before the link is opened.
            externalLinkHandler.open(clickThroughUrl)
            onEvent(CompanionControllerEvent.ClickThrough)
        }
    }

    override fun onDisplayed() {
        tracker.trackCreativeView()
        onEvent(CompanionControllerEvent.Displayed)
    }

    override fun onDismiss() {
        onEvent(CompanionControllerEvent.Dismiss)
    }

    override fun onError(error: String?) {
        onEvent(CompanionControllerEvent.Error(error))
    }

    override fun onLinearClickThrough() {
        // After a click on the linear, force the post-click size ratio and stop tracking further clicks.
        renderer.forceClickSizeRatioAfterClick()
        tracker.clearClickTracking()
    }

    override fun onPrivacyClick() {
        // A privacy click only opens the privacy URL, if one is set; it is neither tracked nor
        // reported as an event.
        vastOptions.privacyUrl?.let {
            externalLinkHandler.open(it)
        }
    }

    override fun destroy() {
        // Cancelling first stops pending event emissions, and any later onEvent launches on the
        // cancelled scope never run.
        scope.cancel()
        renderer.destroy()
    }
}
