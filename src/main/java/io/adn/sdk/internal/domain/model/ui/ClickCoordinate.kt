/*
 * Holds where a click landed and the size of the layout it landed in, plus an optional
 * close-button position and size; the accessors return the positions as Int.
 */
package io.adn.sdk.internal.domain.model.ui

import androidx.compose.ui.unit.IntSize

class ClickCoordinate(
    val coordinate: XYCoordinate,
    val layoutWidth: Int?,
    val layoutHeight: Int?,
    val closeCoordinate: XYCoordinate? = null,
    val closeSize: Int? = null,
) {
    fun clickX(): Int = coordinate.x.toInt()
    fun clickY(): Int = coordinate.y.toInt()
    fun closeX(): Int? = closeCoordinate?.x?.toInt()
    fun closeY(): Int? = closeCoordinate?.y?.toInt()

    companion object {
        // A null xy gives null, while a null layoutSize still builds an object with null width and
        // height; close fields always stay null here.
        fun build(
            xy: XYCoordinate?,
            layoutSize: IntSize?,
        ): ClickCoordinate? =
            xy?.let {
                ClickCoordinate(
                    coordinate = it,
                    layoutWidth = layoutSize?.width,
                    layoutHeight = layoutSize?.height,
                )
            }
    }
}
