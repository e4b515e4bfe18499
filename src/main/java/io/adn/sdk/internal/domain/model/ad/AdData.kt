/*
 * Models a loaded ad as fullscreen or native data, each carrying its bid's extras, along with the
 * ad's states and the parts of a fullscreen entity.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnAdPlacement

/** A loaded ad with its bid's extras. */
internal sealed class AdData {
    /**
     * Nullable on both kinds, so a reader must handle an ad with no extras.
     */
    abstract val bidExtra: BidExtra?

    data class FullscreenAdData(
        val adEntity: FullScreenAdEntity,
        val adPlacement: AdnAdPlacement,
        override val bidExtra: BidExtra?,
    ) : AdData()

    data class NativeAdData(val entity: NativeAdEntity, override val bidExtra: BidExtra?) : AdData()
}

internal enum class AdState { None, Loading, Loaded, Showing, Destroyed }

/**
 * promotedApp may be null; creatives, trackers and the end card config are always present.
 */
internal data class FullScreenAdEntity(
    val creatives: List<FullscreenAdCreative>,
    val endCardConfig: AdEndCardConfig,
    val promotedApp: AdPromotedApp?,
    val impressionTrackers: List<String>,
)

/**
 * value differs from the enum name in case and, for EndCard, in spelling (end_card), so use value
 * wherever the text form is wanted.
 */
internal enum class AssetType(val value: String) {
    Video("video"),
    Main("main"),
    Mraid("mraid"),
    Static("static"),
    Companion("companion"),
    EndCard("end_card"),
}

/**
 * Time and percentage trackers are kept in separate lists.
 */
internal data class AdVideoTracking(
    val pause: List<String>,
    val resume: List<String>,
    val mute: List<String>,
    val unmute: List<String>,
    val timeOffsetTracker: List<TimeOffsetTracker>,
    val percentageOffsetTracker: List<PercentageOffsetTracker>,
)

internal data class TimeOffsetTracker(val url: String, val millis: Long)

internal data class PercentageOffsetTracker(val url: String, val percents: Int)
