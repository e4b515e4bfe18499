package io.adn.sdk.internal.ui.fullscreen.controller

import io.adn.sdk.internal.data.source.loader.asset.AdAssetLoader
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.LoadingState
import kotlinx.coroutines.flow.update
import java.io.File

internal class FullscreenAdImageController(
    creative: FullscreenAdCreative.Image,
    promotedApp: AdPromotedApp?,
    val loader: AdAssetLoader,
) : BaseFullScreenAdCreativeController<FullscreenAdCreative.Image>(
    creative = creative, promotedApp = promotedApp
) {

    var imageFile: File? = null
        private set

    override suspend fun load() {
        loader.getOrDownloadAdFile(creative.url)
            .onSuccess { file ->
                imageFile = file
                // Set after imageFile is assigned, so a collector that sees SUCCESS finds the file
                // non-null. On failure imageFile is left as it was and only FAIL is published.
                creativeUiState.update { it.copy(loadState = LoadingState.SUCCESS) }
            }
            .onFailure { _ ->
                creativeUiState.update { it.copy(loadState = LoadingState.FAIL) }
            }
    }
}
