/*
 * Default progress-bar style whose only setting is the tint it forwards.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.model

import io.voodoo.adn.sdk.internal.core.shared.render.ProgressbarRender

internal class DefaultPlayerProgressBar(
    tint: Int = 0xFF1877F2.toInt()
) : ProgressbarRender(tint = tint)
