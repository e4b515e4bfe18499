/*
 * Wraps an interstitial MRAID controller that shows a VAST companion. It turns the controller's
 * dismiss and click-through events, and its load failures, into optional callbacks that can be set
 * any time before the event arrives.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.companion

import android.content.Context
import io.voodoo.adn.sdk.internal.core.mraid.MraidAdControllerEvent
import io.voodoo.adn.sdk.internal.core.mraid.MraidAdControllerImpl
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.utils.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class CompanionMraidController(
    context: Context,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : MraidAdControllerImpl(context, MraidPlacementType.Interstitial, null) {

    private var closeListener: (() -> Unit)? = null
    private var clickListener: (() -> Unit)? = null
    private var errorListener: ((String) -> Unit)? = null

    /**
     * Collects the event flow in the given scope, which is Main by default, so the callbacks run
     * on that dispatcher. Each listener is read when its event arrives, and other event types are
     * ignored.
     */
    init {
        event.onEach {
            when (it) {
                MraidAdControllerEvent.Dismiss -> closeListener?.invoke()
                MraidAdControllerEvent.ClickThrough -> clickListener?.invoke()
            }
        }.launchIn(scope)
    }

    suspend fun loadAsync(content: String) {
        val res = load(content)
        if (res is Result.Failure) {
            // If no error listener is set, the failure message is dropped.
            errorListener?.invoke(res.value)
        }
    }

    fun setCloseListener(listener:() -> Unit) {
        closeListener = listener
    }

    fun setClickListener(listener:() -> Unit) {
        clickListener = listener
    }

    fun setErrorListener(listener:(String) -> Unit) {
        errorListener = listener
    }

    fun setTag(value: String) { adView().tag = value }
}
