/*
 * Draws a creative's overlay controls inside the caller's Box. The close configuration is read
 * from the creative controller's own state, so later changes reach the button, while the privacy
 * settings, icon and text come from the scene state passed in. A countdown built from the close
 * delay drives CloseButton, and privacy, close and outside taps are all passed to the controller.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import io.adn.sdk.R
import io.adn.sdk.internal.ui.common.design.compose.CloseButton
import io.adn.sdk.internal.ui.common.design.compose.drawIcon
import io.adn.sdk.internal.ui.fullscreen.controller.BaseFullScreenAdCreativeController
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.toAlignment
import io.adn.sdk.internal.ui.utils.toColor
import io.adn.sdk.internal.ui.utils.toDpSize
import io.voodoo.adn.xenoss.internal.utils.LifecycleCountdown

/**
 * The controls over a creative: the privacy link and the close (or skip) button, which counts
 * down the creative's close delay. A tap outside the close button's clickable part is a click on
 * the creative.
 */
@Composable
internal fun FullscreenAdSceneControls(
    scope: BoxScope,
    controller: BaseFullScreenAdCreativeController<*>,
    uiState: FullscreenAdSceneUiState,
) = with(scope) {
    // When controls are hidden nothing is drawn and no countdown starts.
    if (!uiState.areControlsVisible) return@with
    // The creative's own state holds the close config an error or a click changes.
    val closeConfig = controller.uiState.collectAsState().value.effectiveCloseConfig
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Rebuilt and restarted only when the delay changes; a delay of 5 counts 5000 ms in 1000 ms
    // steps.
    val countdown = remember(closeConfig.delayInSeconds) {
        LifecycleCountdown(closeConfig.delayInSeconds * 1000L, 1000L, lifecycle).apply { start() }
    }
    val privacyConfig = uiState.config.privacyConfig
    // Padding comes before size and clickable in the chain, so the margin around the icon is not
    // part of the tap target.
    if (privacyConfig.enabled) {
        Box(
            Modifier.align(privacyConfig.position.toAlignment())
                .padding(UIConstants.ICON_BUTTON_PADDING)
                .size(privacyConfig.relativeSize.toDpSize())
                .semantics { contentDescription = "Privacy" }
                .clickable { controller.onPrivacyPolicyClicked() }
                .drawIcon(R.drawable.adn__ic_info, privacyConfig.tintColor.toColor()),
        )
    }
    // The icon and text come from the scene state, while the config comes from the creative
    // controller.
    CloseButton(
        countdown = countdown,
        config = closeConfig,
        onClick = { controller.onClose() },
        icon = uiState.effectiveCloseIcon,
        onOutsideClick = { controller.onClicked() },
        closeButtonText = uiState.closeButtonText,
    )
}
