/*
 * Bundles display settings per creative format: VAST, MRAID and static fullscreen ads.
 */
package io.voodoo.adn.sdk.internal.core

internal class FullscreenAdOptions(
    val vastOptions: VastOptions = VastOptions(),
    val mraidOptions: AdWebViewOptions = AdWebViewOptions(),
    val staticOptions: AdWebViewOptions = AdWebViewOptions(),
)
