/*
 * Width and height of a button view, as integers.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

data class ViewSize(
    val width : Int,
    val height : Int)
