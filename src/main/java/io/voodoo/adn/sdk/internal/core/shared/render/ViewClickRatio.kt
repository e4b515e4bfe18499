/*
 * Ratio of the button area that takes clicks; the default close button uses 1f, and
 * valueAfterClick is optional.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

data class ViewClickRatio(
    val value: Float,
    val valueAfterClick: Float? = null
)
