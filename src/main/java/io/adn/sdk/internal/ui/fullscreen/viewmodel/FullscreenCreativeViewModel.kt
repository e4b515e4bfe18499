/*
 * Contract for fullscreen creative view models: suspend resource loading, reacting to peer clicks,
 * listener registration and Destroyable cleanup.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.common.model.Destroyable

internal interface FullscreenCreativeViewModel: Destroyable {
    suspend fun loadCreativeResource()
    fun onPeerCreativeClicked()
    fun setListener(listener: FullscreenCreativeListener)
}
