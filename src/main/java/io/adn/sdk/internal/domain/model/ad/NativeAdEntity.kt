package io.adn.sdk.internal.domain.model.ad

import java.io.File

internal data class NativeAdEntity(
    val assets: List<NativeAdAsset>,
    val link: NativeAdLink,
    val impressionTrackers: List<String>,
)

internal sealed class NativeAdAsset {
    abstract val id: Int

    data class Title(override val id: Int, val title: String) : NativeAdAsset()

    data class Data(override val id: Int, val label: String, val ext: NativeAdAssetExt) : NativeAdAsset()

    data class Image(override val id: Int, val url: String, val file: File, val aspectRatio: Float) : NativeAdAsset()

    data class Video(override val id: Int, val url: String, val file: File, val aspectRatio: Float, val tracking: AdVideoTracking) : NativeAdAsset()
}

internal data class NativeAdAssetExt(val backgroundColor: Int?, val textColor: Int?)
