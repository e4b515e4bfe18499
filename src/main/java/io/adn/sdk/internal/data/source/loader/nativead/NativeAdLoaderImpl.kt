/*
 * Turns a bid response's ad markup into a native ad entity. The markup is decoded from JSON into a
 * DTO, and each asset is mapped by its first non-null kind. Image and media files come from the
 * asset loader, and video assets also load a VAST document. One mutable impression-tracker list
 * and one mutable click-tracker list are shared across the asset loop, and video assets extend
 * them before the entity is built.
 */
package io.adn.sdk.internal.data.source.loader.nativead

import io.adn.sdk.internal.data.source.dto.NativeAdDto
import io.adn.sdk.internal.data.source.dto.NativeAdVideoDto
import io.adn.sdk.internal.data.source.loader.asset.AdAssetLoader
import io.adn.sdk.internal.data.source.loader.vast.VastLoader
import io.adn.sdk.internal.data.source.mapper.mapToNativeAdData
import io.adn.sdk.internal.data.source.mapper.mapToNativeAdImage
import io.adn.sdk.internal.data.source.mapper.mapToNativeAdTitle
import io.adn.sdk.internal.data.source.mapper.mapToNativeAdVideo
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.NativeAdError
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdLink
import io.adn.sdk.internal.domain.model.ad.VastCreative

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class NativeAdLoaderImpl(
    private val parser: Json,
    private val vastLoader: VastLoader,
    private val assetDownloader: AdAssetLoader,
) : NativeAdLoader {

    /**
     * Any exception from parsing, mapping or the loaders' getOrThrow calls ends up as a failed
     * Result instead of propagating to the caller.
     */
    override suspend operator fun invoke(bidResponse: BidResponse) = runCatching {
        loadAd(parse(bidResponse.adm))
    }

    /**
     * Decoding failures are rethrown as a parsing AdException that keeps the original message.
     */
    private fun parse(adm: String) = parser
        .runCatching { decodeFromString<NativeAdDto>(adm) }
        .getOrElse { throw AdException(NativeAdError.NativeAdParsingError, it.message) }

    private suspend fun loadAd(response: NativeAdDto): NativeAdEntity {
        val native = response.native
        val impsTrackers = native.imptrackers.toMutableList()
        val clickTrackers = native.link.clicktrackers.orEmpty().toMutableList()
        val landingPageUrl = native.link.url

        // Branch order sets precedence. An asset with both title and img maps only as a title, and
        // its image is never downloaded. An asset with none of the four kinds is dropped.
        val assets = native.assets.mapNotNull { asset ->
            when {
                asset.title != null -> mapToNativeAdTitle(asset.id, asset.title)
                asset.img != null -> mapToNativeAdImage(
                    asset.id,
                    asset.img,
                    loadAssetFile(asset.img.url)
                )
                // Assets are processed in order, so VAST trackers are appended to the shared lists
                // in asset order.
                asset.video != null -> mergeTrackersAndMapVideoAsset(
                    id = asset.id,
                    asset = asset.video,
                    impTrackers = impsTrackers,
                    clickTrackers = clickTrackers
                )
                asset.data != null -> mapToNativeAdData(asset.id, asset.data)
                else -> null
            }
        }

        if (assets.isEmpty()) {
            throw AdException(NativeAdError.NativeAdNoCreativeError)
        }

        // This check runs after the asset loop, so VAST impressions can satisfy it even when the
        // markup's imptrackers list is empty.
        if (impsTrackers.isEmpty()) {
            throw AdException(NativeAdError.NativeAdNoImpressionTrackersError)
        }

        return NativeAdEntity(
            assets = assets,
            link = NativeAdLink(
                url = landingPageUrl,
                clickTrackers = clickTrackers
            ),
            impressionTrackers = impsTrackers
        )
    }

    private suspend fun loadAssetVast(vastTag: String) = vastLoader(vastTag).getOrThrow()
    private suspend fun loadAssetFile(url: String) = assetDownloader.getOrDownloadAdFile(url).getOrThrow()

    private suspend fun mergeTrackersAndMapVideoAsset(
        id: Int,
        asset: NativeAdVideoDto,
        impTrackers: MutableList<String>,
        clickTrackers: MutableList<String>
    ): NativeAdAsset.Video {
        val entity = loadAssetVast(asset.vasttag)

        // Only the first linear creative is used. Other creative kinds are ignored.
        val creative = entity.creatives
            .filterIsInstance<VastCreative.Linear>()
            .firstOrNull() ?: throw AdException(NativeAdError.NativeAdVastError)

        impTrackers.addAll(entity.impressionTracking)
        clickTrackers.addAll(creative.tracking.click)
        val videoFile = loadAssetFile(creative.mediaFileUrl)

        return mapToNativeAdVideo(id, asset, creative, videoFile)
    }
}
