/*
 * Defines the five MRAID view states, from the initial loading state through hidden.
 */
package io.voodoo.adn.sdk.internal.core.mraid.model

/**
 * The MRAID state; value is the string mraid.getState() gives the creative.
 */
internal enum class MraidViewState(val value: String) {
    Loading("loading"),
    Default("default"),
    Resized("resized"),
    Expanded("expanded"),
    Hidden("hidden"),
}
