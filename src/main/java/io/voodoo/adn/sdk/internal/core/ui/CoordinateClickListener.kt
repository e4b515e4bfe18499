package io.voodoo.adn.sdk.internal.core.ui

import android.view.GestureDetector
import android.view.View

/**
 * Create an onCoordinateClick [android.view.GestureDetector] attached to this view
 * onClick will have the x/y coordinate of the touch
 */
internal fun View.setCoordinateClickListener(onClick: (XYCoordinate) -> Unit) {
    val onClickListener = CoordinateClickGestureListener()
    val gestureDetector = GestureDetector(context, onClickListener)

    setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    // The click callback reads whatever coordinate onClickListener last recorded from touches
    // passed to the gesture detector.
    setOnClickListener { onClick(onClickListener.value()) }
}
