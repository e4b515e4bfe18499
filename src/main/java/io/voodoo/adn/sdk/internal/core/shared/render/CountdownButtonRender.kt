/*
 * Holds the settings for a button that can show a countdown: render mode, size, text size, tints,
 * placement, margins, icons and clickable ratio, which DefaultCloseButton extends.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

open class CountdownButtonRender(
    val mode: CountdownRenderMode,
    val size: ViewSize,
    val textSize : Int,
    val tint: Int,
    val progressTint : Int,
    val alignment : ViewAlignment,
    val margins : ViewMargins,
    val icons: ViewIcons,
    val clickSizeRatio : ViewClickRatio)
