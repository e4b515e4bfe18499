/*
 * Declares what a standalone fullscreen MRAID controller offers: an event flow, loading, render
 * attachment, showing, orientation and teardown through Destroyable.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.standalone

import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdControllerEvent
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow

internal interface MraidFullscreenAdController : Destroyable {

    val event: Flow<MraidAdControllerEvent>

    fun canShow(): Boolean

    /**
     * Suspends until loading ends and reports failure as a String message.
     */
    suspend fun load(): Result<Unit, String>

    fun attachRender(mraidRender: MraidFullscreenRenderer)

    fun show()

    fun adOrientation(): Int?
}
