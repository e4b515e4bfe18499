/*
 * Two MRAID placement types, each with its lowercase protocol string.
 */
package io.voodoo.adn.sdk.internal.core.mraid.model

internal enum class MraidPlacementType(val value: String) {
    Inline("inline"),
    Interstitial("interstitial"),
}
