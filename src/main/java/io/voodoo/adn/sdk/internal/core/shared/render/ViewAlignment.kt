/*
 * The four corner placements a button can take, with sides named start or end.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

enum class ViewAlignment {
    TOP_START, TOP_END, BOTTOM_START, BOTTOM_END
}
