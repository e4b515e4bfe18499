/*
 * Contract for a text button styled from a render, with click and visibility control.
 */
package io.voodoo.adn.sdk.internal.core.ui

import io.voodoo.adn.sdk.internal.core.shared.render.TextButtonRender

internal interface GenericTextButton {
    fun render(render: TextButtonRender)

    /* View */
    fun setOnClick(onClick: () -> Unit)
    fun setVisible(visible: Boolean)

    val viewId: Int
}
