/*
 * Holds one creative's shared screen state, typed by creative kind: the creative, the optional
 * promoted app, the load state and the close config in use.
 */
package io.adn.sdk.internal.ui.fullscreen.model

import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.LoadingState

internal data class FullscreenAdCreativeUiState<T: FullscreenAdCreative>(
    val creative: T,
    val promotedApp: AdPromotedApp?,
    val loadState: LoadingState,
    val effectiveCloseConfig: AdCloseConfig,
)
