package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import io.adn.sdk.publisher.AdnClickElement

/**
 * Add coordinates for every click.
 *
 * @param clickElement the clicked element
 * @param onClicked the click listener containing the clicked element and the coordinates
 *
 * @return Modifier with the on click with coordinates handler
 */
internal fun Modifier.clickWithCoordinates(
    clickElement: AdnClickElement,
    onClicked: (AdnClickElement, Int, Int) -> Unit,
): Modifier {
    // Keyed on Unit, so the gesture block is not restarted when clickElement or onClicked change;
    // the values first captured stay in use.
    return this.pointerInput(Unit) {
        detectTapGestures(
            onTap = { offset: Offset ->
                onClicked(
                    clickElement,
                    offset.x.toInt(),
                    offset.y.toInt(),
                )
            },
        )
    }
}
