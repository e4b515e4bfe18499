/*
 * Supplies a close-button preset of countdown settings: invisible-icon mode, white tint, grey
 * progress tint, top-end alignment, the close drawable as its only icon and a click ratio of 1.0.
 * Any argument can be overridden by name.
 */
package io.voodoo.adn.sdk.internal.core.ui

import android.graphics.Color
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_BUTTON_SIZE
import io.voodoo.adn.sdk.internal.core.shared.render.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.render.ViewClickRatio
import io.voodoo.adn.sdk.internal.core.shared.render.ViewIcons
import io.voodoo.adn.sdk.internal.core.shared.render.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize

internal class DefaultCloseButton(
    mode: CountdownRenderMode = CountdownRenderMode.INVISIBLE_ICON,
    size: ViewSize = DEFAULT_COUNTDOWN_BUTTON_SIZE,
    textSize: Int = 16,
    tint: Int = Color.WHITE,
    progressTint: Int = 0xFF848484.toInt(),
    alignment: ViewAlignment = ViewAlignment.TOP_END,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon: Int = R.drawable.adn__ic_close,
    clickSizeRatio: ViewClickRatio = ViewClickRatio(1.0F),
) : CountdownButtonRender(mode, size, textSize, tint, progressTint, alignment, margins, ViewIcons(icon), clickSizeRatio)
