/*
 * Suspending contract for fetching device advertising identifiers, possibly null.
 */
package io.adn.sdk.internal.data.source.api.local

import io.adn.sdk.internal.domain.model.privacy.AdvertisingInfo

internal interface AdvertisingIdsApi {
    suspend fun getAdvertisingInfo(): AdvertisingInfo?
}
