/*
 * Turns video player events into tracking calls. Mute, unmute, resume and pause URLs are sent when
 * those events happen, and progress updates send the percentage and time offset URLs once their
 * thresholds are reached. The playhead stored by trackProgress is reused by the mute and playback
 * calls, so they report the last known position, which is 0 before any progress. The two counters
 * persist across calls, so each threshold list picks up where it stopped instead of being scanned
 * from the start.
 */
package io.adn.sdk.internal.data.analytics

import io.adn.sdk.internal.domain.analytics.AdTracker
import io.adn.sdk.internal.domain.analytics.AdVideoTracker
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState

internal class AdVideoTrackerImpl(
    private val assetUri: String,
    private val tracking: AdVideoTracking,
    private val tracker: AdTracker
) : AdVideoTracker {


    private var contentPlayHead = 0

    private var percentageTrackerItemsHandled = 0

    private var timeTrackerItemsHandled = 0

    override fun trackMuteState(isMuted: Boolean) {
        runCatching {
            tracker.track(
                urls = if (isMuted) {
                    tracking.mute
                } else {
                    tracking.unmute
                },
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }

    override fun trackPlaybackState(state: VideoState) {
        runCatching {
            // Finished maps to an empty list, which the tracker rejects, so nothing is sent for
            // it.
            tracker.track(
                urls = when (state) {
                    is VideoState.Playing -> tracking.resume
                    is VideoState.Paused -> tracking.pause
                    is VideoState.Finished -> emptyList()
                },
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }

    override fun trackProgress(progress: PlaybackProgress) {
        contentPlayHead = progress.currentPosition.toInt()
        // The percentage is treated as a fraction and truncated, so 0.257 becomes 25.
        val percentage = (progress.percentage * 100).toInt()
        val trackersForSend = ArrayList<String>()

        // The scan stops at the first threshold not yet reached, so the list is expected in
        // ascending order. With trackers at 25 and 50 and a value of 26, only the first is sent
        // and the counter moves to 1.
        for (i in percentageTrackerItemsHandled until tracking.percentageOffsetTracker.size) {
            val tracker = tracking.percentageOffsetTracker[i]
            if (tracker.percents <= percentage) {
                trackersForSend.add(tracker.url)
                percentageTrackerItemsHandled++
            } else {
                break
            }
        }

        for (i in timeTrackerItemsHandled until tracking.timeOffsetTracker.size) {
            val tracker = tracking.timeOffsetTracker[i]
            if (tracker.millis <= contentPlayHead) {
                trackersForSend.add(tracker.url)
                timeTrackerItemsHandled++
            }
        }

        if (trackersForSend.isNotEmpty()) {
            tracker.track(
                urls = trackersForSend,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }
}
