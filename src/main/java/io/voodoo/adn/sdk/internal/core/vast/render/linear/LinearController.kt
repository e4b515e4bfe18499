/*
 * Contract for one linear video ad: callers watch events and playback state, start display with
 * show, and release everything with destroy.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.linear

import io.voodoo.adn.sdk.internal.core.Destroyable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal interface LinearController : Destroyable, LinearInteractor {
    val event: Flow<LinearControllerEvent>

    val playerPositionMillis: Int

    val isPlaying: StateFlow<Boolean>

    /**
     * Show the ad.
     */
    suspend fun show()
}
