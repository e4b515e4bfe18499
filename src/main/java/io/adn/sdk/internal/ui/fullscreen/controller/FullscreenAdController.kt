/*
 * Coordinates one fullscreen ad made of an ordered list of creative controllers, acting as the
 * listener each of them reports clicks, closes, displays and errors to. Click and impression
 * tracking happen at most once per ad, and user-facing outcomes go out as FullscreenAdEvent values
 * on adEvent, each emitted from its own coroutine on the scope. Closing a creative moves the
 * shared uiState to the next creative, then to the end card if enabled, then to dismissal. show
 * must run first to wire listeners and start loading, and destroy cancels the scope and tears down
 * every creative.
 */
package io.adn.sdk.internal.ui.fullscreen.controller

import android.app.Activity
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.analytics.AdTracker
import io.adn.sdk.internal.domain.model.ad.AssetType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ad.FullScreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.FullscreenAdLink
import io.adn.sdk.internal.domain.model.ui.ClickCoordinate
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullScreenAdUiState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenAdEndCardConfig
import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class FullscreenAdController(
    private val ad: FullScreenAdEntity,
    val creativeControllers: List<FullScreenAdCreativeController>,
    private val tracker: AdTracker,
    private val linkNavigator: ExternalLinkHandler,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : FullScreenAdCreativeListener, Destroyable {
    private val _adEvent = MutableSharedFlow<FullscreenAdEvent>()
    val adEvent: Flow<FullscreenAdEvent> = _adEvent

    private val _uiState = MutableStateFlow(mapToFullScreenAdUiState(ad))
    val uiState: StateFlow<FullscreenAdUiState> = _uiState.asStateFlow()

    /** What the end card shows: its close and CTA. */
    val endCardConfig = mapToFullscreenAdEndCardConfig(ad)

    /**
     * Each flag is set from the tracker's result, so if tracking fails the next click or display
     * tries again.
     */
    private var clickTracked: Boolean = false
    private var impressionTracked: Boolean = false

    /**
     * The scope is cancelled first, so queued event emissions and in-flight loads stop before the
     * creatives are destroyed.
     */
    override fun destroy() {
        scope.cancel()
        creativeControllers.forEach(Destroyable::destroy)
    }

    /**
     * With no replay or buffer on the shared flow, an event emitted while nothing collects adEvent
     * is dropped.
     */
    private fun emitAdEvent(ev: FullscreenAdEvent): Job = scope.launch { _adEvent.emit(ev) }

    /**
     * Notify the creatives after the current one that the ad has been clicked
     */
    private fun notifyNextCreativesOfAdClick(currentCreativeIndex: Int) {
        // Assumes a creative's index matches its position in creativeControllers; a click on index
        // 0 of three notifies controllers 1 and 2.
        creativeControllers.forEachIndexed { index, controller ->
            if (index > currentCreativeIndex) controller.onPeerCreativeClicked()
        }
    }

    private fun onAdClicked(assetType: AssetType, link: FullscreenAdLink, clickCoordinate: ClickCoordinate? = null) {
        if (!clickTracked) clickTracked = tracker.track(link.clickTrackers)
        // The URL is opened on every click, even after tracking has already succeeded.
        link.url?.let { linkNavigator.open(it) }
        emitAdEvent(FullscreenAdEvent.ClickThrough(assetType, clickCoordinate))
    }

    /**
     * The reward is earned once every video creative has played to its end; a creative with no
     * video has nothing to finish.
     */
    private fun onAdClose() {
        // A non-video controller casts to null, and null != false counts as finished. With two
        // videos where only one has finished, there is no reward. An empty list always rewards.
        if (creativeControllers.all { (it as? FullscreenAdVideoController)?.isFinished != false }) {
            emitAdEvent(FullscreenAdEvent.Rewarded)
        }
        // Dismiss is emitted whether or not the reward was granted.
        emitAdEvent(FullscreenAdEvent.Dismiss)
    }

    /** Display the next creative from the current creative index*/
    private fun showNextCreative(fromIndex: Int, creative: FullScreenAdCreativeController, autoClose: Boolean) {
        _uiState.update { state -> state.copy(currentCreativeIndex = fromIndex) }
        emitAdEvent(FullscreenAdEvent.AdTransition(creative.assetType(), creative.loadingState(), autoClose))
    }

    private fun showEndCard() {
        _uiState.update { state -> state.copy(showEndCard = true) }
        emitAdEvent(FullscreenAdEvent.EndCardShown)
    }

    override fun onCreativeClicked(creative: FullscreenAdCreative, clickCoordinate: ClickCoordinate?) {
        onAdClicked(creative.assetType, creative.link, clickCoordinate)
        notifyNextCreativesOfAdClick(creative.index)
    }

    override fun onCreativeClose(creative: FullscreenAdCreative, autoClose: Boolean) {
        // With two controllers, closing index 0 shows index 1; closing index 1 finds nothing at
        // index 2 and falls through to the end card or dismissal.
        val nextCreativeIndex = creative.index + 1
        val nextCreative = creativeControllers.getOrNull(nextCreativeIndex)

        if (nextCreative != null) {
            showNextCreative(nextCreativeIndex, nextCreative, autoClose)
        } else {
            if (ad.endCardConfig.enabled) {
                showEndCard()
            } else {
                onAdClose()
            }
        }
    }

    override fun onCreativeDisplayed(creative: FullscreenAdCreative) {
        // Impression is emitted only when tracking reports success.
        if (!impressionTracked && tracker.track(ad.impressionTrackers)) {
            impressionTracked = true
            emitAdEvent(FullscreenAdEvent.Impression)
        }
    }

    override fun onCreativeError(creative: FullscreenAdCreative, error: String) {
        emitAdEvent(FullscreenAdEvent.Error(creative.assetType, error))
    }

    override fun onPrivacyPolicyClicked() {
        // Opens a fixed address through the same handler as click-throughs.
        linkNavigator.open("https://www.adnetwork.example/privacy")
    }

    fun onEndCardClicked() {
        // The end card reuses the first creative's click link; with no creatives, the click does
        // nothing, and nothing is tracked or emitted.
        ad.creatives.firstOrNull()?.let { creative ->
            onAdClicked(assetType = AssetType.EndCard, link = creative.link)
        }
    }

    fun onEndCardClose() {
        onAdClose()
    }

    fun show(activity: Activity) {
        for (creativeController in creativeControllers) {
            // The listener is set before loading starts, so load results and errors reach this
            // controller.
            creativeController.setListener(this) // set the ad click listener
            scope.launch { creativeController.load() } // preload creatives
        }

        // Display is launched as a separate coroutine and does not wait for the loads to finish;
        // each creative exposes its own loading state.
        scope.launch {
            FullscreenAdActivity.displayAd(activity, this@FullscreenAdController)
        }
    }
}
