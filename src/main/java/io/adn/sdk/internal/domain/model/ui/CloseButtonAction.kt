package io.adn.sdk.internal.domain.model.ui

/**
 * What a click on the close button does.
 */
enum class CloseButtonAction {
    /**
     * Skips the ad.
     */
    Skip,

    /**
     * Closes the ad.
     */
    Close
}
