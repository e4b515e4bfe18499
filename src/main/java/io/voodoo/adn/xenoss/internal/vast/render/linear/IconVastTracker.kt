/*
 * Fires an icon's click and view tracking with macros filled in; each list is set to null after
 * use, so later calls do nothing.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import io.voodoo.adn.xenoss.internal.vast.VastTracker

/**
 * Calls the icon's click and view tracking URLs, each list once.
 */
internal class IconVastTracker(
    private var clickTracking: List<String>?,
    private var viewTracking: List<String>?,
    private val vastTracker: VastTracker = VastTracker(),
) {
    fun trackClick(positionMillis: Int, uri: String) {
        // E.g. a first trackClick at 5,000 ms sends the URLs with playhead 00:00:05.000; a second
        // trackClick sends nothing.
        clickTracking?.let { urls -> vastTracker.track(urls.map { it.withMacros(positionMillis, uri) }) }
        clickTracking = null
    }

    fun trackView(positionMillis: Int, uri: String) {
        viewTracking?.let { urls -> vastTracker.track(urls.map { it.withMacros(positionMillis, uri) }) }
        viewTracking = null
    }
}
