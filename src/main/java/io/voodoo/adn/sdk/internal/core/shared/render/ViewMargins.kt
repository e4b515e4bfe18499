/*
 * Margins for each side, given in start, top, end, bottom order.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

data class ViewMargins(
    val start: Int,
    val top: Int,
    val end: Int,
    val bottom: Int)
