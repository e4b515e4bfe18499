/*
 * Contract yielding an MraidController for an id and content as a Result, and removing it by id.
 */
package io.adn.sdk.internal.domain.repository

import android.app.Activity
import io.adn.sdk.internal.ui.common.mraid.MraidController

internal interface MraidLoader {
    suspend fun getOrLoadWebAsset(activity: Activity, id: String, content: String): Result<MraidController>
    fun removeWebAsset(id: String)
}
