/*
 * Resolves ad markup into a VastAdEntity and returns any failure inside a Result. Wrappers are
 * followed through the asset loader while impressions are collected from each document. Creatives
 * are then picked from the final document against the current screen size.
 */
package io.adn.sdk.internal.data.source.loader.vast

import android.content.Context
import io.adn.sdk.internal.data.source.dto.VastDto
import io.adn.sdk.internal.data.source.loader.asset.AdAssetLoader
import io.adn.sdk.internal.domain.error.VastError
import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.model.ad.VastCreative

/**
 * Parses the ad markup, follows wrappers, and picks for each linear the media file and for the
 * companions the one (and its resource) that fit the screen best.
 */
internal class VastLoaderImpl(
    private val parser: VastParser,
    private val assetLoader: AdAssetLoader,
    private val context: Context,
) : VastLoader {
    override suspend operator fun invoke(adm: String): Result<VastAdEntity> = runCatching {
        val impressions = mutableListOf<String>()
        var vast = parse(adm)
        var depth = 0
        while (vast.adTagUri != null) {
            // Up to five wrappers are followed. Reaching a sixth fails with the last wrapper's
            // error URLs.
            if (++depth > MAX_WRAPPER_DEPTH) throw VastException(VastError.VastWrapperLimitError, vast.errors)
            // Wrapper impressions are added before the next fetch, so the list runs from the
            // outermost document inward.
            impressions += vast.impressions
            // A failed fetch becomes a wrapper error that carries the current wrapper's error
            // URLs.
            val next = assetLoader.getAdFileContent(vast.adTagUri!!)
                .getOrElse { throw VastException(VastError.VastWrapperError, vast.errors) }
            vast = parse(next)
        }
        impressions += vast.impressions
        VastAdEntity(creatives(vast), impressions)
    }

    /**
     * A null parse result is reported as an XML parsing error with no error URLs.
     */
    private suspend fun parse(xml: String): VastDto = parser(xml) ?: throw VastException(VastError.VastXmlParsingError)

    private fun creatives(vast: VastDto): List<VastCreative> {
        val screen = context.resources.displayMetrics
        // Media files without a type are kept, and typed ones only if they are video. A linear
        // left with no media file fails the whole load.
        val linears = vast.linears.map { linear ->
            val media = linear.mediaFiles.filter { it.type == null || it.type.startsWith("video/") }
                .sortedWith(getMediaFileComparatorBestFirst(TARGET_FILE_SIZE_MB, linear.durationMillis, screen.widthPixels, screen.heightPixels))
                .firstOrNull() ?: throw VastException(VastError.VastLinearNotSupportedMediaError, vast.errors)
            VastCreative.Linear(media.url, linear.clickThrough, linear.tracking)
        }
        // Companions without resources are dropped, and only the best remaining one is kept,
        // together with its best resource. Having no companion at all is allowed.
        val companion = vast.companions.filter { it.resources.isNotEmpty() }
            .sortedWith(getCompanionComparatorBestFirst(screen.widthPixels, screen.heightPixels)).firstOrNull()
            ?.let { c -> VastCreative.Companion(c.resources.sortedWith(getVastResourceComparatorBestFirst()).first(), c.clickThrough, c.clickTracking) }
        return linears + listOfNotNull(companion)
    }

    private companion object {
        const val MAX_WRAPPER_DEPTH = 5
        const val TARGET_FILE_SIZE_MB = 10.0
    }
}
