/*
 * Gets a local file for an image creative through the asset loader and exposes it to the image
 * screen. The screen state starts with no file path. On success load() stores the file and its
 * path and marks the inherited creative state SUCCESS. On failure it only sets FAIL, leaving both
 * null.
 */
package io.adn.sdk.internal.ui.fullscreen.controller

import io.adn.sdk.internal.data.source.loader.asset.AdAssetLoader
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenImageSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.io.File

internal class FullscreenAdImageController(
    creative: FullscreenAdCreative.Image,
    promotedApp: AdPromotedApp?,
    val loader: AdAssetLoader,
    isLastScene: Boolean,
) : BaseFullScreenAdCreativeController<FullscreenAdCreative.Image>(
    creative = creative, promotedApp = promotedApp
) {
    private val imageUiState = MutableStateFlow(creative.mapToFullscreenImageSceneUiState(promotedApp, isLastScene, null))
    /** What the image screen shows. */
    val sceneUiState: StateFlow<FullscreenAdSceneUiState.Image> = imageUiState.asStateFlow()

    /**
     * Null until load succeeds, and written only by load.
     */
    var imageFile: File? = null
        private set

    override suspend fun load() {
        loader.getOrDownloadAdFile(creative.url)
            .onSuccess { file ->
                imageFile = file
                // The path is set before SUCCESS, so a reader that reacts to SUCCESS and then
                // reads sceneUiState already sees it.
                imageUiState.update { it.copy(filePath = file.path) }
                creativeUiState.update { it.copy(loadState = LoadingState.SUCCESS) }
            }
            .onFailure { _ ->
                creativeUiState.update { it.copy(loadState = LoadingState.FAIL) }
            }
    }
}
