/*
 * Keeps the image scene's UI state in a shared MutableStateFlow. Each method replaces one field
 * through update, so collectors see a new copy after every call.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters

import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class FullscreenImageSceneStateUpdater(
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Image>
) : FullscreenSceneStateUpdater {

    override fun updateAdControlsVisibility(visible: Boolean) {
        sceneUiState.update {
            it.copy(areAdControlsVisible = visible)
        }
    }

    override fun updateAssetState(asset: SceneAsset) {
        (asset as? SceneAsset.Image)?.resource?.filePath?.let { filePath ->
            sceneUiState.update {
                it.copy(imageFilePath = filePath)
            }
        }
    }

    override fun updateCloseClickableRatioState(ratio: Float) {
        sceneUiState.update {
            // Copies effectiveCloseConfig with only the ratio changed and stores the result as
            // closeConfig.
            it.copy(closeConfig = it.effectiveCloseConfig.copy(closeClickableRatio = ratio))
        }
    }

    override fun updatePromotedAppState(filePath: String) {
        sceneUiState.update {
            it.copy(promotedApp = it.promotedApp?.copy(iconFilePath = filePath))
        }
    }
}
