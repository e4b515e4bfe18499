/*
 * Contract for an MRAID ad: load content into it, expose its view, show it, report whether it
 * loaded, and stream its ad events.
 */
package io.voodoo.adn.sdk.internal.core.mraid.kit

import android.view.View
import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow

internal interface MraidAdController : Destroyable {
    fun adView(): View
    suspend fun load(content: String): Result<Unit, String>
    fun show()
    fun isLoaded(): Boolean
    val event: Flow<MraidAdControllerEvent>
}
