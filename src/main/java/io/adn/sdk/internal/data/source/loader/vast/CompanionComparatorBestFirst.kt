/*
 * Orders companions best first: compareCompanions scores both against the target size, and the
 * companion with the higher score sorts earlier.
 */
package io.adn.sdk.internal.data.source.loader.vast

import io.adn.sdk.internal.data.source.dto.VastCompanionDto

internal class CompanionComparatorBestFirst(
    private val targetWidthPx: Int? = null,
    private val targetHeightPx: Int? = null,
) : Comparator<VastCompanionDto> {

    override fun compare(c1: VastCompanionDto, c2: VastCompanionDto): Int {
        val (firstScore, secondScore) = compareCompanions(
            c1 = c1,
            c2 = c2,
            targetWidthPx = targetWidthPx,
            targetHeightPx = targetHeightPx,
        )
        // The arguments are swapped so that a higher score sorts first; equal scores return zero.
        return secondScore.compareTo(firstScore)
    }
}
