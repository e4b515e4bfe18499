/*
 * Runs one standalone fullscreen MRAID ad by wrapping an MraidAdController created as an
 * interstitial and re-emitting its click, impression and dismiss events on its own flow. The
 * caller loads the markup, attaches a renderer that hosts the controller's view, then shows. Click
 * and impression tracking each fire at most once through flags. Collection and emission run on a
 * Main-dispatcher scope that destroy() cancels.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.standalone

import android.content.Context
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdController
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdControllerEvent
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdControllerImpl
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.mraid.render.model.MraidAdConfig
import io.voodoo.adn.sdk.internal.core.mraid.tracker.MraidAdTracker
import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class MraidFullscreenAdControllerImpl(
    context: Context,
    private val adData: FullscreenAdData,
    private val controller: MraidAdController = MraidAdControllerImpl(
        context,
        MraidPlacementType.Interstitial,
    ),
    private val externalLinkHandler: ExternalLinkHandler = ExternalLinkHandler(context),
    private val tracker: MraidAdTracker = MraidAdTracker.from(adData),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : MraidFullscreenAdController, MraidFullscreenInteractor {

    /**
     * Has no replay, so events emitted while nothing collects are dropped.
     */
    private val _event = MutableSharedFlow<MraidAdControllerEvent>()
    override val event: Flow<MraidAdControllerEvent> = _event

    private var impressionTracked: Boolean = false
    private var clickTracked: Boolean = false
    private var render: MraidFullscreenRenderer? = null

    init {
        // Collection starts in init, so controller events are handled from construction on, before
        // any render is attached.
        controller.event.onEach {
            when (it) {
                MraidAdControllerEvent.ClickThrough -> onAdClicked()
                MraidAdControllerEvent.Impression -> onAdShown()
                MraidAdControllerEvent.Dismiss -> onDismiss()
                else -> Unit
            }
        }.launchIn(scope)
    }

    private fun onAdClicked() {
        // Runs on every click, before the URL check.
        render?.forceClickSizeRatioAfterClick()
        // Without a click-through URL, the click is not tracked, not forwarded and no link is
        // opened.
        val url = adData.clickThroughUrl ?: return
        if (clickTracked.not()) {
            tracker.trackClick()
            clickTracked = true
        }
        // Forwarded on every click, while tracking happens only on the first one.
        onEvent(MraidAdControllerEvent.ClickThrough)
        externalLinkHandler.open(url)
    }

    private fun onAdShown() {
        if (!impressionTracked) {
            // The event is forwarded once, even for an ad with no impression URLs, when the tracker
            // returns false.
            tracker.trackImpression()
            impressionTracked = true
            onEvent(MraidAdControllerEvent.Impression)
        }
    }

    /**
     * Emits in a new coroutine so callers never suspend, and nothing is emitted once the scope is
     * cancelled.
     */
    private fun onEvent(event: MraidAdControllerEvent) = scope.launch { _event.emit(event) }

    override fun attachRender(mraidRender: MraidFullscreenRenderer) {
        val adConfig = MraidAdConfig.from(adData)
        // Passing this as the interactor routes the renderer's dismiss and privacy taps back to
        // onDismiss and onPrivacyClick.
        mraidRender.init(controller.adView(), adConfig, this)
        render = mraidRender
    }

    override fun canShow(): Boolean = controller.isLoaded()

    override fun destroy() {
        // An exception from any step is swallowed and skips the steps after it.
        runCatching {
            scope.cancel()
            render?.destroy()
            controller.destroy()
        }
    }

    override suspend fun load(): Result<Unit, String> = controller.load(adData.adm)

    /**
     * Reached both from the renderer and from the controller's Dismiss event.
     */
    override fun onDismiss() {
        onEvent(MraidAdControllerEvent.Dismiss)
    }

    override fun onPrivacyClick() {
        externalLinkHandler.open(adData.privacyUrl)
    }

    override fun show() {
        // Without an attached render, only the controller is shown.
        render?.show()
        controller.show()
    }

    override fun adOrientation(): Int? = adData.adOrientation?.value
}
