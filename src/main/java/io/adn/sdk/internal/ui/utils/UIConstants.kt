/*
 * Shares button sizes and colours, and maps layout settings to Compose alignment, size and colour.
 */
package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/** Sizes and colours the ad screens' buttons share. */
internal object UIConstants {
    val ICON_BUTTON_PADDING = 12.dp
    val ICON_BUTTON_COLOR_DISABLED = Color(0x99FFFFFF)
    val COUNTDOWN_PROGRESS_COLOR = Color(0xFFFFFFFF)
    val COUNTDOWN_STROKE_SIZE = 3.dp
    val TEXT_BUTTON_TEXT_SIZE = 12.sp
    val BUTTON_BACKGROUND_COLOR = Color(0x66000000)
    val NATIVE_ICON_BUTTON_SIZE = 32.dp
    val NATIVE_ICON_BUTTON_COLOR = Color.White
}

/**
 * Left maps to Start and right to End, so in a right-to-left layout TopLeft sits on the right.
 */
internal fun LayoutPosition.toAlignment(): Alignment = when (this) {
    LayoutPosition.TopLeft -> Alignment.TopStart
    LayoutPosition.TopRight -> Alignment.TopEnd
    LayoutPosition.BottomLeft -> Alignment.BottomStart
    LayoutPosition.BottomRight -> Alignment.BottomEnd
}

/** A relative size in dp, square. */
internal fun Int.toDpSize(): DpSize = DpSize(this.dp, this.dp)

/** An ARGB colour int. */
internal fun Int.toColor(): Color = Color(this)

/**
 * Draws a circle-shaped fill in the shared button colour behind the content.
 */
internal fun Modifier.defaultButtonBackground(): Modifier = background(UIConstants.BUTTON_BACKGROUND_COLOR, CircleShape)
