/*
 * Lets the VAST player load, show and observe a companion, and tell it that the linear ad was
 * clicked.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.companion

import io.voodoo.adn.sdk.internal.core.Destroyable
import kotlinx.coroutines.flow.Flow

internal interface CompanionController : Destroyable, CompanionInteractor {

    val event: Flow<CompanionControllerEvent>

    suspend fun load()
    fun onLinearClickThrough()
    suspend fun show()
}
