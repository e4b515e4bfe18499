/*
 * Contract the fullscreen UI uses to drive a creative: query asset type and load state, attach a
 * listener, load it, and react to peer clicks.
 */
package io.adn.sdk.internal.ui.fullscreen.controller

import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.model.ad.AssetType
import io.adn.sdk.internal.domain.model.ui.LoadingState

internal interface FullScreenAdCreativeController : Destroyable {
    fun assetType(): AssetType
    fun loadingState(): LoadingState
    fun setListener(listener: FullScreenAdCreativeListener)
    suspend fun load()
    fun onPeerCreativeClicked()
}
