/*
 * Adapts an MRAID controller from a bundled kit to this SDK's interface: placement types map by
 * name, the kit's results become Kotlin Results, and the ad view is detached from any parent
 * before display.
 */
package io.adn.sdk.internal.ui.common.mraid

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdController
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdControllerImpl
import io.voodoo.adn.sdk.internal.core.shared.model.Result as KitResult
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType as KitPlacementType

internal enum class MraidPlacementType { Inline, Interstitial }

/** An HTML (MRAID) creative loaded in a WebView. */
internal interface MraidController {
    suspend fun load(content: String): Result<Unit>

    /** Detaches the preloaded creative so the screen can show it. */
    fun prepareForDisplay()

    fun destroy()
}

/** The MRAID controller of the older SDK's kit (WebView, bridge, click and close events) under this SDK's interface. */
internal class MraidControllerImpl(context: Context, val placementType: MraidPlacementType) : MraidController {
    /**
     * valueOf matches by name, so the kit's enum must have constants named Inline and
     * Interstitial, or construction throws IllegalArgumentException.
     */
    val adController: MraidAdController = MraidAdControllerImpl(context, KitPlacementType.valueOf(placementType.name))

    /**
     * Read from the kit on every access rather than cached.
     */
    val adView: View get() = adController.adView()

    /** Loads the HTML; done when the page has finished loading. */
    override suspend fun load(content: String): Result<Unit> =
        when (val result = adController.load(content)) {
            is KitResult.Success -> Result.success(Unit)
            is KitResult.Failure -> Result.failure(IllegalStateException(result.value.toString()))
        }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    override fun prepareForDisplay() {
        (adView.parent as? ViewGroup)?.removeView(adView)
    }

    /**
     * Delegates to the kit; the view must not be shown afterwards.
     */
    override fun destroy() = adController.destroy()
}
