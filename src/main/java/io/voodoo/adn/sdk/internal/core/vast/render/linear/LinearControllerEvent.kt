/*
 * Outcomes a linear ad controller reports to its observers; Error may carry a message, and
 * ClickThrough may carry the coordinate of the tap.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.linear

import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate

sealed class LinearControllerEvent {
    object Skip : LinearControllerEvent()

    object Complete : LinearControllerEvent()

    object Displayed : LinearControllerEvent()

    data class Error(
        val message: String? = null,
    ) : LinearControllerEvent()

    data class ClickThrough(
        val clickCoordinate: ClickCoordinate?,
    ) : LinearControllerEvent()
}
