/*
 * Defines the scene state changes that the HTML, image and video scene updaters each implement.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters

import io.adn.sdk.internal.domain.model.ad.SceneAsset

internal interface FullscreenSceneStateUpdater {
    fun updateAdControlsVisibility(visible: Boolean)
    fun updateAssetState(asset: SceneAsset)
    fun updateCloseClickableRatioState(ratio: Float)
    fun updatePromotedAppState(filePath: String)
}
