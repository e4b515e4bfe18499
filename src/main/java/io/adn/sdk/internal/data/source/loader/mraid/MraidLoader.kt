/*
 * Contract for getting a cached or freshly loaded MraidController by id, and for evicting it.
 */
package io.adn.sdk.internal.data.source.loader.mraid

import android.app.Activity
import io.adn.sdk.internal.ui.common.mraid.MraidController

internal interface MraidLoader {
    suspend fun getOrLoadWebAsset(activity: Activity, id: String, content: String): Result<MraidController>
    fun removeWebAsset(id: String)
}
