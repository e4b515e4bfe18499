/*
 * Sends an ad's VAST tracking URL lists through VastTracker. The impression and close lists each
 * fire at most once, because each list is set to null after it is first sent. The error list can
 * fire on every call.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.ad

import io.voodoo.adn.sdk.internal.core.vast.VastTracker
import io.voodoo.adn.sdk.internal.core.vast.model.VastError
import io.voodoo.adn.sdk.internal.core.vast.render.VastAdModel

class VastAdTracker(
  private var impressions:  List<String>?,
  private var close:        List<String>?,
  private val errors:       List<String>?,
  private val vastTracker:  VastTracker = VastTracker()
) {


  // region Companion

  companion object {
    fun from(ad: VastAdModel): VastAdTracker {
      return VastAdTracker(
        impressions = ad.impressionTracking,
        close       = ad.linear.tracking.closeLinear,
        errors      = ad.errorTracking
      )
    }
  }


  // endregion


  // region Methods

  fun trackClose() {
    close?.let {
      vastTracker.track(it)
      close = null
    }
  }

  fun trackError(error: VastError? = null ) {
    errors?.let {
      vastTracker.track(it, error)
    }
  }

  // Returns true when a tracking url was called
  fun trackImpression(): Boolean {
    // Returns false when the list is null, either because none was given or because it was already
    // sent, so the caller can tell a first impression from a repeat.
    return impressions?.let {
      vastTracker.track(it)
      impressions = null
      true
    } ?: false
  }


  // endregion
  
}
