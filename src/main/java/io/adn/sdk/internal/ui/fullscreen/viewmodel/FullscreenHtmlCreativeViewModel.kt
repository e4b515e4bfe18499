/*
 * HTML variant of the base creative view model. After the shared load it prepares the local MRAID
 * controller for display, and on destroy it also releases the creative's resource through the
 * loader.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.repository.AdCreativeLoader

internal class FullscreenHtmlCreativeViewModel(
    activity: Activity,
    creative: FullscreenAdCreative.Html,
    promotedApp: AdPromotedApp?,
    loader: AdCreativeLoader,
    diagnosticReporter: DiagnosticReporter,
) : BaseFullscreenCreativeViewModel<FullscreenAdCreative.Html>(
    activity = activity,
    creative = creative,
    promotedApp = promotedApp,
    loader = loader,
    diagnosticReporter = diagnosticReporter,
) {

    override fun destroy() {
        super.destroy()
        loader.removeCreativeResource(creative)
    }

    override suspend fun loadCreativeResource() {
        super.loadCreativeResource()
        // Runs after the base load; if there is no local HTML resource or controller, the safe
        // calls skip it.
        creative.localHtmlResource?.mraidController?.prepareForDisplay()
    }
}
