/*
 * Implements the text button on a text view; render sets the text colour and size and restyles the
 * background drawable with a border and fill taken from the render's colours.
 */
package io.voodoo.adn.sdk.internal.core.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import io.voodoo.adn.sdk.internal.core.shared.render.TextButtonRender
import io.voodoo.adn.xenoss.internal.ui.dp

internal class GenericTextButtonImpl(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs), GenericTextButton {

    override val viewId: Int get() = id

    override fun render(render: TextButtonRender) {
        runCatching {
            setTextColor(render.tint)
            textSize = render.textSize.toFloat()

            // Expects a GradientDrawable background; any other type throws, and runCatching then
            // skips the border and fill.
            val bg = background as GradientDrawable
            // mutate gives this view its own drawable state, so restyling does not spill onto
            // other views sharing the resource.
            bg.mutate()

            val borderWidth = 1.dp
            bg.setStroke(borderWidth, render.tint)
            bg.setColor(render.backgroundTint)
        }
    }

    override fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }

    override fun setVisible(visible: Boolean) {
        visibility = if(visible) View.VISIBLE else View.GONE
    }
}
