package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.xenoss.internal.ui.ViewSize
import io.voodoo.adn.xenoss.internal.ui.getDp

/**
 * Both sizes are square. Their dp values are computed once, when the enum is first used.
 */
internal enum class AdButtonSize(val key: Int, val value: ViewSize) {
    SMALL(0, ViewSize(
        width = 20.getDp(),
        height = 20.getDp())),
    MEDIUM(1, ViewSize(
        width = 24.getDp(),
        height = 24.getDp()))
}
