/*
 * Supplies fallback values for layout configuration: which on-screen controls are enabled, their
 * corners, colors and sizes, the close-button style and the click handling.
 */
package io.adn.sdk.internal.domain.utils

import io.adn.sdk.internal.domain.model.ad.ClickStrategy
import io.adn.sdk.internal.domain.model.ad.WebRedirectionStrategy
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/**
 * Default values used in LayoutConfig.
 */
internal object LayoutConfigDefaults {
    // Features defaults
    const val AUTO_CLOSE_ENABLED = true

    const val CLOSE_DELAY = 5
    const val CLOSE_REWARD_DELAY = 15
    const val CLOSE_CLICK_RATIO = 1.0f // 100%

    const val PRIVACY_ENABLED = true
    const val CTA_ENABLED = false
    const val MUTE_ENABLED = true
    const val END_CARD_ENABLED = false

    const val STORE_OVERLAY_DELAY = -1
    const val PROGRESS_BAR_ENABLED = false

    // Positions defaults
    val CLOSE_POSITION = LayoutPosition.TopRight
    /**
     * Close, privacy, CTA and mute each default to a different corner; the progress bar shares
     * bottom-left with mute.
     */
    val PRIVACY_POSITION = LayoutPosition.TopLeft
    val CTA_POSITION = LayoutPosition.BottomRight
    val MUTE_POSITION = LayoutPosition.BottomLeft
    val PROGRESS_BAR_POSITION = LayoutPosition.BottomLeft

    // Colors defaults (ARGB format)
    const val BUTTON_COLOR = -0x1 // 0xFFFFFFFF (White)
    const val BUTTON_SIZE = 24
    /**
     * ARGB colors with full alpha exceed Int.MAX_VALUE, so they are written as negative hex
     * literals with the same 32 bits; for example, -0x1 has every bit set.
     */
    const val BACKGROUND_COLOR = -0xF3F3F4 // 0xFF0C0C0C (Dark gray)
    const val PROGRESS_BAR_COLOR = -0xE7880E // 0xFF1877F2 (Blue)
    const val CTA_TEXT_COLOR = -0x1 // 0xFFFFFFFF (White)
    const val CTA_TEXT_SIZE = 22
    const val CTA_BUTTON_COLOR = -0x1000000 // 0xFF000000 (Black)

    // Close button defaults
    val CLOSE_TYPE = CloseButtonType.SimpleCross

    // Click strategy defaults
    val WEB_REDIRECTION_STRATEGY = WebRedirectionStrategy.KeepAll
    /**
     * The end card defaults to CTA-only clicks, while the CTA default accepts all clicks.
     */
    val END_CARD_CLICK_STRATEGY = ClickStrategy.CtaOnly
    val CTA_CLICK_STRATEGY = ClickStrategy.All
}
