/*
 * Parses the bid's VAST markup into a fullscreen ad entity, then fetches its creatives before
 * returning it. HTML creatives go to the MRAID loader with the activity, while image and video
 * creatives are downloaded as files. Every failure, including an ad without creatives, becomes a
 * failed Result from invoke.
 */
package io.adn.sdk.internal.data.source.loader.fullscreen

import android.app.Activity

import io.adn.sdk.internal.data.source.loader.asset.AdAssetLoader
import io.adn.sdk.internal.data.source.loader.mraid.MraidLoader
import io.adn.sdk.internal.data.source.loader.vast.VastLoader
import io.adn.sdk.internal.data.source.mapper.mapToFullscreenAd
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.VastError
import io.adn.sdk.internal.domain.model.ad.AdAssetsLoadingStrategy
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ad.FullScreenAdEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

internal class FullscreenAdLoaderImpl(
    private val vastLoader: VastLoader,
    private val mraidLoader: MraidLoader,
    private val assetLoader: AdAssetLoader,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenAdLoader {

    private suspend fun loadAdCreatives(
        activity: Activity,
        creatives: List<FullscreenAdCreative>,
        loadingStrategy: AdAssetsLoadingStrategy,
    ) {
        // The strategy sets how much must load before returning: every creative, only the first,
        // or the first with the rest finishing in the background.
        when (loadingStrategy) {
            AdAssetsLoadingStrategy.InParallel -> loadCreativesInParallel(activity, creatives)
            AdAssetsLoadingStrategy.MainOnly -> loadCreative(activity, creatives.first())
            else -> loadPrimaryThenSecondaryCreatives(activity, creatives)
        }
    }

    /**
     * Each branch unwraps its Result with getOrThrow, so a failed load reaches the caller as an
     * exception.
     */
    suspend fun loadCreative(activity: Activity, creative: FullscreenAdCreative) {
        when (creative) {
            is FullscreenAdCreative.Html -> mraidLoader.getOrLoadWebAsset(
                activity = activity,
                id = creative.resourceId,
                content = creative.content
            ).getOrThrow()

            is FullscreenAdCreative.Image -> assetLoader.getOrDownloadAdFile(
                creative.url
            ).getOrThrow()

            is FullscreenAdCreative.Video -> assetLoader.getOrDownloadAdFile(
                creative.url,
            ).getOrThrow()
        }
    }

    private suspend fun loadCreativesInParallel(
        activity: Activity,
        creatives: List<FullscreenAdCreative>
    ) {
        // All loads start at once in the shared scope, and awaitAll rethrows if any of them fails.
        creatives.map {
            scope.async { loadCreative(activity, it) }
        }.awaitAll()
    }

    private suspend fun loadPrimaryThenSecondaryCreatives(
        activity: Activity,
        creatives: List<FullscreenAdCreative>
    ) {
        // Only this first load can fail the caller, which does not wait for the others.
        loadCreative(activity, creatives.first())

        // Remaining creatives load in the background; their failures are ignored
        creatives.drop(1).forEach {
            scope.launch { runCatching { loadCreative(activity, it) } }
        }
    }

    private suspend fun loadVastAd(bidResponse: BidResponse): FullScreenAdEntity {
        // A failed VAST parse is thrown here and ends up as the failed Result of invoke.
        val vastAd = vastLoader(bidResponse.adm).getOrThrow()
        val ad = mapToFullscreenAd(vastAd, bidResponse)

        // Rejecting an empty list here guarantees that the first() calls in the loading strategies
        // always find an element.
        if (ad.creatives.isEmpty()) throw AdException(VastError.VastNoCreativesError)
        return ad
    }

    override suspend operator fun invoke(
        activity: Activity,
        bidResponse: BidResponse
    ): Result<FullScreenAdEntity> = runCatching {
        val ad = loadVastAd(bidResponse)
        // With MainOnly, an ad with three creatives returns after fetching only the first one.
        loadAdCreatives(activity, ad.creatives, AdAssetsLoadingStrategy.MainOnly)
        ad
    }
}
