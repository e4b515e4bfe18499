/*
 * Compose building blocks for ad controls: a modifier that paints a tinted drawable, icon and text
 * buttons, a close button run by a lifecycle-aware countdown, a mute toggle and a video progress
 * bar. Icons are painted with drawIcon rather than an image composable, so their size comes from
 * the modifiers before it. Where a config is given, position, size and colour come from the bid.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.defaultButtonBackground
import io.adn.sdk.internal.ui.utils.toAlignment
import io.adn.sdk.internal.ui.utils.toColor
import io.voodoo.adn.xenoss.internal.utils.LifecycleCountdown

/** Draws a drawable resource, tinted, over the whole box. */
@Composable
internal fun Modifier.drawIcon(icon: Int, color: Color): Modifier {
    val context = LocalContext.current
    // Keyed on the icon, so a new resource id loads a new drawable. mutate gives this drawable its
    // own state, so the tint set below does not change other drawables loaded from the same
    // resource.
    val drawable = remember(icon) { ContextCompat.getDrawable(context, icon)?.mutate() }
    // The bounds are set again on every draw, so the icon follows size changes: a 48 by 48 px box
    // draws it from 0,0 to 48,48.
    return drawBehind {
        // A null drawable draws nothing.
        drawable?.run {
            setBounds(0, 0, size.width.toInt(), size.height.toInt())
            setTint(color.toArgb())
            draw(drawContext.canvas.nativeCanvas)
        }
    }
}

/**
 * An icon button whose inner [clickableRatio] of its size calls [onClick]; a tap on the rest of
 * it calls [onOutsideClick].
 */
@Composable
internal fun GenericIconButton(
    modifier: Modifier = Modifier,
    icon: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
    enabled: Boolean,
    color: Color,
    size: DpSize,
    clickableRatio: Float,
) {
    // Only the skip drawable is announced as Skip; every other icon is read out as Close.
    val description = if (icon == R.drawable.adn_ic_skip) "Skip" else "Close"
    // The outer box covers the full size and catches taps; the inner box's own clickable takes the
    // taps inside it, so a tap runs onClick or onOutsideClick, never both.
    Box(modifier = modifier.size(size).clickable(enabled = enabled, onClick = onOutsideClick), contentAlignment = Alignment.Center) {
        // The inner size is the full size times clickableRatio: 40 by 40 dp at 0.6 gives 24 by 24
        // dp, and the icon is drawn at that smaller size.
        Box(
            Modifier.size(size.width * clickableRatio, size.height * clickableRatio)
                .semantics { contentDescription = description }
                .clickable(enabled = enabled, onClick = onClick)
                .drawIcon(icon, color),
        )
    }
}

@Composable
internal fun GenericTextButton(text: String, onClick: () -> Unit, enabled: Boolean, color: Color, height: Dp) {
    // The label and the content colour both use color, set on the shared button background colour.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.height(height),
        colors = ButtonDefaults.buttonColors(containerColor = UIConstants.BUTTON_BACKGROUND_COLOR, contentColor = color),
    ) { Text(text = text, color = color, fontSize = UIConstants.TEXT_BUTTON_TEXT_SIZE) }
}

/**
 * The close button of a screen that has no countdown of its own: one runs for the config's delay.
 * [onUserClose] hears the user's tap before [onEndCardClose].
 */
internal fun closeButton(
    adnCloseConfig: AdCloseConfig,
    onEndCardClose: () -> Unit,
    onUserClose: () -> Unit,
): @Composable BoxScope.() -> Unit = {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val countdown = remember(adnCloseConfig) {
        // Remembered per config, so recomposition keeps one countdown; the delay is turned into
        // milliseconds and ticks every second (5 gives 5000 ms). The countdown starts as soon as
        // it is created, and taps outside the button do nothing.
        LifecycleCountdown(adnCloseConfig.delayInSeconds * 1000L, 1000L, lifecycle).apply { start() }
    }
    CloseButton(
        countdown = countdown,
        config = adnCloseConfig,
        onClick = {
            onUserClose()
            onEndCardClose()
        },
        onOutsideClick = {},
        closeButtonText = "",
    )
}

/**
 * Toggles the sound: hands on the new muted state. Placed in [scope] and sized and tinted by [config] where
 * given, else by [size] and [tint].
 */
@Composable
internal fun MuteButton(
    scope: BoxScope? = null,
    config: AdMuteConfig? = null,
    enabled: Boolean,
    muted: Boolean,
    size: Dp = config?.relativeSize?.dp ?: UIConstants.NATIVE_ICON_BUTTON_SIZE,
    tint: Color = config?.tintColor?.toColor() ?: UIConstants.NATIVE_ICON_BUTTON_COLOR,
    showBackground: Boolean = true,
    onToggle: (Boolean) -> Unit,
) {
    // The icon shows the current state: volume off while muted.
    val icon = if (muted) R.drawable.adn__ic_volume_off else R.drawable.adn__ic_volume_up
    // Alignment and padding apply only when both scope and config are given; otherwise the
    // caller's layout places the button.
    val placed = if (scope == null || config == null) Modifier else with(scope) { Modifier.align(config.position.toAlignment()).padding(UIConstants.ICON_BUTTON_PADDING) }
    // The button keeps no state: a tap hands on the opposite of muted, and the icon changes only
    // when the caller passes the new value back as muted.
    Box(
        placed.size(size)
            .then(if (showBackground) Modifier.defaultButtonBackground() else Modifier)
            .semantics { contentDescription = if (muted) "Unmute" else "Mute" }
            .clickable(enabled = enabled) { onToggle(!muted) }
            .drawIcon(icon, tint),
    )
}

@Composable
internal fun VideoProgressBar(
    scope: BoxScope,
    config: AdProgressConfig,
    isPlaying: Boolean,
    progress: PlaybackProgress,
) = with(scope) {
    // percentage is used as is, so it must be in 0..1: 0.25 fills a quarter of the width. The
    // track is translucent white while playing and transparent otherwise.
    LinearProgressIndicator(
        progress = { progress.percentage },
        modifier = Modifier.align(config.position.toAlignment()).fillMaxWidth(),
        color = config.color.toColor(),
        trackColor = if (isPlaying) Color(0x33FFFFFF) else Color.Transparent,
    )
}
