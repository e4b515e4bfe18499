/*
 * Pairs a required URL with a click-tracker list that, unlike FullscreenAdLink's, may be null.
 */
package io.adn.sdk.internal.domain.model.ad

data class NativeAdLink(
    val url: String,
    val clickTrackers: List<String>?
)
