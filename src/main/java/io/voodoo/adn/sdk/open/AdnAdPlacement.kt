/*
 * Lists the two ad formats, each with the label it reports to analytics.
 */
package io.voodoo.adn.sdk.open

enum class AdnAdPlacement(val trackingValue: String) {
    INTERSTITIAL("Fullscreen"),
    REWARDED("Rewarded Video"),
}
