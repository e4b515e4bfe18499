/*
 * Picks a loader by placement and unwraps its Result. It then wraps the loaded entity and the
 * bid's extras into the matching AdData subtype.
 */
package io.adn.sdk.internal.data.source.loader

import android.app.Activity
import io.adn.sdk.internal.data.source.loader.fullscreen.FullscreenAdLoader
import io.adn.sdk.internal.data.source.loader.nativead.NativeAdLoader
import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.publisher.AdnAdPlacement

internal class AdLoaderImpl(
    val fullscreenAdLoader: FullscreenAdLoader,
    val nativeAdLoader: NativeAdLoader,
) : AdLoader {
    override suspend operator fun invoke(
        activity: Activity,
        placement: AdnAdPlacement,
        bidResponse: BidResponse
    ): AdData = when (placement) {
        AdnAdPlacement.NATIVE -> {
            // getOrThrow rethrows the loader's failure, so a failed load surfaces as an exception
            // from this suspend call, not as a Result.
            val nativeAdEntity = nativeAdLoader.invoke(bidResponse).getOrThrow()
            AdData.NativeAdData(nativeAdEntity, bidResponse.extras)
        }

        // Interstitial and rewarded share the fullscreen path, so the placement is stored to keep
        // them distinguishable in the result.
        AdnAdPlacement.INTERSTITIAL, AdnAdPlacement.REWARDED -> {
            val fullscreenAdEntity = fullscreenAdLoader.invoke(activity, bidResponse).getOrThrow()

            AdData.FullscreenAdData(
                adEntity = fullscreenAdEntity,
                adPlacement = placement,
                bidExtra = bidResponse.extras
            )
        }
    }
}
