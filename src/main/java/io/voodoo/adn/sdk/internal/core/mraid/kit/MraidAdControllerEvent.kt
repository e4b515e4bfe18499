/*
 * Lifecycle events that an MRAID controller emits to whoever collects its event flow.
 */
package io.voodoo.adn.sdk.internal.core.mraid.kit

internal sealed class MraidAdControllerEvent {
    object ClickThrough : MraidAdControllerEvent()
    object Impression : MraidAdControllerEvent()
    object Dismiss : MraidAdControllerEvent()
}
