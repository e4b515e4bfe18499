/*
 * Holds the end card's promoted-app display state and whether redirection is enabled.
 */
package io.adn.sdk.internal.ui.fullscreen.model

internal data class FullscreenAdEndCardUiState(
    val promotedAppUiState: PromotedAppUiState,
    val isRedirectionEnabled: Boolean,
)
