/*
 * Drives one fullscreen static ad by wrapping a StaticAdController. It loads the ad markup, hands
 * the controller's view to an attached renderer, and relays the controller's impression, click and
 * dismiss events onto its own flow. Flags let impression and click tracking fire at most once
 * each, while click-through events and link opening repeat on every click. All work runs in a
 * main-thread scope that destroy cancels. attachRender must come before show for the renderer to
 * be shown, because show skips a null render.
 */
package io.voodoo.adn.sdk.internal.core.staticad.render.standlone

import android.content.Context
import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.staticad.kit.StaticAdController
import io.voodoo.adn.sdk.internal.core.staticad.kit.StaticAdControllerEvent
import io.voodoo.adn.sdk.internal.core.staticad.kit.StaticAdControllerImpl
import io.voodoo.adn.sdk.internal.core.staticad.render.model.StaticAdConfig
import io.voodoo.adn.sdk.internal.core.staticad.tracker.StaticAdTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class StaticFullscreenAdControllerImpl(
    context: Context,
    private val adData: FullscreenAdData,
    private val controller: StaticAdController = StaticAdControllerImpl(context),
    private val externalLinkHandler: ExternalLinkHandler = ExternalLinkHandler(context),
    private val tracker: StaticAdTracker = StaticAdTracker.from(adData),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : StaticFullscreenAdController, StaticFullscreenAdInteractor {

    private var impressionTracked: Boolean = false
    private var clickTracked: Boolean = false
    private var render: StaticFullscreenAdRenderer? = null

    /**
     * Built with no replay or buffer, so emit waits for current collectors, and an event emitted
     * while nobody collects is lost.
     */
    private val _event: MutableSharedFlow<StaticAdControllerEvent> = MutableSharedFlow()
    override val event: Flow<StaticAdControllerEvent> = _event

    init {
        // Collection starts at construction, so controller events are handled even before
        // attachRender. Any other event type is ignored.
        controller.event
            .onEach { event ->
                when (event) {
                    StaticAdControllerEvent.ClickThrough -> onAdClicked()
                    StaticAdControllerEvent.Impression -> onAdShown()
                    StaticAdControllerEvent.Dismiss -> onDismiss()
                    else -> {}
                }
            }.launchIn(scope)
    }

    override fun adOrientation(): Int? = adData.adOrientation?.value

    override fun attachRender(adRender: StaticFullscreenAdRenderer) {
        val config = StaticAdConfig.from(adData)
        adRender.init(
            adView = controller.adView(),
            adInteractor = this,
            adConfig = config
        )
        render = adRender
    }

    override fun canShow(): Boolean = controller.isLoaded()

    private fun onAdShown() {
        if (!impressionTracked) {
            // The event goes out even for an ad with no impression URLs, when the tracker returns
            // false.
            tracker.trackImpression()
            impressionTracked = true
            onEvent(StaticAdControllerEvent.Impression)
        }
    }

    private fun onAdClicked() {
        render?.forceClickSizeRatioAfterClick()
        adData.clickThroughUrl?.let { url ->
            if (!clickTracked) {
                tracker.trackClick()
                clickTracked = true
            }
            onEvent(StaticAdControllerEvent.ClickThrough)
            externalLinkHandler.open(url)
        }
    }

    override fun destroy() {
        // The steps run in order inside runCatching, so an exception from any of them is discarded
        // instead of reaching the caller.
        runCatching {
            scope.cancel()
            render?.destroy()
            controller.destroy()
        }
    }

    override suspend fun load(): Result<Unit, String> = controller.load(adData.adm)

    override fun onDismiss() {
        onEvent(StaticAdControllerEvent.Dismiss)
    }

    override fun onPrivacyClick() {
        externalLinkHandler.open(adData.privacyUrl)
    }

    override fun show() {
        render?.show()
        controller.show()
    }

    /**
     * The emit is launched on scope, so events raised after destroy has cancelled the scope are
     * never delivered.
     */
    private fun onEvent(event: StaticAdControllerEvent) = scope.launch {
        _event.emit(event)
    }
}
