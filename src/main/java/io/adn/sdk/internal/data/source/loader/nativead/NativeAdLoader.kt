/*
 * Suspending, invokable loader that turns a BidResponse into a NativeAdEntity and reports failure
 * through Result.
 */
package io.adn.sdk.internal.data.source.loader.nativead

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity

internal interface NativeAdLoader {
    suspend operator fun invoke(
        bidResponse: BidResponse,
    ): Result<NativeAdEntity>
}
