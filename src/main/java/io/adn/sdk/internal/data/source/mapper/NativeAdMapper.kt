/*
 * Converts native-ad DTOs into domain NativeAdAsset values, with two private helpers that turn
 * optional strings into an aspect ratio or a parsed color without throwing. The image and video
 * mappers take a File the caller has already resolved. The video mapper takes its URL and tracking
 * from a linear VAST creative rather than from the DTO.
 */
package io.adn.sdk.internal.data.source.mapper

import android.graphics.Color
import io.adn.sdk.internal.data.source.dto.NativeAdDataDto
import io.adn.sdk.internal.data.source.dto.NativeAdImageDto
import io.adn.sdk.internal.data.source.dto.NativeAdTitleDto
import io.adn.sdk.internal.data.source.dto.NativeAdVideoDto
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdAssetExt
import io.adn.sdk.internal.domain.model.ad.VastCreative
import java.io.File

/**
 * A null value yields 0F, and an unparseable string makes toFloat throw, which runCatching also
 * turns into 0F.
 */
private fun mapAspectRatio(value: String?) =
    runCatching { value?.toFloat() ?: 0F }
        .getOrDefault(0F)

/**
 * Null input stays null, and a string that Color.parseColor rejects also gives null instead of an
 * exception.
 */
private fun mapColor(hexColor: String?) =
    runCatching { hexColor?.let(Color::parseColor) }
        .getOrDefault(null)

internal fun mapToNativeAdData(
    id: Int,
    dto: NativeAdDataDto,
) = NativeAdAsset.Data(
    id = id,
    value = dto.value,
    ext = NativeAdAssetExt(
        backgroundColor = mapColor(dto.ext?.bc),
        textColor = mapColor(dto.ext?.tc),
    ),
)

internal fun mapToNativeAdImage(
    id: Int,
    dto: NativeAdImageDto,
    file: File,
) = NativeAdAsset.Image(
    id = id,
    url = dto.url,
    file = file,
    aspectRatio = mapAspectRatio(dto.ext?.aspectratio),
)

internal fun mapToNativeAdTitle(
    id: Int,
    dto: NativeAdTitleDto,
) = NativeAdAsset.Title(
    id = id,
    text = dto.text,
)

internal fun mapToNativeAdVideo(
    id: Int,
    dto: NativeAdVideoDto,
    vastCreative: VastCreative.Linear,
    file: File,
) = NativeAdAsset.Video(
    id = id,
    url = vastCreative.mediaFileUrl,
    file = file,
    aspectRatio = mapAspectRatio(dto.ext?.aspectratio),
    tracking = mapToAdVideoTracking(vastCreative.tracking),
)
