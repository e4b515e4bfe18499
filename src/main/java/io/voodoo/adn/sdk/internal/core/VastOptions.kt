/*
 * Holds the display settings that show passes to VastActivity. Every field has a default, so
 * callers override only the ones they need.
 */
package io.voodoo.adn.sdk.internal.core

import io.voodoo.adn.sdk.internal.core.vast.render.VastRenderer

class VastOptions(
  val skipEnabled: Boolean = true,
  val skipDelaySeconds: Int = 5,
  val forceSkip: Boolean = false,
  val closeDelaySeconds: Int = 5,
  val canMute: Boolean = true,
  val isMute: Boolean = false,
  val privacyUrl: String? = null,
  val progressBarEnabled: Boolean = true,
  val ctaEnabled: Boolean = true,
  val render: VastRenderer = VastRenderer(),
)
