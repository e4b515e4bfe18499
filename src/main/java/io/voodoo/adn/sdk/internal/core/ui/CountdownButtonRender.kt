/*
 * Holds the immutable settings a countdown button is drawn from: mode, size, text size, tints,
 * placement, icons and click ratio.
 */
package io.voodoo.adn.sdk.internal.core.ui

import io.voodoo.adn.sdk.internal.core.shared.render.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.render.ViewClickRatio
import io.voodoo.adn.sdk.internal.core.shared.render.ViewIcons
import io.voodoo.adn.sdk.internal.core.shared.render.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize

/**
 * It is open so that presets such as the default close button can supply their own defaults.
 */
internal open class CountdownButtonRender internal constructor(
    val mode: CountdownRenderMode,
    val size: ViewSize,
    val textSize: Int,
    val tint: Int,
    val progressTint: Int,
    val alignment: ViewAlignment,
    val margins: ViewMargins,
    val icons: ViewIcons,
    val clickSizeRatio: ViewClickRatio
)
