/*
 * Maps integer keys 0 and 1 to skip button styles with a progress icon or a text countdown.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.render.CountdownRenderMode

internal enum class SkipButtonType(val key: Int, val value: CountdownRenderMode) {
    PROGRESSBAR_WITH_CLOSE(0, CountdownRenderMode.PROGRESS_ICON),
    COUNTDOWN_WITH_CLOSE(1, CountdownRenderMode.TEXT_ICON)
}
