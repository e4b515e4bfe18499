/*
 * Pairs a nullable URL with click trackers that default to an empty list.
 */
package io.adn.sdk.internal.domain.model.ad

data class FullscreenAdLink(
    val url: String?,
    val clickTrackers: List<String> =emptyList()
)
