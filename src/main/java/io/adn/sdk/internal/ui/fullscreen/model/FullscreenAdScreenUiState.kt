package io.adn.sdk.internal.ui.fullscreen.model

/** Which creative the fullscreen screen shows, or the end card. */
internal data class FullscreenAdUiState(
    val currentCreativeIndex: Int = 0,
    val showEndCard: Boolean = false,
)
