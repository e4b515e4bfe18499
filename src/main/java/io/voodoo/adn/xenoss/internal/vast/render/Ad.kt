/*
 * Render-side model, built by VastAdLoaderImpl once loading succeeds, with wrapper tracking
 * already merged in.
 */
package io.voodoo.adn.xenoss.internal.vast.render

import io.voodoo.adn.sdk.internal.core.vast.model.VastResource
import java.io.File

/**
 * A loaded VAST ad: the linear video (its media already downloaded) and an optional companion.
 */
internal class Ad(
    val linear: Linear,
    val companion: Companion?,
    val impressionTracking: List<String>,
    val errorTracking: List<String>,
)

/**
 * localMediaResource is the downloaded file to play; networkMediaResource is the URL it came from.
 */
internal class Linear(
    val localMediaResource: File,
    val networkMediaResource: String,
    val clickThroughUrl: String?,
    val tracking: LinearTracking,
    val icon: Icon?,
)

/**
 * Tracking URLs by VAST event name (start, firstQuartile, pause, skip...) and the click URLs.
 */
internal class LinearTracking(
    val events: Map<String, List<String>>,
    val clickTracking: List<String>,
)

/**
 * The loader fills these lists from VastIcon, where they are never null; an empty list means there
 * are no URLs.
 */
internal class Icon(
    val clickThroughUrl: String?,
    val clickTracking: List<String>?,
    val viewTracking: List<String>?,
)

internal class Companion(
    val resource: VastResource,
    val clickThroughUrl: String?,
    val clickTracking: List<String>?,
    val creativeViewTracking: List<String>?,
)
