/*
 * Turns a DiagnosticSharedAnalytics into a map with fixed snake_case keys. It takes only the
 * placement's value and the bid's bidId, and each absent field becomes a null entry.
 */
@file:JvmName("DiagnosticSharedAnalyticsKt")

package io.adn.sdk.internal.domain.model.analytics

internal fun DiagnosticSharedAnalytics.toDiagnosticAnalytics() =
    mapOf(
        "ad_type" to adnAdPlacement?.value,
        "bid_token" to bidToken,
        "bid_id" to bidExtra?.bidId,
        "bpe_extra" to bpeExtra,
        "init_started" to initStart,
        "show_started" to showStart,
    )
