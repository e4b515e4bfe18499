package io.voodoo.adn.sdk.internal.core.shared.model

/**
 * Where a click landed, in pixels of the clicked view.
 */
class ClickCoordinate(
    val x: Float,
    val y: Float,
)
