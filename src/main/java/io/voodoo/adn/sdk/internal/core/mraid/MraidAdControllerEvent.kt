package io.voodoo.adn.sdk.internal.core.mraid

/** Events thrown by the [MraidAdController] */
internal sealed class MraidAdControllerEvent {
    /** This ad should be dismissed */
    object Dismiss : MraidAdControllerEvent()

    /** An impression was made on the ad */
    object Impression : MraidAdControllerEvent()

    /** The ad has been clicked */
    object ClickThrough : MraidAdControllerEvent()
}
