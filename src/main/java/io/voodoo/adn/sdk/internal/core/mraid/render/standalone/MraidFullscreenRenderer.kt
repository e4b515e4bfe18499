/*
 * Contract for the view layer hosting a fullscreen MRAID ad, which receives the ad view, config
 * and interactor in init before show and follows lifecycle and destroy calls.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.standalone

import android.view.View
import io.voodoo.adn.sdk.internal.core.mraid.render.model.MraidAdConfig
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware

internal interface MraidFullscreenRenderer : Destroyable, LifecycleAware {

    fun init(adView: View, adConfig: MraidAdConfig, adInteractor: MraidFullscreenInteractor)

    fun show()

    fun forceClickSizeRatioAfterClick()
}
