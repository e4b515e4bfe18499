package io.voodoo.adn.sdk.internal.core.mraid

import android.view.View
import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow

/**
 * Controller for an interactive MRAID Ad. It takes care of widget creation and facilitates
 * interaction between the MRAID Ad and the SDK or publisher
 */
internal interface MraidAdController : Destroyable {
    /** Flow of events coming from the MRAID Ad */
    val event: Flow<MraidAdControllerEvent>

    /** Widget for the Ad */
    fun adView(): View

    /** Whether this ad can be shown. False if an error happened during its loading process */
    fun canShow(): Boolean

    /** Forcefully close the Ad */
    fun forceClose()

    /** Load the Ad from its string content */
    suspend fun load(content: String): Result<Unit, String>

    /** Show the Ad */
    fun show()
}
