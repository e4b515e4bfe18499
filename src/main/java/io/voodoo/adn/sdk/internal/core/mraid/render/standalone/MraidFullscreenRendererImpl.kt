/*
 * Shows an MRAID ad view full screen inside an inflated layout, with a countdown close button and
 * a privacy button on top. init stores the interactor, puts the ad view into the content frame,
 * sets the background colour, and places and styles both buttons from the ad config. show starts
 * the close countdown and makes the renderer visible. destroy cancels the coroutine scope, hides
 * the renderer and empties the frame. Clicks on either button go to the interactor.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.standalone

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.mraid.render.model.MraidAdConfig
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.alignChild
import io.voodoo.adn.sdk.internal.core.shared.ui.detachFromParent
import io.voodoo.adn.sdk.internal.core.shared.ui.secondToMillis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

class MraidFullscreenRendererImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), MraidFullscreenRenderer {
    private val dismissButton: CountdownButton
    private val infoButton: GenericIconButton
    private val container: FrameLayout
    private var interactor: MraidFullscreenInteractor? = null
    /**
     * Runs on the main thread and is cancelled only in destroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        inflate(getContext(), R.layout.adn__view_mraid_fullscreen_renderer, this)
        // Close clicks go through onClose, so they reach the interactor only after init has set
        // it.
        dismissButton = findViewById<CountdownButtonImpl>(R.id.adn__mraidFullscreenCloseButton)
            .apply { onClick = { onClose() } }
        container = findViewById(R.id.adn__mraidFullscreenContentLayout)
        infoButton = findViewById<GenericIconButtonImpl>(R.id.adn__mraidFullscreenPrivacyButton)
            .apply { onClick = { interactor?.onPrivacyClick() } }
    }

    private fun attachContentView(view: View) {
        // A freshly generated id keeps the ad view from clashing with the ids already used in this
        // layout.
        view.id = ViewCompat.generateViewId()
        // A view can have only one parent, and addView throws if the view is still attached
        // elsewhere, so it is removed from its old parent first.
        view.detachFromParent()
        // The frame holds at most one ad view, so calling init again replaces the previous
        // content.
        container.removeAllViews()
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.visibility = View.INVISIBLE
    }

    private fun detachContentView() {
        container.removeAllViews()
    }

    private fun onClose() {
        interactor?.onDismiss()
    }

    private fun renderDismissButton(adConfig: MraidAdConfig) {
        val dismissButtonRender = adConfig.render.closeButton
        // The delay from the config is converted from seconds before it is passed to the button,
        // together with the button's mode.
        dismissButton.setCountdown(adConfig.closeDelaySeconds.secondToMillis(), dismissButtonRender.mode)
        dismissButton.setVisible(true)
        dismissButton.tag = "AdClose"
        // Position comes from the button's render settings and is applied through the
        // ConstraintLayout that holds it.
        alignChild(dismissButton, dismissButtonRender)
        dismissButton.render(dismissButtonRender)
    }

    private fun renderInfoButton(adConfig: MraidAdConfig) {
        val infoButtonRender = adConfig.render.privacyButton
        infoButton.setVisible(true)
        alignChild(infoButton, infoButtonRender)
        infoButton.render(infoButtonRender)
    }

    override fun destroy() {
        scope.cancel()
        visibility = View.GONE
        detachContentView()
    }

    /**
     * Forwards to the close button.
     */
    override fun forceClickSizeRatioAfterClick() {
        dismissButton.setClickSizeRatioAfterClick()
    }

    override fun init(
        adView: View,
        adConfig: MraidAdConfig,
        adInteractor: MraidFullscreenInteractor
    ) {
        interactor = adInteractor

        attachContentView(adView)

        setBackgroundColor(adConfig.render.backgroundColor)

        renderInfoButton(adConfig)

        renderDismissButton(adConfig)
    }

    /**
     * Only the close button observes the lifecycle.
     */
    override fun registerLifeCycle(lifecycle: Lifecycle) {
        dismissButton.registerLifeCycle(lifecycle)
    }

    /**
     * Call this after init, so the countdown already has its delay and mode.
     */
    override fun show() {
        dismissButton.startCountdown()
        visibility = View.VISIBLE
    }
}
