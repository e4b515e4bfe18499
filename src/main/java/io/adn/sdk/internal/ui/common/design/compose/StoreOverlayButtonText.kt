package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import io.adn.sdk.internal.ui.utils.UIConstants

/**
 * Content of the store overlay's call-to-action button: the CTA label drawn in the given color
 * at the button text size.
 */
@Suppress("ktlint:standard:function-naming")
internal fun StoreOverlayButtonText(
    ctaText: String,
    ctaTextColor: Color,
): @Composable RowScope.() -> Unit = {
    Text(
        text = ctaText,
        color = ctaTextColor,
        fontSize = UIConstants.TEXT_BUTTON_TEXT_SIZE,
    )
}
