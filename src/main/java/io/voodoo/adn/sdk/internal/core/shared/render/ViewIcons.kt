/*
 * Icon resource ids; secondary stays -1 unless a second icon is given.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

data class ViewIcons(
    val primary : Int,
    val secondary : Int = -1
)
