/*
 * A play/pause text button built on a private MediaButton, which draws a label, an optional round
 * dark background, and a dimmed label when disabled.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Toggles playback: hands on whether to play. */
@Composable
internal fun PlayButton(enabled: Boolean, playing: Boolean, onToggle: (Boolean) -> Unit, size: Dp, tint: Color, showBackground: Boolean) =
    MediaButton(if (playing) "Pause" else "Play", enabled, { onToggle(!playing) }, size, tint, showBackground)

/**
 * When showBackground is set, the background is a black circle at 40% alpha; when disabled, the
 * label drops to 40% alpha.
 */
@Composable
private fun MediaButton(label: String, enabled: Boolean, onClick: () -> Unit, size: Dp, tint: Color, showBackground: Boolean) {
    // Only the height is fixed, so the width follows the label.
    val modifier = Modifier.height(size)
    TextButton(onClick = onClick, enabled = enabled, modifier = if (showBackground) modifier.background(Color.Black.copy(alpha = .4f), CircleShape) else modifier) {
        Text(label, color = if (enabled) tint else tint.copy(alpha = .4f))
    }
}
