package io.adn.sdk.internal.domain.model.ui

/**
 * A point given by float x and y values.
 */
data class XYCoordinate(val x: Float, val y: Float)
