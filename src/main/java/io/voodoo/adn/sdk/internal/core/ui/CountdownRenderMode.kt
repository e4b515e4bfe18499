/*
 * Each mode carries the interval handed to its countdown: 200 for progress, 1000 otherwise.
 */
package io.voodoo.adn.sdk.internal.core.ui

internal enum class CountdownRenderMode(val timeInterval: Long) {
    PROGRESS_ICON(200),
    TEXT_ICON(1000),
    INVISIBLE_ICON(1000)
}
