/*
 * Image variant that only fixes the creative type to FullscreenAdCreative.Image. Loading, clicks,
 * close handling, diagnostics and destroy all come unchanged from the base view model, with no
 * image-specific step.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.repository.AdCreativeLoader

internal class FullscreenImageCreativeViewModel(
    activity: Activity,
    creative: FullscreenAdCreative.Image,
    promotedApp: AdPromotedApp?,
    loader: AdCreativeLoader,
    diagnosticReporter: DiagnosticReporter,
) : BaseFullscreenCreativeViewModel<FullscreenAdCreative.Image>(
    activity = activity,
    creative = creative,
    promotedApp = promotedApp,
    loader = loader,
    diagnosticReporter = diagnosticReporter,
)
