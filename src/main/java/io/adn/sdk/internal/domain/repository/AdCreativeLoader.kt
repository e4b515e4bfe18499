/*
 * Contract for fetching a fullscreen creative's resource for an activity as a Result, and for
 * releasing that resource later.
 */
package io.adn.sdk.internal.domain.repository

import android.app.Activity
import io.adn.sdk.internal.domain.model.ad.CreativeResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative

internal interface AdCreativeLoader {
    suspend fun loadCreative(activity: Activity, creative: FullscreenAdCreative): Result<CreativeResource>
    fun removeCreativeResource(creative: FullscreenAdCreative)
}
