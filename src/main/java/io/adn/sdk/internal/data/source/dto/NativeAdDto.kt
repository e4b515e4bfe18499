/*
 * Serializable models for native ad markup: a click link with trackers, impression trackers and a
 * list of assets. Each asset is identified by id and holds optional title, image, video or data
 * content.
 */
package io.adn.sdk.internal.data.source.dto

import io.adn.sdk.internal.NativeAdImageDtoSerializer
import kotlinx.serialization.Serializable

/** A native bid's markup: {"native": {imptrackers, link, assets}}. */
@Serializable
internal data class NativeAdDto(val native: NativeDto)

/**
 * link is required, so markup without it fails to decode. Missing imptrackers or assets become
 * empty lists.
 */
@Serializable
internal data class NativeDto(
    val imptrackers: List<String> = emptyList(),
    val link: NativeAdLinkDto,
    val assets: List<NativeAdAssetDto> = emptyList(),
)

/**
 * Missing clicktrackers stay null rather than becoming an empty list, unlike imptrackers.
 */
@Serializable
internal data class NativeAdLinkDto(val url: String, val clicktrackers: List<String>? = null)

@Serializable
internal data class NativeAdAssetDto(
    val id: Int,
    val title: NativeAdTitleDto? = null,
    val img: NativeAdImageDto? = null,
    val video: NativeAdVideoDto? = null,
    val data: NativeAdDataDto? = null,
)

@Serializable
internal data class NativeAdTitleDto(val text: String)

/**
 * Decoded with NativeAdImageDtoSerializer instead of the generated serializer.
 */
@Serializable(with = NativeAdImageDtoSerializer::class)
internal data class NativeAdImageDto(val url: String, val ext: NativeAdExt? = null)

@Serializable
internal data class NativeAdExt(val aspectratio: String? = null)

@Serializable
internal data class NativeAdVideoDto(val vasttag: String, val ext: NativeAdExt? = null)

@Serializable
internal data class NativeAdDataDto(val value: String, val ext: NativeAdDataExt? = null)

@Serializable
internal data class NativeAdDataExt(val bc: String? = null, val tc: String? = null)
