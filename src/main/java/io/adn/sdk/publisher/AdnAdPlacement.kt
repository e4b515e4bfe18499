/*
 * Names the ad formats, each with the format string it stands for.
 */
package io.adn.sdk.publisher

/** [value] is the placement's format in requests and events. */
enum class AdnAdPlacement(val value: String) {
    INTERSTITIAL("Fullscreen"),
    REWARDED("Rewarded Video"),
    NATIVE("Native"),
}
