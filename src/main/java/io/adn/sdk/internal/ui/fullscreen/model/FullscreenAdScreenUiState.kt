/*
 * Holds the fullscreen screen's state and the promoted app's display data, with a helper that
 * picks the icon source.
 */
package io.adn.sdk.internal.ui.fullscreen.model

/** Which creative the fullscreen screen shows, or the end card, and what the end card shows. */
internal data class FullscreenAdUiState(
    val currentCreativeIndex: Int = 0,
    val showEndCard: Boolean = false,
    val promotedAppUiState: PromotedAppUiState,
    val isRedirectionEnabled: Boolean,
)

/** The promoted app; filePath is its icon once stored on the device. */
internal data class PromotedAppUiState(
    val filePath: String?,
    val iconUrl: String,
    val name: String?,
    val description: String?,
    val closeButtonText: String?,
)

/**
 * A local file path wins over the remote icon URL.
 */
internal fun PromotedAppUiState.icon(): String {
    /**
     * For example, a stored icon path is returned even when an icon URL is also set.
     */
    return this.filePath ?: this.iconUrl
}
