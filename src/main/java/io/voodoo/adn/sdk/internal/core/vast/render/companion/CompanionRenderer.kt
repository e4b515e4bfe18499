/*
 * Contract for the view side of a companion. The controller passes its options and itself as
 * interactor through init on construction, before any load or show, and the renderer reports
 * display, clicks and errors back through it.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.companion

import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware
import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.xenoss.internal.vast.render.Companion as VastCompanionModel

internal interface CompanionRenderer : Destroyable, LifecycleAware {
    suspend fun load(companion: VastCompanionModel)
    fun forceClickSizeRatioAfterClick()
    fun show()
    fun init(options: VastOptions, companionInteractor: CompanionInteractor)
}
