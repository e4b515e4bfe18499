/*
 * Suspending contract that fetches ad data for an activity and request within a timeout, wrapped
 * in a Result.
 */
package io.adn.sdk.internal.domain.repository

import android.app.Activity
import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.publisher.AdnAdRequest

internal interface AdRepository {
    suspend fun requestAd(
        activity: Activity,
        request: AdnAdRequest,
        loadTimeout: Long,
    ): Result<AdData>
}
