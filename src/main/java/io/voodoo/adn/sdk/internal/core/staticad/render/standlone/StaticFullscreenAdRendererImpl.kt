/*
 * Hosts a static fullscreen ad on top of a ConstraintLayout, with a content frame for the ad view,
 * a countdown close button and a privacy button, both wired to an interactor. init stores the
 * interactor, places the ad view in the frame, applies the configured background colour and
 * positions and renders both buttons. show starts the close countdown and makes the renderer
 * visible, and destroy cancels its scope, hides it and empties the frame. init must come before
 * show, because clicks reach the interactor only once init has set it.
 */
package io.voodoo.adn.sdk.internal.core.staticad.render.standlone

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.alignChild
import io.voodoo.adn.sdk.internal.core.shared.ui.detachFromParent
import io.voodoo.adn.sdk.internal.core.shared.ui.secondToMillis
import io.voodoo.adn.sdk.internal.core.staticad.render.model.StaticAdConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

internal class StaticFullscreenAdRendererImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), StaticFullscreenAdRenderer {
    private val scope = CoroutineScope(Dispatchers.Main)

    private var interactor: StaticFullscreenAdInteractor? = null

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the layout is
     * inflated before the findViewById calls below run.
     */
    init {
        inflate(context, R.layout.adn__view_staticad_fullscreen_renderer, this)
    }

    // Only the interface is kept; the concrete type is needed just to find the view.
    private val dismissButton: CountdownButton = findViewById<CountdownButtonImpl>(R.id.adn__staticAdFullscreenCloseButton).run {
        // Clicks before init reach a null interactor and are ignored.
        setOnClick {
            onClose()
        }
        this
    }

    private val container = findViewById<FrameLayout>(R.id.adn__staticAdFullscreenContentLayout)

    private val infoButton: GenericIconButton = findViewById<GenericIconButtonImpl>(R.id.adn__staticAdFullscreenPrivacyButton).run {
        setOnClick {
            interactor?.onPrivacyClick()
        }
        this
    }

    /**
     * The view is detached from any previous parent first, because addView throws if the child
     * already has a parent. Clearing the container keeps at most one ad view in it, sized to fill
     * the frame.
     */
    private fun attachContentView(view: View) {
        view.apply {
            // A fresh id keeps the reused view from clashing with ids in this layout.
            id = ViewCompat.generateViewId()
            detachFromParent()
            container.removeAllViews()
            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // The ad view stays INVISIBLE after this call, and show changes only this renderer's
            // own visibility.
            visibility = View.INVISIBLE
        }
    }

    private fun detachContentView() {
        container.removeAllViews()
    }

    private fun onClose() {
        interactor?.onDismiss()
    }

    /**
     * The countdown gets the configured close delay in milliseconds along with the render mode,
     * but it starts only when show is called.
     */
    private fun renderDismissButton(adConfig: StaticAdConfig) {
        val render = adConfig.render.closeButton

        dismissButton.setCountdown(adConfig.closeDelaySeconds.secondToMillis(), render.mode)
        dismissButton.setVisible(true)
        // The tag lets this button be found by a tag lookup.
        dismissButton.tag = "AdClose"
        alignChild(this, dismissButton, render)
        dismissButton.render(render)
    }

    private fun renderInfoButton(adConfig: StaticAdConfig) {
        val render = adConfig.render.privacyButton

        infoButton.setVisible(true)
        alignChild(this, infoButton, render)
        infoButton.render(render)
    }

    /**
     * Cancelling the scope ends any coroutines launched in it, and the ad view is removed from the
     * frame.
     */
    override fun destroy() {
        scope.cancel()
        visibility = View.GONE
        detachContentView()
    }

    override fun forceClickSizeRatioAfterClick() {
        dismissButton.setClickSizeRatioAfterClick()
    }

    override fun init(
        adView: View,
        adConfig: StaticAdConfig,
        adInteractor: StaticFullscreenAdInteractor
    ) {
        this.interactor = adInteractor

        attachContentView(adView)
        // Styling is applied after the content is attached, and the buttons are laid out last so
        // alignChild positions them against this layout.
        setBackgroundColor(adConfig.render.backgroundColor)
        renderInfoButton(adConfig)
        renderDismissButton(adConfig)
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        dismissButton.registerLifeCycle(lifecycle)
    }

    override fun show() {
        dismissButton.startCountdown()
        visibility = VISIBLE
    }
}
