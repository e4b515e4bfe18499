/*
 * Events a fullscreen ad reports while on screen: data classes where an event carries detail,
 * single objects where it carries none.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.ui.ClickCoordinate
import io.adn.sdk.internal.domain.model.ui.LoadingState

/** What happens while a fullscreen ad is on screen. */
internal sealed class FullscreenAdEvent {
    /**
     * Both loadingState and autoTransition are nullable, so a transition may carry neither.
     */
    data class AdTransition(val assetType: AssetType, val loadingState: LoadingState?, val autoTransition: Boolean?) : FullscreenAdEvent()

    /**
     * A click may come with no asset type and no coordinates.
     */
    data class ClickThrough(val assetType: AssetType?, val clickCoordinate: ClickCoordinate?) : FullscreenAdEvent()

    data class Error(val assetType: AssetType?, val message: String?) : FullscreenAdEvent()

    data object EndCardShown : FullscreenAdEvent()

    data object Dismiss : FullscreenAdEvent()

    data object Impression : FullscreenAdEvent()

    data object Rewarded : FullscreenAdEvent()
}
