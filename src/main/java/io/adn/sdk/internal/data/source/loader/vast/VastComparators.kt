/*
 * Ranks VAST creatives best first. Resources and icons are ordered by a fixed type rank. Media
 * files and companions are scored pairwise: each criterion gives a signed deviation from a target,
 * and commonCoefficientComparator turns the two deviations into a pair of win flags. The wins are
 * summed into two scores, which the best-first comparator classes compare in reverse. Missing or
 * non-positive inputs make a deviation null, and a null deviation loses to any defined one.
 */
package io.adn.sdk.internal.data.source.loader.vast

import io.adn.sdk.internal.data.source.dto.VastCompanionDto
import io.adn.sdk.internal.data.source.dto.VastIconDto
import io.adn.sdk.internal.data.source.dto.VastMediaFileDto
import io.adn.sdk.internal.domain.model.ad.VastResource
import kotlin.math.absoluteValue

/**
 * Sorts in descending order of getCmpValue, so Static (3) comes before Html (2) and IFrame (1).
 */
private val VastResourceComparatorBestFirst: Comparator<VastResource> =
    compareByDescending<VastResource> { it.getCmpValue() }

/**
 * Icons are ranked only by their resource type; every other icon field is ignored.
 */
private val IconComparatorBestFirst: Comparator<VastIconDto> =
    Comparator { icon1, icon2 -> VastResourceComparatorBestFirst.compare(icon1.resource, icon2.resource) }

internal fun getVastResourceComparatorBestFirst(): Comparator<VastResource> =
    VastResourceComparatorBestFirst

internal fun getIconComparatorBestFirst(): Comparator<VastIconDto> =
    IconComparatorBestFirst

/**
 * Builds a new comparator on each call, bound to the given targets.
 */
