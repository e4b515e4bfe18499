package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnNativeAdInfo

/**
 * Information about the loaded ad.
 */
data class AdnAdInfo internal constructor(
    val creativeId: String? = null,
    val price: Double,
    val id: String? = null,
    val nativeAd: AdnNativeAdInfo? = null,
)
