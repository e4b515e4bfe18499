package io.voodoo.adn.sdk.internal.core.staticad.render.standlone

import android.view.View
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware
import io.voodoo.adn.sdk.internal.core.staticad.render.model.StaticAdConfig

/**
 * The controller calls init when the renderer is attached, then show, and destroy when it is torn
 * down.
 */
internal interface StaticFullscreenAdRenderer : Destroyable, LifecycleAware {

    /**
     * Initialize the renderer with the ad view, config and interactor.
     *
     * @param adView the parentView to use as a container
     * @param adInteractor the interactor to use to dismiss the ad or open the privacy link
     */
    fun init(
        adView: View,
        adConfig: StaticAdConfig,
        adInteractor: StaticFullscreenAdInteractor
    )

    /**
     * Show the ad.
     */
    fun show()

    /**
     * Called by the controller on every click-through event, whether or not the ad has a
     * click-through URL.
     */
    fun forceClickSizeRatioAfterClick()
}
