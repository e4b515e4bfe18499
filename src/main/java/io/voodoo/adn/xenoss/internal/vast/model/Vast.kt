/*
 * Plain holders for the parser's output, which VastAdLoaderImpl later flattens into the render
 * model.
 */
package io.voodoo.adn.xenoss.internal.vast.model

import io.voodoo.adn.sdk.internal.core.vast.model.VastResource

/**
 * One parsed VAST document (its first ad). A wrapper has adTagUri, the next VAST to load.
 */
internal class Vast(
    val adTagUri: String?,
    val impressions: List<String>,
    val errors: List<String>,
    val linear: VastLinear?,
    val companions: List<VastCompanion>,
)

/**
 * trackingEvents maps an event attribute such as start to its URLs, in document order.
 */
internal class VastLinear(
    val mediaFiles: List<VastMediaFile>,
    val clickThrough: String?,
    val clickTracking: List<String>,
    val trackingEvents: Map<String, List<String>>,
    val icon: VastIcon?,
)

/**
 * type is empty when the attribute was absent; width is 0 when it was missing or not a number.
 */
internal class VastMediaFile(val url: String, val type: String?, val width: Int)

internal class VastIcon(val clickThrough: String?, val clickTracking: List<String>, val viewTracking: List<String>)

/**
 * resource is null when no usable resource was found; the loader skips such companions.
 */
internal class VastCompanion(
    val resource: VastResource?,
    val clickThrough: String?,
    val clickTracking: List<String>,
    val creativeViewTracking: List<String>,
)
