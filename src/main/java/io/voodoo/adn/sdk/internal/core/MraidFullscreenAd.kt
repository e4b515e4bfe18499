/*
 * Builds an MRAID fullscreen ad backed by MraidFullscreenAdImpl, with its default interstitial
 * controller and main-dispatcher scope.
 */
package io.voodoo.adn.sdk.internal.core

import android.app.Activity

internal fun MraidFullscreenAd(
    activity: Activity,
    adm: String,
    listener: FullscreenAd.Listener?,
): FullscreenAd<FullscreenAd.Listener, AdWebViewOptions> {
    return MraidFullscreenAdImpl(activity, adm, listener)
}
