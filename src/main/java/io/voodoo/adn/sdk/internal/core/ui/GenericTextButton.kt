package io.voodoo.adn.sdk.internal.core.ui

/**
 * Text button whose text, border and fill colors come from TextButtonRender.
 */
internal interface GenericTextButton {
    fun render(render: TextButtonRender)

    /* View */
    fun setOnClick(onClick: () -> Unit)
    fun setVisible(visible: Boolean)

    val viewId: Int
}
