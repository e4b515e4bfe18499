package io.adn.sdk.internal.ui.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object UIConstants {
    val NATIVE_ICON_BUTTON_SIZE = 32.dp
    val NATIVE_ICON_BUTTON_COLOR = Color.White
}
