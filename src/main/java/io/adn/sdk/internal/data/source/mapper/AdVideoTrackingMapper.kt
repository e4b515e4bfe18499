/*
 * Turns the VAST linear tracking events into an AdVideoTracking, feeding start, progress and
 * quartile URLs into two working lists: one keyed by milliseconds and one keyed by percent of
 * playback. Progress entries are routed by the kind of their offset. Quartile and complete URLs
 * get fixed percents. Pause, resume, mute and unmute URL lists pass through untouched.
 */
package io.adn.sdk.internal.data.source.mapper

import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.PercentageOffsetTracker
import io.adn.sdk.internal.domain.model.ad.TimeOffsetTracker
import io.adn.sdk.internal.domain.model.ad.VastLinearTracking
import io.adn.sdk.internal.domain.model.ad.VastOffset

/**
 * This mapper takes care of creating a [AdVideoTracking] from a [VastLinearTracking].
 * It splits all trackers into time & percentage offsets, each sorted ascending.
 */

private const val FIRST_QUARTILE_PERCENT = 25
private const val MIDPOINT_PERCENT = 50
private const val THIRD_QUARTILE_PERCENT = 75
private const val COMPLETE_PERCENT = 100

internal fun mapToAdVideoTracking(
    tracking: VastLinearTracking,
): AdVideoTracking {
    val timeOffsetTracking = mutableListOf<TimeOffsetTracker>()

    // Start URLs become time trackers at 0 ms, so they sort ahead of every non-negative time
    // offset.
    timeOffsetTracking.addAll(tracking.start.map { TimeOffsetTracker(url = it, millis = 0L) })

    val percentageOffsetTracker = mutableListOf<PercentageOffsetTracker>()

    tracking.progress.forEach {
        // Copying the offset into a local val lets the when below smart-cast it to Time or
        // Percents.
        val offset = it.offset
        when (offset) {
            is VastOffset.Time -> timeOffsetTracking.add(TimeOffsetTracker(it.url, offset.millis))
            is VastOffset.Percents -> percentageOffsetTracker.add(
                PercentageOffsetTracker(
                    it.url,
                    offset.percents
                )
            )
        }
    }

    // Quartile URLs are appended after the progress entries. sortedBy is stable, so a progress
    // tracker at 50% stays ahead of the midpoint trackers after sorting.
    listOf(
        tracking.firstQuartile to FIRST_QUARTILE_PERCENT,
        tracking.midpoint to MIDPOINT_PERCENT,
        tracking.thirdQuartile to THIRD_QUARTILE_PERCENT,
        tracking.complete to COMPLETE_PERCENT
    ).forEach { (urls, percent) ->
        percentageOffsetTracker.addAll(urls.map {
            PercentageOffsetTracker(
                url = it,
                percents = percent
            )
        })
    }

    return AdVideoTracking(
        pause = tracking.pause,
        resume = tracking.resume,
        mute = tracking.mute,
        unmute = tracking.unMute,
        timeOffsetTracker = timeOffsetTracking.sortedBy { it.millis },
        percentageOffsetTracker = percentageOffsetTracker.sortedBy { it.percents }
    )
}