internal fun getMediaFileComparatorBestFirst(
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Comparator<VastMediaFileDto> = MediaFileComparatorBestFirst(
    targetFileSizeInMegabytes = targetFileSizeInMegabytes,
    adDurationMillis = adDurationMillis,
    targetWidthPx = targetWidthPx,
    targetHeightPx = targetHeightPx,
)

internal fun getCompanionComparatorBestFirst(
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Comparator<VastCompanionDto> = CompanionComparatorBestFirst(
    targetWidthPx = targetWidthPx,
    targetHeightPx = targetHeightPx,
)

/**
 * Returns a score from 0 to 3 for each file, one point per criterion won; a single criterion can
 * award both files, one of them, or neither.
 */
internal fun compareMediaFiles(
    mf1: VastMediaFileDto,
    mf2: VastMediaFileDto,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long? = null,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Int, Int> {
    // These destructured vars are mutated by the local count closure.
    var (firstCount, secondCount) = 0 to 0

    // Adds a point to each side whose flag is true; the pair is passed back unchanged, and its
    // return value is not used here.
    fun count(compareResult: Pair<Boolean, Boolean>) =
        compareResult.also { (gtOne, gtTwo) ->
            if (gtOne) firstCount++
            if (gtTwo) secondCount++
        }

    // 1st comparison - by the smallest deviations from the target area
    count(
        compareByArea(
            mf1 = mf1,
            mf2 = mf2,
            targetWidthPx = targetWidthPx,
            targetHeightPx = targetHeightPx,
        )
    )

    // 2nd comparison - by the smallest deviations from the target aspect ratio
    count(
        compareByAspectRatio(
            mf1 = mf1,
            mf2 = mf2,
            targetWidthPx = targetWidthPx,
            targetHeightPx = targetHeightPx,
        )
    )

    // 3rd comparison - by the smallest deviations from the target file size
    count(
        compareByFileSize(
            mf1 = mf1,
            mf2 = mf2,
            targetFileSizeInMegabytes = targetFileSizeInMegabytes,
            adDurationMillis = adDurationMillis,
        )
    )

    // Example: if the first file wins on area and size and both tie on aspect ratio, the result is
    // 3 to 1.
    return firstCount to secondCount
}

internal fun compareCompanions(
    c1: VastCompanionDto,
    c2: VastCompanionDto,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Int, Int> {
    var (firstCount, secondCount) = 0 to 0

    fun count(compareResult: Pair<Boolean, Boolean>) =
        compareResult.also { (gtOne, gtTwo) ->
            if (gtOne) firstCount++
            if (gtTwo) secondCount++
        }

    // 1st comparison - by the smallest deviations from the target area
    count(compareByArea(c1, c2, targetWidthPx, targetHeightPx))

    // 2nd comparison - by the smallest deviations from the target aspect ratio
    count(compareByAspectRatio(c1, c2, targetWidthPx, targetHeightPx))

    // 3rd comparison - by the availability of a STATIC VAST Resource
    count(compareByAvailableVastResources(c1, c2))

    // Scores range from 0 to 3, and the companion comparator sorts the higher score first.
    return firstCount to secondCount
}

private fun compareByArea(
    mf1: VastMediaFileDto,
    mf2: VastMediaFileDto,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Boolean, Boolean> {
    val mf1Coef = calculateAreaDeviation(
        widthPx = mf1.widthPx,
        heightPx = mf1.heightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

    val mf2Coef = calculateAreaDeviation(
        widthPx = mf2.widthPx,
        heightPx = mf2.heightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

    return commonCoefficientComparator(mf1Coef = mf1Coef, mf2Coef = mf2Coef)
}

private fun compareByArea(
    c1: VastCompanionDto,
    c2: VastCompanionDto,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Boolean, Boolean> {
    val c1Coef = calculateAreaDeviation(
        widthPx = c1.widthPx,
        heightPx = c1.heightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

    val c2Coef = calculateAreaDeviation(
        widthPx = c2.widthPx,
        heightPx = c2.heightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

    return commonCoefficientComparator(mf1Coef = c1Coef, mf2Coef = c2Coef)
}

/**
 * Returns the signed difference between the creative's area and the target area, or null unless
 * all four dimensions are positive.
 */
private fun calculateAreaDeviation(
    widthPx: Int?,
    heightPx: Int?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
) = if (
    widthPx?.nonZeroAndPositive() == true &&
    heightPx?.nonZeroAndPositive() == true &&
    targetWidthPx?.nonZeroAndPositive() == true &&
    targetHeightPx?.nonZeroAndPositive() == true
) {
    // Widening to Double avoids Int overflow on large products. Example: 300x500 against a 320x480
    // target gives 150000 - 153600 = -3600.
    widthPx.toDouble() * heightPx - targetWidthPx.toDouble() * targetHeightPx
} else {
    null
}

private fun compareByAspectRatio(
    mf1: VastMediaFileDto,
    mf2: VastMediaFileDto,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Boolean, Boolean> {
    val mf1Coef = calculateAspectRatioDeviation(
        widthPx = mf1.widthPx,
        heightPx = mf1.heightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

    val mf2Coef = calculateAspectRatioDeviation(
        widthPx = mf2.widthPx,
        heightPx = mf2.heightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

    return commonCoefficientComparator(mf1Coef = mf1Coef, mf2Coef = mf2Coef)
}

private fun compareByAspectRatio(
    c1: VastCompanionDto,
    c2: VastCompanionDto,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Boolean, Boolean> {
    val c1Coef = calculateAspectRatioDeviation(
        widthPx = c1.widthPx,
        heightPx = c1.heightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

    val c2Coef = calculateAspectRatioDeviation(
        widthPx = c2.widthPx,
        heightPx = c2.heightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

    return commonCoefficientComparator(mf1Coef = c1Coef, mf2Coef = c2Coef)
}

/**
 * Returns the signed difference between the two width/height ratios, with the same positivity rule
 * as area. Example: 1920x1080 against a 1280x720 target gives 0.
 */
private fun calculateAspectRatioDeviation(
    widthPx: Int?,
    heightPx: Int?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
) = if (
    widthPx?.nonZeroAndPositive() == true &&
    heightPx?.nonZeroAndPositive() == true &&
    targetWidthPx?.nonZeroAndPositive() == true &&
    targetHeightPx?.nonZeroAndPositive() == true
) {
    (widthPx / heightPx.toDouble()) - (targetWidthPx / targetHeightPx.toDouble())
} else {
    null
}

private fun compareByFileSize(
    mf1: VastMediaFileDto,
    mf2: VastMediaFileDto,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long? = null,
): Pair<Boolean, Boolean> {
    val mf1SizeCoef = calculateFileSizeDeviation(
        mediaFile = mf1,
        targetFileSizeInMegabytes = targetFileSizeInMegabytes,
        adDurationMillis = adDurationMillis,
    )

    val mf2SizeCoef = calculateFileSizeDeviation(
        mediaFile = mf2,
        targetFileSizeInMegabytes = targetFileSizeInMegabytes,
        adDurationMillis = adDurationMillis,
    )

    return commonCoefficientComparator(mf1Coef = mf1SizeCoef, mf2Coef = mf2SizeCoef)
}

/**
 * Gives a point to each companion that holds at least one Static resource, so both, one or neither
 * can win.
 */
private fun compareByAvailableVastResources(
    c1: VastCompanionDto,
    c2: VastCompanionDto,
) = c1.resources.any { it is VastResource.Static } to
        c2.resources.any { it is VastResource.Static }

/**
 * Returns the estimated size minus the target size, or null when no estimate is possible.
 */
private fun calculateFileSizeDeviation(
    mediaFile: VastMediaFileDto,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
) = calculateFileSizeInMegabytes(
    mediaFile = mediaFile,
    adDurationMillis = adDurationMillis
)?.let { it - targetFileSizeInMegabytes }

private fun calculateFileSizeInMegabytes(
    mediaFile: VastMediaFileDto,
    adDurationMillis: Long?,
): Double? {
    // Without a duration, no size can be estimated.
    if (adDurationMillis == null) {
        return null
    }
    val bitrate = mediaFile.bitrate
    val maxBitrate = mediaFile.maxBitrate
    val minBitrate = mediaFile.minBitrate
    // An explicit bitrate takes precedence; otherwise the midpoint of max and min is used, e.g.
    // 1000 and 3000 give 2000. If only one bound is present, the result is null.
    val averageBitrate =
        if (bitrate != null) {
            bitrate.toDouble()
        } else if (maxBitrate != null && minBitrate != null) {
            (maxBitrate.toDouble() + minBitrate) / 2.toDouble()
        } else {
            null
        }

    // Divides the bitrate by 1024 and by 8, then multiplies by the seconds. Example: 2048 over
    // 30000 ms gives 0.25 * 30 = 7.5.
    return averageBitrate?.let {
        (it / 1024 / 8) * (adDurationMillis / 1_000.toDouble())
    }
}

/**
 * Maps two signed deviations to win flags. The smaller magnitude wins, equal values award both
 * sides, and equal magnitudes with opposite signs favour the negative one. If both are null,
 * neither side wins.
 */
private fun commonCoefficientComparator(
    mf1Coef: Double?,
    mf2Coef: Double?,
) = if (mf1Coef == null || mf2Coef == null) {
    // Media File with a defined coefficient is preferred
    (mf1Coef != null) to (mf2Coef != null)
} else if (mf1Coef == mf2Coef) {
    // Identical deviations, including both exactly on target, award a point to both sides.
    true to true
} else if (mf1Coef.absoluteValue == mf2Coef.absoluteValue) {
    // Media file with a negative coefficient is preferred,
    // as it is smaller than the target value
    (mf1Coef < 0.0) to (mf2Coef < 0.0)
} else if (mf1Coef.absoluteValue < mf2Coef.absoluteValue) {
    // Example: -3600 against 6400 gives the first side the point.
    true to false
} else {
    false to true
}

/**
 * Zero counts as invalid, as does any negative value.
 */
private fun Int.nonZeroAndPositive(): Boolean = this > 0

/**
 * Rank used by the resource comparator; a higher value is preferred.
 */
private fun VastResource.getCmpValue() =
    when (this) {
        is VastResource.Html -> 2
        is VastResource.IFrame -> 1
        is VastResource.Static -> 3
    }
