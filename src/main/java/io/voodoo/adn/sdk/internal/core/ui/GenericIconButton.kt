/*
 * Contract for an icon button that is styled from a render and can switch between a primary and a
 * secondary icon.
 */
package io.voodoo.adn.sdk.internal.core.ui

import io.voodoo.adn.sdk.internal.core.shared.render.IconButtonRender

internal interface GenericIconButton {
    fun render(render: IconButtonRender)
    fun showPrimaryIcon()
    fun showSecondaryIcon()

    /* View */
    fun setOnClick(onClick: () -> Unit)
    fun setVisible(visible: Boolean)

    val viewId: Int
}
