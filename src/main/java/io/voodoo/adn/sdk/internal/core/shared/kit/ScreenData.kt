package io.voodoo.adn.sdk.internal.core.shared.kit

/**
 * The display size in pixels and in dp.
 */
class ScreenData(
    val widthPx: Int,
    val heightPx: Int,
    val widthDp: Int,
    val heightDp: Int,
)
