/*
 * Holds the shared default sizes and margins for overlay buttons; as top-level vals they are
 * computed once, in px, from dp.
 */
package io.voodoo.adn.sdk.internal.core.shared.constants

import io.voodoo.adn.sdk.internal.core.shared.render.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize
import io.voodoo.adn.xenoss.internal.ui.dp

// Sizes and margins in px: the medium button size (24 dp) and a margin of 16 dp from the edges.
internal val DEFAULT_BUTTON_SIZE = ViewSize(width = 24.dp, height = 24.dp)
/**
 * The countdown button is larger than the default one, 32 dp square.
 */
internal val DEFAULT_COUNTDOWN_BUTTON_SIZE = ViewSize(width = 32.dp, height = 32.dp)
internal val DEFAULT_BUTTON_MARGINS = ViewMargins(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
/**
 * Same as the default margins except for a 24 dp bottom margin.
 */
internal val DEFAULT_CTA_BUTTON_MARGINS = ViewMargins(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp)
