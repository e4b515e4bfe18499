/*
 * Implements the icon button on an image button with a fixed background drawable. render stores
 * the icon pair, shows the primary icon and tints it; the show methods then swap images from the
 * stored pair.
 */
package io.voodoo.adn.sdk.internal.core.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.render.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.ViewIcons

internal class GenericIconButtonImpl(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs), GenericIconButton {
    /**
     * Stays null until render succeeds, so the show methods do nothing before then.
     */
    private var icons: ViewIcons? = null
    init {
        setBackgroundResource(R.drawable.adn__icon_button_bgd)
    }

    override val viewId: Int get() = id

    override fun render(render: IconButtonRender) {
        // Failures are swallowed, and whatever steps already ran stay applied.
        runCatching {
            this.icons = render.icons
            showPrimaryIcon()
            imageTintList = ColorStateList.valueOf(render.tint)
        }
    }

    override fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showPrimaryIcon() {
        icons?.primary?.let { setImageResource(it) }
    }

    override fun showSecondaryIcon() {
        icons?.secondary?.let { setImageResource(it) }
    }
}
