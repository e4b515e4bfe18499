/*
 * Plain data holders, not serializable, that the XML parser fills and the loader reads. A non-null
 * adTagUri marks a wrapper, which the loader follows to the next document.
 */
package io.adn.sdk.internal.data.source.dto

import io.adn.sdk.internal.domain.model.ad.VastLinearTracking
import io.adn.sdk.internal.domain.model.ad.VastResource

/** One VAST document: an inline ad, or a wrapper that points at the next document. */
internal data class VastDto(
    val adTagUri: String?,
    val impressions: List<String>,
    val errors: List<String>,
    val linears: List<VastLinearDto>,
    val companions: List<VastCompanionDto>,
)

internal data class VastLinearDto(
    val durationMillis: Long?,
    val mediaFiles: List<VastMediaFileDto>,
    val clickThrough: String?,
    val tracking: VastLinearTracking,
    val icons: List<VastIconDto>,
)

/**
 * Each size and bitrate is null when its attribute is missing or is not an integer; type is null
 * only when missing.
 */
internal data class VastMediaFileDto(
    val url: String,
    val type: String?,
    val widthPx: Int?,
    val heightPx: Int?,
    val bitrate: Int?,
    val minBitrate: Int?,
    val maxBitrate: Int?,
)

internal data class VastCompanionDto(
    val widthPx: Int?,
    val heightPx: Int?,
    val resources: List<VastResource>,
    val clickThrough: String?,
    val clickTracking: List<String>,
)

internal data class VastIconDto(val resource: VastResource)
