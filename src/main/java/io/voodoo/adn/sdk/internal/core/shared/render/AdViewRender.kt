package io.voodoo.adn.sdk.internal.core.shared.render

import android.graphics.Color
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType

/**
 * Every field falls back on its own, so a null config gives a simple cross at top-right, medium
 * size, a fully clickable area, and a white tint.
 */
fun closeButtonFrom(config: CloseButtonConfig?): DefaultCloseButton = DefaultCloseButton(
    mode = config?.type?.value ?: CloseButtonType.SIMPLE_CROSS.value,
    alignment = config?.position?.value ?: AdButtonPosition.TOP_RIGHT.value,
    size = config?.size?.value ?: AdButtonSize.MEDIUM.value,
    tint = config?.color ?: Color.WHITE,
    clickSizeRatio = config?.clickableRatio?.value ?: AdButtonClickRatio.PERCENT_100.value,
)

/**
 * Missing fields default to medium size, white tint and the top-left corner.
 */
fun infoButtonFrom(config: AdButtonConfig?): DefaultPrivacyButton = DefaultPrivacyButton(
    size = config?.size?.value ?: AdButtonSize.MEDIUM.value,
    tint = config?.color ?: Color.WHITE,
    alignment = config?.position?.value ?: AdButtonPosition.TOP_LEFT.value
)
