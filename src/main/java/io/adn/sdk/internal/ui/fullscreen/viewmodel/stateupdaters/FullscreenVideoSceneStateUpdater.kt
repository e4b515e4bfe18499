/*
 * Keeps the video scene's UI state in a shared MutableStateFlow and updates one field per call
 * through update, so each change applies to the latest value.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters

import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class FullscreenVideoSceneStateUpdater(
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Video>
) : FullscreenSceneStateUpdater {

    override fun updateAdControlsVisibility(visible: Boolean) {
        sceneUiState.update {
            it.copy(areAdControlsVisible = visible)
        }
    }

    override fun updateAssetState(asset: SceneAsset) {
        (asset as? SceneAsset.Video)?.resource?.let { resource ->
            when (resource) {
                is FileResource.Local -> sceneUiState.update {
                    it.copy(
                        videoUri = resource.filePath,
                    )
                }

                is FileResource.Streaming -> sceneUiState.update {
                    it.copy(
                        videoUrl = resource.url,
                    )
                }
            }
        }
    }

    override fun updateCloseClickableRatioState(ratio: Float) {
        sceneUiState.update {
            // Builds the config from effectiveCloseConfig rather than closeConfig. For example, a
            // ratio of 0.5 yields that config with only its ratio set to 0.5.
            val config = it.effectiveCloseConfig.copy(
                closeClickableRatio = ratio
            )
            it.copy(closeConfig = config)
        }
    }

    override fun updatePromotedAppState(filePath: String) {
        sceneUiState.update {
            it.copy(promotedApp = it.promotedApp?.copy(iconFilePath = filePath))
        }
    }
}
