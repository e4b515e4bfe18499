/*
 * Holds settings for a web-rendered fullscreen ad: close delay, optional privacy link and
 * renderer.
 */
package io.voodoo.adn.sdk.internal.core

import io.voodoo.adn.sdk.internal.core.ui.AdWebRenderer

internal class AdWebViewOptions(
    val closeDelaySeconds: Int = DEFAULT_CLOSE_DELAY_SECONDS,
    val privacyUrl: String? = null,
    val render: AdWebRenderer = AdWebRenderer(),
)
