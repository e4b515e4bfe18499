/*
 * Declares the contract for loading a fullscreen ad from a bid response, returning failures inside
 * a Result.
 */
package io.adn.sdk.internal.data.source.loader.fullscreen

import android.app.Activity

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullScreenAdEntity

internal interface FullscreenAdLoader {
    suspend operator fun invoke(
        activity: Activity,
        bidResponse: BidResponse
    ): Result<FullScreenAdEntity>
}
