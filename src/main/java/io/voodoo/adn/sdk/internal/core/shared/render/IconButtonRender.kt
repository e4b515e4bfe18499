/*
 * Base settings for an icon-only button: size, tint, placement, margins and icons.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

open class IconButtonRender(
    val size: ViewSize,
    val tint: Int,
    val alignment : ViewAlignment,
    val margins : ViewMargins,
    val icons : ViewIcons)
