/*
 * Holds three nullable strings, decoded as the nested ff object of BidResponseDto.
 */
package io.adn.sdk.internal.data.source.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeatureFlagDto(
    val als: String?,
    val prs: String?,
    val mtbr: String?,
)
