/*
 * Models a native ad as a list of assets tagged by id, with lookup properties by fixed id, and the
 * events its controller sends.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.utils.NativeAdAssetIds
import java.io.File

internal data class NativeAdEntity(
    val assets: List<NativeAdAsset>,
    val link: NativeAdLink,
    val impressionTrackers: List<String>,
) {
    /**
     * Each property looks up its fixed id on every read and casts safely: a missing id and an
     * asset of another kind both give null rather than an exception. For example, if the icon id
     * holds a Title, icon is null.
     */
    val title get() = getAssetById(NativeAdAssetIds.TITLE) as? NativeAdAsset.Title
    val icon get() = getAssetById(NativeAdAssetIds.ICON) as? NativeAdAsset.Image
    val body get() = getAssetById(NativeAdAssetIds.BODY) as? NativeAdAsset.Data
    val mainImage get() = getAssetById(NativeAdAssetIds.MAIN_IMAGE) as? NativeAdAsset.Image
    val mainVideo get() = getAssetById(NativeAdAssetIds.MAIN_VIDEO) as? NativeAdAsset.Video
    val cta get() = getAssetById(NativeAdAssetIds.CTA) as? NativeAdAsset.Data
    val advertiser get() = getAssetById(NativeAdAssetIds.ADVERTISER) as? NativeAdAsset.Data
    val privacy get() = getAssetById(NativeAdAssetIds.PRIVACY) as? NativeAdAsset.Data

    /**
     * Linear scan; when two assets share an id, the first in list order wins.
     */
    fun getAssetById(id: Int): NativeAdAsset? = assets.firstOrNull { it.id == id }
}

/** What the native controller tells the ad: shown on each bind, one impression, a click, an error. */
internal sealed class NativeAdEvent {
    data object Shown : NativeAdEvent()

    data object Impression : NativeAdEvent()

    data object ClickThrough : NativeAdEvent()

    class Error : NativeAdEvent()
}

/**
 * Sealed, so a when over the four kinds is exhaustive.
 */
internal sealed class NativeAdAsset {
    abstract val id: Int

    data class Title(override val id: Int, val text: String) : NativeAdAsset()

    data class Data(override val id: Int, val value: String, val ext: NativeAdAssetExt) : NativeAdAsset()

    /**
     * Image and video keep both the source url and a local file.
     */
    data class Image(override val id: Int, val url: String, val file: File, val aspectRatio: Float) : NativeAdAsset()

    data class Video(override val id: Int, val url: String, val file: File, val aspectRatio: Float, val tracking: AdVideoTracking) : NativeAdAsset()
}

/**
 * Either colour may be null.
 */
internal data class NativeAdAssetExt(val backgroundColor: Int?, val textColor: Int?)
