/*
 * Maps player callbacks to the event names stored in LinearTracking and sends the matching URLs
 * through withMacros. Pause, resume, mute, unmute, skip and click fire on every call; progress
 * events come from the playback ratio.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import io.voodoo.adn.xenoss.internal.vast.VastTracker
import io.voodoo.adn.xenoss.internal.vast.render.LinearTracking
import java.net.URLEncoder

/**
 * Calls the linear's tracking URLs for each player event. start, the quartiles and complete are
 * called once each; [CONTENTPLAYHEAD] and [ASSETURI] in the URLs are filled in.
 */
internal class LinearVastTracker(
    private val tracking: LinearTracking,
    private val vastTracker: VastTracker = VastTracker(),
) {
    /**
     * Names of the progress events already sent; add returns false for a repeat, which blocks it.
     */
    private val progressTracked = mutableSetOf<String>()

    companion object {
        fun from(tracking: LinearTracking) = LinearVastTracker(tracking)
    }

    fun trackResume(positionMillis: Int, uri: String) = track("resume", positionMillis, uri)
    fun trackPause(positionMillis: Int, uri: String) = track("pause", positionMillis, uri)
    fun trackMute(positionMillis: Int, uri: String) = track("mute", positionMillis, uri)
    fun trackUnMute(positionMillis: Int, uri: String) = track("unmute", positionMillis, uri)
    fun trackSkip(positionMillis: Int, uri: String) = track("skip", positionMillis, uri)

    fun trackClick(positionMillis: Int, uri: String) =
        vastTracker.track(tracking.clickTracking.map { it.withMacros(positionMillis, uri) })

    fun trackProgress(uri: String, progressMillis: Int, totalDurationMillis: Int) {
        // Nothing is tracked until a positive duration is known, since the ratio needs it.
        if (totalDurationMillis <= 0) return
        val ratio = progressMillis.toFloat() / totalDurationMillis
        // Sends every threshold reached so far, so a jump misses none. E.g. 3,100 of 4,000 ms
        // gives a ratio of 0.775 and sends start, firstQuartile, midpoint and thirdQuartile
        // together. start needs progress above 0.
        QUARTILES.filter { (_, at) -> ratio >= at && (at > 0f || progressMillis > 0) }
            .forEach { (event, _) -> if (progressTracked.add(event)) track(event, progressMillis, uri) }
    }

    private fun track(event: String, positionMillis: Int, uri: String) =
        vastTracker.track(tracking.events[event].orEmpty().map { it.withMacros(positionMillis, uri) })
}

private val QUARTILES = listOf("start" to 0f, "firstQuartile" to .25f, "midpoint" to .5f, "thirdQuartile" to .75f, "complete" to 1f)

internal fun String.withMacros(positionMillis: Int, uri: String): String {
    // Formats HH:MM:SS.mmm, e.g. 3,723,004 ms gives 01:02:03.004. Both values are URL-encoded, so
    // the colons become %3A.
    val playhead = "%02d:%02d:%02d.%03d".format(
        positionMillis / 3_600_000, positionMillis / 60_000 % 60, positionMillis / 1000 % 60, positionMillis % 1000
    )
    return replace("[CONTENTPLAYHEAD]", URLEncoder.encode(playhead, "UTF-8"))
        .replace("[ASSETURI]", URLEncoder.encode(uri, "UTF-8"))
}
