/*
 * Maps a scene's display mode to an overlay style: transparent for Overlay, blurred for
 * BlurOverlay, and null for any other mode.
 */
package io.adn.sdk.internal.ui.fullscreen.model

import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel

fun FullscreenSceneViewModel.overlayMode(): OverlayMode? {
    return when (scene.config.displayMode) {
        DisplayMode.Overlay -> OverlayMode.Transparent
        DisplayMode.BlurOverlay -> OverlayMode.Blurred
        else -> null
    }
}

