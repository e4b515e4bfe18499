/*
 * Draws an ad's close control, which stays hidden or blocked while a countdown runs and becomes
 * clickable once the countdown reaches zero. The BoxScope overload reads the delay, position,
 * size, tint and clickable ratio from the AdCloseConfig, collects the countdown's remaining
 * milliseconds as Compose state, and hands them to the stateless overload. It also ties the
 * countdown's resume, pause and destroy calls to lifecycle events. The stateless overload picks
 * one of four renderers by CloseButtonType, and each renderer recomposes as the time left changes.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.sp

import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.voodoo.adn.xenoss.internal.utils.LifecycleCountdown
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.defaultButtonBackground
import io.adn.sdk.internal.ui.utils.toAlignment
import io.adn.sdk.internal.ui.utils.toColor
import io.adn.sdk.internal.ui.utils.toDpSize

@Composable
internal fun BoxScope.CloseButton(
    countdown: LifecycleCountdown,
    config: AdCloseConfig,
    onClick: () -> Unit,
    icon: Int = R.drawable.adn_ic_close,
    onOutsideClick: () -> Unit,
    closeButtonText: String
) {
    // The delay is in seconds while time left is in milliseconds, so the total is scaled to match:
    // a 5 second delay gives 5000.
    val duration = config.delayInSeconds * 1000L
    // Reading the collected state here makes the whole control recompose on every countdown tick.
    val progressMs = countdown.timeLeft.collectAsState().value
    val type = config.type
    // Placement inside the parent Box comes from the configured position, which is why this
    // overload needs BoxScope.
    val modifier = Modifier
        .align(config.position.toAlignment())
        .padding(UIConstants.ICON_BUTTON_PADDING)
    val size = config.relativeSize.toDpSize()
    val color = config.tintColor.toColor()

    CloseButton(
        type = type,
        durationMillis = duration,
        timeLeftMillis = progressMs,
        onClick = onClick,
        onOutsideClick = onOutsideClick,
        clickableRatio = config.clickableAreaRatio,
        modifier = modifier,
        color = color,
        size = size,
        icon = icon,
        closeButtonText = closeButtonText
    )

    // The countdown resumes and pauses with the lifecycle, so the delay counts down only while the
    // screen is resumed, and the countdown is destroyed along with the screen.
    ObserveLifecycle(
        onResume = { countdown.resume() },
        onPause = { countdown.pause() },
        onDestroy = { countdown.destroy() }
    )
}

@Composable
internal fun CloseButton(
    type: CloseButtonType,
    durationMillis: Long,
    timeLeftMillis: Long,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
    clickableRatio: Float = 1f,
    modifier: Modifier,
    color: Color,
    size: DpSize,
    disabledColor: Color = UIConstants.ICON_BUTTON_COLOR_DISABLED,
    progressColor : Color = UIConstants.COUNTDOWN_PROGRESS_COLOR,
    icon : Int = R.drawable.adn_ic_close,
    closeButtonText: String,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        when (type) {
            CloseButtonType.SimpleCross -> InvisibleCloseButton(timeLeftMillis, icon, color, size, clickableRatio, onClick, onOutsideClick)
            CloseButtonType.CountdownWithClose -> CloseTextButton(timeLeftMillis, color, size, clickableRatio, icon, onClick, onOutsideClick)
            // Progress is the fraction of the delay still remaining, so the ring empties from 1
            // toward 0: 2000 ms left of 5000 gives 0.4. A zero duration yields 0, which enables
            // the button at once and avoids dividing by zero.
            CloseButtonType.ProgressbarWithClose -> ProgressCloseButton(
                progress = if (durationMillis > 0) timeLeftMillis.toFloat()/durationMillis else 0f,
                color = color,
                disabledColor = disabledColor,
                size = size,
                clickableRatio = clickableRatio,
                progressColor = progressColor,
                icon = icon,
                onClick = onClick,
                onOutsideClick = onOutsideClick
            )
            CloseButtonType.GoToStore -> GoToStoreCloseButton(timeLeftMillis, color, size, closeButtonText, onClick)
        }
    }
}

@Composable
private fun CloseTextButton(
    timeLeftMillis: Long,
    color: Color,
    size: DpSize,
    clickableRatio: Float,
    icon: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit
) {
    // Integer division truncates, so 1999 ms shows 1. Anything under 1000 ms gives 0, which
    // already swaps the number for the close icon.
    val seconds = (timeLeftMillis / 1000).toInt()

    if (seconds == 0) {
        GenericIconButton(icon = icon, onClick = onClick, onOutsideClick = onOutsideClick, enabled = true, color = color, size = size, clickableRatio = clickableRatio)
    } else {
        // The number sits in a box with the same size and background as the icon button, so the
        // swap to the icon keeps the same footprint.
        val textModifier = Modifier
            .size(size)
            .defaultButtonBackground()

        Box(modifier = textModifier, contentAlignment = Alignment.Center) {
            Text(
                text = seconds.toString(),
                color = color,
                fontSize = 18.sp,
                textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun GoToStoreCloseButton(
    timeLeftMillis: Long,
    color: Color,
    size: DpSize,
    closeButtonText: String,
    onClick: () -> Unit
) {
    // Nothing is drawn until the countdown reaches exactly zero. Only the height of the configured
    // size is passed to the text button.
    if (timeLeftMillis == 0L) {
        GenericTextButton(closeButtonText, onClick, enabled = true, color = color, height = size.height)
    }
}

@Composable
private fun InvisibleCloseButton(
    timeLeftMillis: Long,
    icon: Int,
    color: Color,
    size: DpSize,
    clickableRatio: Float,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit
) {
    // Nothing at all is drawn during the countdown, so the button simply appears when the time
    // left hits zero.
    if (timeLeftMillis == 0L) {
        GenericIconButton(icon = icon, onClick = onClick, onOutsideClick = onOutsideClick, enabled = true, color = color, size = size, clickableRatio = clickableRatio)
    }
}

@Composable
private fun ProgressCloseButton(
    progress: Float,
    color: Color,
    disabledColor: Color,
    progressColor: Color,
    size: DpSize,
    clickableRatio: Float,
    icon: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit
) {
    // Animating toward each new progress value smooths the jumps in the ring between ticks.
    val animatedValue by animateFloatAsState(
        targetValue = progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec, label = ""
    )

    // Enabling checks the raw progress, not the animated value, so clicks are accepted as soon as
    // the countdown ends, even while the ring is still animating down.
    val enabled = progress == 0f
    val buttonColor = if (enabled) color else disabledColor

    Box(modifier = Modifier, contentAlignment = Alignment.Center) {
        GenericIconButton(Modifier, icon, onClick, onOutsideClick, enabled, color = buttonColor, size = size, clickableRatio = clickableRatio)
        // The ring is enlarged by one stroke width on each axis and centered over the button, so
        // its stroke has room around the button's edge.
        val strokeSize = DpSize(UIConstants.COUNTDOWN_STROKE_SIZE, UIConstants.COUNTDOWN_STROKE_SIZE)
        CircularProgressIndicator(
            progress = { animatedValue },
            modifier = Modifier.size(DpSize(size.width + strokeSize.width, size.height + strokeSize.height)),
            color = progressColor,
            strokeWidth = UIConstants.COUNTDOWN_STROKE_SIZE,
        )
    }
}
