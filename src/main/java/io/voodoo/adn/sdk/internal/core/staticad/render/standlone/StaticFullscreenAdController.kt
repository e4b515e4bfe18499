/*
 * Contract for a fullscreen static ad: load it, attach a renderer, check canShow, then show.
 * Outcomes arrive through the event flow, and destroy releases it.
 */
package io.voodoo.adn.sdk.internal.core.staticad.render.standlone

import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.staticad.kit.StaticAdControllerEvent
import kotlinx.coroutines.flow.Flow

internal interface StaticFullscreenAdController : Destroyable {

    fun adOrientation(): Int?

    fun attachRender(adRender: StaticFullscreenAdRenderer)

    fun canShow(): Boolean

    suspend fun load(): Result<Unit, String>

    /**
     * Show the ad.
     */
    fun show()

    val event: Flow<StaticAdControllerEvent>
}
