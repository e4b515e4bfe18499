/*
 * Maps integer keys 0 and 1 to close button styles; both use the same countdown render mode.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.render.CountdownRenderMode

internal enum class CloseButtonType(val key: Int, val value: CountdownRenderMode) {
    SIMPLE_CROSS(0, CountdownRenderMode.INVISIBLE_ICON),
    WHITE_CROSS(1, CountdownRenderMode.INVISIBLE_ICON)
}
