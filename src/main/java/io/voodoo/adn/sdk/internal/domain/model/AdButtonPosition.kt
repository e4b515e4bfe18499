/*
 * Maps integer keys 0 to 3 to ad button corners, with left as start and right as end.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.render.ViewAlignment

internal enum class AdButtonPosition(val key: Int, val value: ViewAlignment) {
    TOP_LEFT(0, ViewAlignment.TOP_START),
    TOP_RIGHT(1, ViewAlignment.TOP_END),
    BOTTOM_LEFT(2,ViewAlignment.BOTTOM_START),
    BOTTOM_RIGHT(3, ViewAlignment.BOTTOM_END)
}
