/*
 * An icon button with privacy-button defaults: default button size, white tint, top-start
 * placement and the info icon as the primary ViewIcons entry. infoButtonFrom overrides size, tint
 * and alignment from config and keeps the default margins.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

import android.graphics.Color
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_SIZE

class DefaultPrivacyButton(
    size: ViewSize = DEFAULT_BUTTON_SIZE,
    tint: Int = Color.WHITE,
    alignment : ViewAlignment = ViewAlignment.TOP_START,
    margins : ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon : Int = R.drawable.adn__ic_info
) : IconButtonRender(size, tint, alignment, margins, ViewIcons(icon))
