/*
 * Declares a single suspending contract that turns a bid response into ad data, marked operator so
 * callers invoke an instance like a function.
 */
package io.adn.sdk.internal.data.source.loader

import android.app.Activity
import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Load [AdData] from [bidResponse] for a [placement].
 */
internal interface AdLoader {
    suspend operator fun invoke(
        activity: Activity,
        placement: AdnAdPlacement,
        bidResponse: BidResponse,
    ): AdData
}
