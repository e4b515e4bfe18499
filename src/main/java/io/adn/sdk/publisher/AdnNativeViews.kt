/*
 * Holds the container, icon, media and clickable views of one native ad.
 */
package io.adn.sdk.publisher

import android.view.View
import android.view.ViewGroup

internal class AdnNativeViews(
    val container: ViewGroup,
    val iconView: View?,
    val mediaView: View?,
    val clickableViews: List<View>?
)
