/*
 * Sends a companion's click and creative-view tracking URLs through VastTracker, each list at most
 * once because it is set to null after it fires.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.companion

import io.voodoo.adn.xenoss.internal.vast.VastTracker
import io.voodoo.adn.xenoss.internal.vast.render.Companion as VastCompanionModel

internal class CompanionVastTracker(
  private var clickTracking:        List<String>?,
  private var creativeViewTracking: List<String>?,
  private val vastTracker:          VastTracker = VastTracker()
) {


  // region Companion

  companion object {
    /**
     * Takes both lists straight from the companion model, so a null list means that event is never
     * tracked.
     */
    fun from(companion: VastCompanionModel): CompanionVastTracker {
      return CompanionVastTracker(
        clickTracking         = companion.clickTracking,
        creativeViewTracking  = companion.creativeViewTracking
      )
    }
  }


  // endregion


  // region Methods

  fun clearClickTracking() {
    // Once cleared, later trackClick calls send nothing, just as after a first click.
    clickTracking = null
  }

  fun trackClick() {
    clickTracking?.let {
      vastTracker.track(it)
      clickTracking = null
    }
  }

  fun trackCreativeView() {
    creativeViewTracking?.let {
      vastTracker.track(it)
      creativeViewTracking = null
    }
  }


  // endregion

}
