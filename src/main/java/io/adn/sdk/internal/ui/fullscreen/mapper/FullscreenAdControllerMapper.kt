package io.adn.sdk.internal.ui.fullscreen.mapper

import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullScreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdCreativeUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdUiState

/** The screen starts on the first creative. */
internal fun mapToFullScreenAdUiState(ad: FullScreenAdEntity) = FullscreenAdUiState(currentCreativeIndex = 0, showEndCard = false)

internal fun <T : FullscreenAdCreative> T.mapToFullScreenCreativeUiState(promotedApp: AdPromotedApp?) =
    FullscreenAdCreativeUiState(
        creative = this,
        promotedApp = promotedApp,
        loadState = LoadingState.NONE,
        effectiveCloseConfig = config.closeConfig,
    )
