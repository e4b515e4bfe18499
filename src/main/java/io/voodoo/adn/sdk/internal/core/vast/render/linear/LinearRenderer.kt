package io.voodoo.adn.sdk.internal.core.vast.render.linear

import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware
import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.xenoss.internal.vast.render.Linear as VastLinearModel

/**
 * Drives playback and reports back only through the interactor given to init. LinearControllerImpl
 * calls init from its constructor, before show.
 */
internal interface LinearRenderer : Destroyable, LifecycleAware {
    /**
     * This method is called once.
     * It should be used to initialize the renderer.
     */
    fun init(
        options: VastOptions,
        linearInteractor: LinearInteractor,
    )

    /**
     * Show the linear creative.
     * Addon UI elements are handled by the renderer.
     */
    suspend fun show(linear: VastLinearModel)
}
