package io.voodoo.adn.sdk.internal.core.staticad.kit

import android.view.View
import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow

/**
 * Controller in charge of a display static ad.
 */
internal interface StaticAdController : Destroyable {
    /**
     * Ad view.
     */
    fun adView(): View

    /**
     * Does the controller have loaded the ad.
     */
    fun isLoaded(): Boolean

    /**
     * Load the given ad resource, either an http url or html content.
     *
     * @param content The given content.
     * @return A [Result.Failure] if the ad failed to load. [Result.Success] if the ad loaded
     * successfully.
     */
    suspend fun load(content: String): Result<Unit, String>

    /**
     * A flow receiving events fired by the controller when ad event occurs.
     */
    val event: Flow<StaticAdControllerEvent>

    /**
     * Make the ad visible on screen.
     */
    fun show()
}
