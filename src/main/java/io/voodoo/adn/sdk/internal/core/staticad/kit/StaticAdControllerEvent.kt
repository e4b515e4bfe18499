package io.voodoo.adn.sdk.internal.core.staticad.kit

/**
 * An event which is fired by [StaticAdController].
 */
internal sealed class StaticAdControllerEvent {
    /**
     * Fired when the ad is displayed on screen.
     */
    object Impression: StaticAdControllerEvent()

    /**
     * Fired when a click through occurs inside the ad.
     */
    object ClickThrough: StaticAdControllerEvent()

    /**
     * Fired when the ad is dismissed.
     */
    object Dismiss: StaticAdControllerEvent()
}
