/*
 * Holds the nullable values that diagnostic analytics events share: ad placement, bid data, bid
 * token, extra payload, and init and show start markers.
 */
package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.publisher.AdnAdPlacement

internal data class DiagnosticSharedAnalytics(
    val adnAdPlacement: AdnAdPlacement?,
    val bidExtra: BidExtra?,
    val bidToken: String?,
    val bpeExtra: String?,
    val initStart: String?,
    val showStart: String?,
)
