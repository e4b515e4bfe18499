/*
 * Settings for a text button: size, text size, text and background tints, placement and margins.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

open class TextButtonRender(
    val size : ViewSize,
    val textSize : Int,
    val tint : Int,
    val backgroundTint: Int,
    val alignment : ViewAlignment,
    val margins: ViewMargins
)
