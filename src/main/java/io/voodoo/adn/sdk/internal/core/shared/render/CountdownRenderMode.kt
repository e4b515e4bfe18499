/*
 * Countdown display modes, each carrying its own timer interval value.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

enum class CountdownRenderMode(val timeInterval : Long) {
    PROGRESS_ICON(200), TEXT_ICON(1000), INVISIBLE_ICON(1000)
}
