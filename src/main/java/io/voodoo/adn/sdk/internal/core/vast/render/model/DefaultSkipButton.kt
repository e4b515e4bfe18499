package io.voodoo.adn.sdk.internal.core.vast.render.model

import android.graphics.Color
import androidx.annotation.DrawableRes
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_BUTTON_SIZE
import io.voodoo.adn.sdk.internal.core.shared.render.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.CountdownRenderMode
import io.voodoo.adn.sdk.internal.core.shared.render.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.render.ViewClickRatio
import io.voodoo.adn.sdk.internal.core.shared.render.ViewIcons
import io.voodoo.adn.sdk.internal.core.shared.render.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize

/**
 * Only the primary icon is set, so ViewIcons.secondary keeps its own default. progressTint
 * 0xFF848484 is opaque gray, and toInt() turns the Long literal into an ARGB Int.
 * VastAdConfig.from passes mode, size and click ratio explicitly, overriding these defaults.
 */
internal class DefaultSkipButton(
    mode: CountdownRenderMode = CountdownRenderMode.PROGRESS_ICON,
    size: ViewSize = DEFAULT_COUNTDOWN_BUTTON_SIZE,
    textSize: Int = 16,
    tint: Int = Color.WHITE,
    progressTint: Int = 0xFF848484.toInt(),
    alignment: ViewAlignment = ViewAlignment.TOP_END,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    @DrawableRes icon: Int = R.drawable.adn__ic_close,
    clickSizeRatio: ViewClickRatio = ViewClickRatio(.75f, 1f)

) : CountdownButtonRender(
    mode = mode,
    size = size,
    progressTint = progressTint,
    textSize = textSize,
    tint = tint,
    alignment = alignment,
    icons = ViewIcons(primary = icon),
    margins = margins,
    clickSizeRatio = clickSizeRatio
)
