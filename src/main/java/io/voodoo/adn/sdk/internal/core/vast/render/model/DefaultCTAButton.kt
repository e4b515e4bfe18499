/*
 * Supplies default styling for a text call-to-action button and passes every constructor argument
 * unchanged to TextButtonRender. VastAdConfig.from overrides size, tint, background tint and
 * alignment from the layout config.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.model

import android.graphics.Color
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_CTA_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.render.TextButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.render.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize

/**
 * VastAdConfig.from never sets textSize or margins, so these defaults always apply on that path.
 */
internal class DefaultCTAButton(
    size: ViewSize = DEFAULT_BUTTON_SIZE,
    textSize: Int = 16,
    tint: Int = Color.WHITE,
    backgroundTint: Int = 0x29000000,
    alignment: ViewAlignment = ViewAlignment.BOTTOM_END,
    margins: ViewMargins = DEFAULT_CTA_BUTTON_MARGINS,
) : TextButtonRender(
    size = size,
    tint = tint,
    backgroundTint = backgroundTint,
    textSize = textSize,
    alignment = alignment,
    margins = margins
)
