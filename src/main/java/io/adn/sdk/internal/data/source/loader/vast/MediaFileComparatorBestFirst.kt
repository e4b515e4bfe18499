/*
 * Orders media files best first by the win counts compareMediaFiles gives for area, aspect ratio
 * and estimated file size against the configured targets.
 */
package io.adn.sdk.internal.data.source.loader.vast

import io.adn.sdk.internal.data.source.dto.VastMediaFileDto

internal class MediaFileComparatorBestFirst(
    private val targetFileSizeInMegabytes: Double,
    private val adDurationMillis: Long? = null,
    private val targetWidthPx: Int? = null,
    private val targetHeightPx: Int? = null,
) : Comparator<VastMediaFileDto> {

    override fun compare(mf1: VastMediaFileDto, mf2: VastMediaFileDto): Int {
        val (firstScore, secondScore) = compareMediaFiles(
            mf1 = mf1,
            mf2 = mf2,
            targetFileSizeInMegabytes = targetFileSizeInMegabytes,
            adDurationMillis = adDurationMillis,
            targetWidthPx = targetWidthPx,
            targetHeightPx = targetHeightPx,
        )
        // The reversed comparison puts the file with more wins earlier, and a tie returns zero.
        return secondScore.compareTo(firstScore)
    }
}
