package io.voodoo.adn.sdk.internal.core.vast.render.model

import android.graphics.Color
import androidx.annotation.DrawableRes
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_SIZE
import io.voodoo.adn.sdk.internal.core.shared.render.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.render.ViewIcons
import io.voodoo.adn.sdk.internal.core.shared.render.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize

/**
 * The slots cross over: unmuteIcon is passed as ViewIcons.primary and muteIcon as secondary. Swapping the
 * two parameters, or reordering them to match slot names, changes which drawable appears.
 */
internal class DefaultMuteButton(
    size: ViewSize = DEFAULT_BUTTON_SIZE,
    tint: Int = Color.WHITE,
    alignment: ViewAlignment = ViewAlignment.BOTTOM_START,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    @DrawableRes muteIcon: Int = R.drawable.adn__ic_volume_off,
    @DrawableRes unmuteIcon: Int = R.drawable.adn__ic_volume_up
) : IconButtonRender(
    size = size, tint = tint, alignment = alignment, margins = margins,
    icons = ViewIcons(primary = unmuteIcon, secondary = muteIcon)
)
