/*
 * Groups the measurements for one closed scene in a single data class: asset identity, nullable
 * timings, the close type, lists of redirection and background durations, gesture counters and
 * game-outcome flags.
 */
package io.adn.sdk.internal

internal data class SceneCloseMetrics(
    val assetId: String?,
    val assetType: String,
    val showDuration: Double?,
    val timeToClose: Double?,
    val closeType: CloseType,
    val redirectionsDurations: ArrayList<Double>,
    val backgroundDurations: ArrayList<Double>,
    val tapCount: Int,
    val swipeCount: Int,
    val ctaClickCount: Int,
    val swipeDuration: Double?,
    val isSkipped: Boolean,
    val gameStarted: Boolean,
    val wonGame: Boolean?,
    val timeToStart: Double?,
    val detectedFramework: String?
)
