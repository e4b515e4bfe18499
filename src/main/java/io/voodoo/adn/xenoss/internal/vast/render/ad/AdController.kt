/*
 * Contract between the ad screen and the ad: the caller collects event, calls show, and destroys
 * the controller when done.
 */
package io.voodoo.adn.xenoss.internal.vast.render.ad

import io.voodoo.adn.sdk.internal.core.Destroyable
import kotlinx.coroutines.flow.Flow

/**
 * Plays an ad's linear creative, then its companion, and reports what happens.
 */
internal interface AdController : Destroyable {
    val event: Flow<AdControllerEvent>
    suspend fun show()
    fun requestExternalLinkOpen(url: String)
}
