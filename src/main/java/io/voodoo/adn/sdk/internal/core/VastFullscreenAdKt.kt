/*
 * Builds a VastFullscreenAdImpl with its default coroutine scope, creating a VastAdLoader from the
 * activity unless one is passed in.
 */
@file:JvmName("VastFullscreenAdKt")

package io.voodoo.adn.sdk.internal.core

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.vast.VastAdLoader

fun VastFullscreenAd(
  activity: Activity,
  adm: String,
  listener: FullscreenAd.Listener?,
  loadVast: VastAdLoader = VastAdLoader(activity),
): FullscreenAd<FullscreenAd.Listener, VastOptions> {
  return VastFullscreenAdImpl(
    activity = activity,
    adm = adm,
    listener = listener,
    loadVast = loadVast,
  )
}
