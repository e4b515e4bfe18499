/*
 * Serializable holder where adm must be a non-null string, every other field may be null, and lc,
 * ff and promotedApp hold nested objects.
 */
package io.adn.sdk.internal.data.source.dto

import kotlinx.serialization.Serializable

@Serializable
data class BidResponseDto(
    val adm: String,
    val sor: String?,
    val lc: LayoutConfigDto?,
    val ff: FeatureFlagDto?,
    val promotedApp: PromotedAppDto?,
    val bi: String?,
    val bt: String?,
    val bpeextra: String?
)
