/*
 * Models a parsed VAST ad: creatives in order, linear ones with tracking URL lists per event and
 * progress trackers at a time or a percent offset, and companion ones whose resource yields its
 * content as one string.
 */
package io.adn.sdk.internal.domain.model.ad

/** A VAST ad as the loaders use it: its creatives in order and its impression URLs. */
internal data class VastAdEntity(
    val creatives: List<VastCreative>,
    val impressionTracking: List<String>,
)

internal sealed class VastCreative {
    data class Linear(val mediaFileUrl: String, val clickThroughUrl: String?, val tracking: VastLinearTracking) : VastCreative()

    data class Companion(val resource: VastResource, val clickThroughUrl: String?, val clickTracking: List<String>) : VastCreative()
}

/**
 * Every list defaults to empty, so an event with no trackers needs no null check.
 */
internal data class VastLinearTracking(
    val start: List<String> = emptyList(),
    val firstQuartile: List<String> = emptyList(),
    val midpoint: List<String> = emptyList(),
    val thirdQuartile: List<String> = emptyList(),
    val complete: List<String> = emptyList(),
    val pause: List<String> = emptyList(),
    val resume: List<String> = emptyList(),
    val mute: List<String> = emptyList(),
    val unMute: List<String> = emptyList(),
    val click: List<String> = emptyList(),
    val progress: List<VastProgressTracking> = emptyList(),
)

internal data class VastProgressTracking(val offset: VastOffset, val url: String)

/**
 * An offset is either absolute, in milliseconds, or in whole percents: Time(5000) is 5 s, and
 * Percents(25) is 25.
 */
internal sealed class VastOffset {
    data class Time(val millis: Long) : VastOffset()

    data class Percents(val percents: Int) : VastOffset()
}

internal sealed class VastResource {
    /**
     * For Static and IFrame this is a URL, and for Html it is the markup itself, so a caller must
     * check the kind before loading it.
     */
    abstract fun content(): String

    data class Static(val url: String, val creativeType: String?) : VastResource() {
        /**
         * True only for a type that starts with image/, such as image/png; a null creativeType
         * counts as not an image.
         */
        val isImageResource get() = creativeType?.startsWith("image/") == true

        override fun content() = url
    }

    data class Html(val html: String) : VastResource() {
        override fun content() = html
    }

    data class IFrame(val url: String) : VastResource() {
        override fun content() = url
    }
}
