/*
 * Builds a FullscreenAd through FullscreenAdImpl, so callers never name the implementation class.
 */
package io.voodoo.adn.sdk.internal.core

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData

fun FullscreenAd(
  activity: Activity,
  adData: FullscreenAdData,
  listener: FullscreenAd.Listener?,
): FullscreenAd = FullscreenAdImpl(activity, adData, listener)
