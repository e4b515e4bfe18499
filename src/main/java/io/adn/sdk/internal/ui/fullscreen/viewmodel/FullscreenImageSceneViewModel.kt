/*
 * Exposes the image scene's UI state as a read-only flow and forwards every
 * FullscreenSceneViewModel call to the given delegate, with no behaviour of its own.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FullscreenImageSceneViewModel internal constructor(
    delegate: FullscreenSceneViewModel,
    sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Image>,
) : FullscreenSceneViewModel by delegate {
    val uiState: StateFlow<FullscreenAdSceneUiState.Image> = sceneUiState.asStateFlow()
}
