/*
 * A countdown button with close-button defaults: invisible countdown, top-end placement, white
 * tint, close icon and a fully clickable area. closeButtonFrom overrides mode, alignment, size,
 * tint and click ratio from config, and the single icon becomes the primary ViewIcons entry.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

import android.graphics.Color
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_BUTTON_SIZE

class DefaultCloseButton(
    mode: CountdownRenderMode = CountdownRenderMode.INVISIBLE_ICON,
    size: ViewSize = DEFAULT_COUNTDOWN_BUTTON_SIZE,
    textSize : Int = 16,
    tint: Int = Color.WHITE,
    progressTint : Int = 0xFF848484.toInt(),
    alignment : ViewAlignment = ViewAlignment.TOP_END,
    margins : ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon : Int = R.drawable.adn__ic_close,
    clickSizeRatio : ViewClickRatio = ViewClickRatio(1f)
) : CountdownButtonRender(mode, size, textSize, tint, progressTint, alignment, margins, ViewIcons(icon), clickSizeRatio)
