/*
 * Maps integer keys 0 and 1 to square ad button sizes of 20 dp and 24 dp.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.render.ViewSize
import io.voodoo.adn.xenoss.internal.ui.dp

internal enum class AdButtonSize(val key: Int, val value: ViewSize) {
    SMALL(0, ViewSize(
        width = 20.dp,
        height = 20.dp)),
    MEDIUM(1, ViewSize(
        width = 24.dp,
        height = 24.dp))
}
