/*
 * Builds the end card on an MRAID ad controller, which by default is created as an interstitial
 * placement. Controller events become listener calls, and a load failure goes to errorListener.
 * View access, tagging, showing and destroying pass straight to the controller.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.endcard

import android.content.Context
import android.view.View
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdController
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdControllerEvent
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdControllerImpl
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class MraidEndCardImpl(
    private val context: Context,
    private val controller: MraidAdController = MraidAdControllerImpl(context, MraidPlacementType.Interstitial),
    scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : MraidEndCard {

    /**
     * Listeners start null, so events arriving before one is assigned are dropped.
     */
    override var clickListener: (() -> Unit)? = null
    override var closeListener: (() -> Unit)? = null
    override var errorListener: ((String) -> Unit)? = null

    /**
     * Collects controller events on the given scope, the main thread by default, from construction
     * onward. Each listener is read when its event arrives, so listeners set later still fire.
     * Dismiss maps to close and ClickThrough to click; other events are ignored.
     */
    init {
        controller.event.onEach { event ->
            when (event) {
                MraidAdControllerEvent.Dismiss -> closeListener?.invoke()
                MraidAdControllerEvent.ClickThrough -> clickListener?.invoke()
                else -> Unit
            }
        }.launchIn(scope)
    }

    override fun adView(): View = controller.adView()

    override fun setTag(value: String) {
        controller.adView().tag = value
    }

    override fun destroy() {
        controller.destroy()
    }

    override suspend fun loadAsync(content: String) {
        // Suspends until the controller finishes loading. A Failure passes its value string to
        // errorListener, while success calls no listener.
        val result = controller.load(content)
        if (result is Result.Failure) {
            errorListener?.invoke(result.value)
        }
    }

    override fun show() {
        controller.show()
    }
}
