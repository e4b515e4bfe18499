/*
 * Shows a VAST companion as a ConstraintLayout with a countdown close button, a privacy button and
 * a container that holds one image or web content view built from the companion's resource.
 * Callers are expected to call init, then load, then show, and finally destroy. Clicks, errors and
 * close requests from the buttons and content are sent to the interactor stored by init. An error
 * also stops the close countdown. A click-through switches the close button to its after-click
 * click-size ratio.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.companion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.lifecycle.Lifecycle

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.mraid.render.endcard.MraidEndCardImpl
import io.voodoo.adn.xenoss.internal.ui.AdImageView
import io.voodoo.adn.sdk.internal.core.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.ui.GenericIconButtonImpl
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.ui.detachFromParent
import io.voodoo.adn.sdk.internal.core.ui.secondToMillis
import io.voodoo.adn.sdk.internal.core.vast.model.VastResource
import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.xenoss.internal.vast.render.Companion as VastCompanionModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

internal class CompanionRendererImpl : ConstraintLayout, CompanionRenderer  {

    private val dismissButton: CountdownButton
    private val infoButton: GenericIconButton
    private val resourceContainer: FrameLayout
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Null until init; every use goes through ?., so events that arrive before init are silently
     * dropped.
     */
    private var interactor: CompanionInteractor? = null

    /**
     * Set by load and cleared by destroy; while null, show and destroy skip the content steps.
     */
    private var contentView: CompanionContentView? = null

    // region Lifecycle --------------------------------------------------------------------------

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Inflates the layout into this view itself, so the findViewById lookups below depend on
        // running after it.
        inflate(context, R.layout.adn__view_companion_renderer, this)
        // A close from the web content (closeListener) also ends up in onClose, so both paths
        // report onDismiss the same way.
        dismissButton = findViewById<CountdownButtonImpl>(R.id.adn__companionCloseButton).apply {
            setOnClick {
                onClose()
            }
        }
        resourceContainer = findViewById(R.id.adn__companionContentLayout)
        infoButton = findViewById<GenericIconButtonImpl>(R.id.adn__companionPrivacyButton).apply {
            setOnClick {
                interactor?.onPrivacyClick()
            }
        }
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        dismissButton.registerLifeCycle(lifecycle)
    }

    // endregion

    // region Content management -----------------------------------------------------------------

    private fun attachContentView() {
        // The view gets a fresh id and is removed from any earlier parent, because addView rejects
        // a child that already has one. Clearing the container first keeps it at one child. The
        // view ends up INVISIBLE, which still lays it out, unlike GONE.
        contentView?.view?.let { view ->
            view.id = ViewCompat.generateViewId()
            view.detachFromParent()
            resourceContainer.removeAllViews()
            resourceContainer.addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            )
            view.isInvisible = true
        }
    }

    private fun detachContentView() {
        resourceContainer.removeAllViews()
    }

    /**
     * Only a static image resource gets the image view; every other resource, including a static
     * non-image one, goes to the MRAID web view with the same content string.
     */
    private fun createContentView(resource: VastResource): CompanionContentView =
        resource.content().let { resourceContent ->
            if (resource is VastResource.Static && resource.isImageResource()) {
                createImageView(resourceContent)
            } else {
                createWebView(resourceContent)
            }
        }

    private fun createWebView(content: String) = CompanionContentView.Web(
        MraidEndCardImpl(context).apply {
            setTag("AdCompanionPlayable")
            clickListener = { onClickThrough() }
            errorListener = { onError(it) }
            closeListener = { onClose() }
        },
        content
    )

    private fun createImageView(url: String) = CompanionContentView.Image(
        AdImageView(context).apply {
            tag = "AdCompanionImage"
            setOnClickListener { onClickThrough() }
            setOnErrorListener { onError(it) }
        },
        url
    )

    // endregion

    // region Interaction handling ---------------------------------------------------------------

    private fun onClickThrough() {
        interactor?.onClickThrough()
        dismissButton.setClickSizeRatioAfterClick()
    }

    private fun onClose() {
        interactor?.onDismiss()
    }

    /**
     * Defaults to null so callers without a message can still report the error.
     */
    private fun onError(error: String? = null) {
        interactor?.onError(error)
        // Stop the close button countdown
        dismissButton.cancelCountDown()
    }

    override fun forceClickSizeRatioAfterClick() {
        dismissButton.setClickSizeRatioAfterClick()
    }

    // endregion

    // region Companion renderer interface -------------------------------------------------------

    override fun init(options: VastOptions, companionInteractor: CompanionInteractor) {
        interactor = companionInteractor
        setBackgroundColor(options.render.backgroundColor)
        renderInfoButton(options)
        renderDismissButton(options)
    }

    /**
     * If any step throws, contentView may be null or attached but not loaded; show still starts
     * the countdown and reports onDisplayed either way.
     */
    override suspend fun load(companion: VastCompanionModel) {
        // Failures while creating or loading the content are swallowed
        runCatching {
            contentView = createContentView(companion.resource)

            attachContentView()

            contentView?.load()
        }
    }

    /**
     * The countdown starts and onDisplayed is reported before the content is shown and this layout
     * becomes visible.
     */
    override fun show() {
        dismissButton.startCountdown()
        interactor?.onDisplayed()

        contentView?.show()

        visibility = View.VISIBLE
    }

    /**
     * Content is removed from the container before it is destroyed; nulling it afterwards means a
     * second destroy finds no content to destroy again.
     */
    override fun destroy() {
        scope.cancel()

        visibility = View.GONE

        detachContentView()

        contentView?.destroy()
        contentView = null
    }

    // endregion

    private fun renderDismissButton(options: VastOptions) {
        val closeButton = options.render.closeButton
        // The delay comes from options.closeDelaySeconds through secondToMillis; the mode comes
        // from the close button options.
        dismissButton.setCountdown(options.closeDelaySeconds.secondToMillis(), closeButton.mode)
        dismissButton.setVisible(true)
        dismissButton.setTag("AdClose")
        alignChild(dismissButton, closeButton)
        dismissButton.render(closeButton)
    }

    private fun renderInfoButton(options: VastOptions) {
        val privacyButton = options.render.privacyButton
        // Both buttons are made visible on every init, whatever their prior state.
        infoButton.setVisible(true)
        alignChild(infoButton, privacyButton)
        infoButton.render(privacyButton)
    }
}
