/*
 * Implements AdMeasurementController with bodies that do nothing and return Unit, so callers can
 * make every measurement call without any session being created, started or tracked.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View
import io.adn.sdk.internal.domain.repository.AdMeasurementController

internal class NoOpAdMeasurementController : AdMeasurementController {
    override fun createAdSession(sceneType: String) = Unit
    override fun registerAdSessionView(view: View) = Unit
    override fun startAdSession(sceneType: String) = Unit
    override fun trackAdLoad() = Unit
    override fun trackImpression() = Unit
    override fun stopSession() = Unit
}
