/*
 * Keeps the HTML scene's UI state in a shared MutableStateFlow and changes one field per call
 * through update. update applies each change to the latest value, so concurrent calls don't
 * overwrite each other.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters

import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class FullscreenHtmlSceneStateUpdater(
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Html>
) : FullscreenSceneStateUpdater {

    override fun updateAdControlsVisibility(visible: Boolean) {
        sceneUiState.update {
            it.copy(areAdControlsVisible = visible)
        }
    }

    /**
     * Only an Html asset with a non-null controller changes state. Any other asset leaves the
     * current controller in place.
     */
    override fun updateAssetState(asset: SceneAsset) {
        (asset as? SceneAsset.Html)?.controller?.let { mraidController ->
            sceneUiState.update {
                it.copy(mraidController = mraidController)
            }
        }
    }

    override fun updateCloseClickableRatioState(ratio: Float) {
        sceneUiState.update {
            it.copy(
                closeConfig = it.effectiveCloseConfig.copy(closeClickableRatio = ratio)
            )
        }
    }

    override fun updatePromotedAppState(filePath: String) {
        sceneUiState.update {
            // If no promoted app is set, it stays null and the icon path is dropped.
            it.copy(promotedApp = it.promotedApp?.copy(iconFilePath = filePath))
        }
    }
}
