/*
 * Events a companion controller emits: a click-through, a dismissal, the first display, or a
 * failure with an optional message.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.companion

internal sealed class CompanionControllerEvent {
    object ClickThrough : CompanionControllerEvent()
    object Dismiss : CompanionControllerEvent()
    object Displayed : CompanionControllerEvent()
    data class Error(val message: String? = null) : CompanionControllerEvent()
}
