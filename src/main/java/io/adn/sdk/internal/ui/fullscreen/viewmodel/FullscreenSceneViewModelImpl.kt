package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity

import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.common.utils.OnceExecutor
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToClickData
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdLifecycleEvent
import io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters.FullscreenSceneStateUpdater
import io.adn.sdk.publisher.AdnClickElement

/**
 * Base implementation of [FullscreenSceneViewModel].
 *
 * Manages shared scene state, lifecycle events and scene-level callbacks; it knows nothing
 * about the media type. Media-specific ViewModels (e.g., [FullscreenVideoSceneViewModel])
 * wrap this class via Kotlin delegation (`by`).
 *
 * Lifecycle-guarded events ([lifecycleExecutor]) run at most once:
 * - [onShow] / [onDisplayed] — when the scene becomes visible
 * - [onClickThrough] — on the first click, making the close button fully clickable
 * - [destroy] — cleanup of the scene assets
 *
 * @param diagnosticReporter Diagnostic event reporter for error tracking.
 * @param stateUpdater Handles UI state transitions for the scene.
 * @param sceneCloseMetricsCollector Tracks scene show/close metrics.
 */
internal class FullscreenSceneViewModelImpl(
    override val scene: FullscreenAdScene,
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val stateUpdater: FullscreenSceneStateUpdater,
    private val sceneCloseMetricsCollector: SceneCloseMetricsCollector,
) : FullscreenSceneViewModel {
    /**
     * Null once the scene is closed or destroyed, so any callback after that point is dropped
     * rather than delivered.
     */
    private var sceneListener: FullscreenSceneListener? = null
    /**
     * Set by a store click and cleared in finalizeClose, so returning to the foreground closes the
     * scene at most once per store redirect.
     */
    private var shouldCloseAfterStoreRedirect: Boolean = false

    // Delay and tick interval in milliseconds
    override val closeCountdown: LifecycleCountdown =
        LifecycleCountdown(scene.config.closeConfig.delay * 1000L, 1000L)

    /**
     * Rendering state tracking for success/failure reporting to diagnostics.
     */
    private var renderingState: RenderingState = RenderingState.Progress

    /**
     * Keyed by event, so each of Shown, Displayed, Clicked and Destroyed runs its block at most
     * once; hasRun(Clicked) is what isAdClicked reports.
     */
    private val lifecycleExecutor = OnceExecutor<FullscreenAdLifecycleEvent>()

    /**
     * Records when the ad became visible, passed to [mapToClickData] for click analytics.
     */
    private var showTime: Long? = null

    private val diagnosticSceneShow = DiagnosticEventBuilder.FullscreenSceneShow(scene)
    private val diagnosticAdClick = DiagnosticEventBuilder.FullscreenAdClick(scene)

    /** Called when a download or rendering error occurs, stores the error for diagnostic failure report. */
    override fun onError(error: AdException) {
        // Stored first so that a later onClose reports this failure instead of success.
        renderingState = RenderingState.Failure(error)
        stateUpdater.updateCloseClickableRatioState(1f)
        // Resetting to zero lets the user close the failed scene right away instead of waiting out
        // the configured delay.
        closeCountdown.reset(0L)
        sceneListener?.onSceneError(scene, error)
    }

    /** Convenience overload that wraps a raw message into [AdError.AssetRenderingError]. */
    override fun onError(error: String) = onError(AdException(AdError.AssetRenderingError, error))

    /** Transitions UI to the success state with the prepared scene asset. */
    override fun onLoadSceneSuccess(asset: SceneAsset) {
        renderingState = RenderingState.Success
        stateUpdater.updateAssetState(asset)
    }

    /**
     * Handles a click on the ad. The first click makes the close button fully clickable.
     * A click that goes to the store closes the scene once the app returns to the foreground.
     */
    override fun onClickThrough(
        element: AdnClickElement,
        clickPosition: ClickPosition?,
        isUserInitiated: Boolean,
    ) {
        // Every click is recorded and forwarded; only the close-button update is limited to the
        // first click.
        sceneCloseMetricsCollector.onClickThrough(element)
        notifySceneClick(element, clickPosition, isUserInitiated)
        checkAndUpdateClickState()
        reportDiagnosticClick(element)
        // Checked last so the click is fully reported before the scene is marked to close on the
        // return from the store.
        handleStoreRedirectionIfNeeded(element)
    }

    private fun handleStoreRedirectionIfNeeded(element: AdnClickElement) {
        if (element is AdnClickElement.GoToStore) {
            shouldCloseAfterStoreRedirect = true
        }
    }

    /**
     * Records the show time, tracks the scene show and reports the diagnostic start.
     */
    override fun onShow() {
        // showTime is only set here, so a click before onShow passes a null showTime to the click
        // data.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Shown) {
            showTime = System.currentTimeMillis()
            sceneCloseMetricsCollector.onSceneShow()
            diagnosticReporter.reportStart(diagnosticSceneShow)
        }
    }

    /** Forwards the Displayed event exactly once to the scene listener. */
    override fun onDisplayed() {
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Displayed) {
            sceneListener?.onSceneDisplayed(scene)
        }
    }

    override fun renderingState(): RenderingState {
        return renderingState
    }

    /**
     * Updates the buffering position for diagnostic purposes.
     *
     * @param positionSec Current buffering position in seconds
     */
    override fun updateBufferingPosition(positionSec: Double) {
        diagnosticSceneShow.updateBufferingPosition(positionSec)
    }

    /**
     * Handles close of the scene.
     * After close, sceneListener is nulled to prevent zombie callbacks.
     *
     * @param autoClose Whether the scene was closed automatically.
     */
    override fun onClose(autoClose: Boolean) {
        // The close flag must be set on diagnosticSceneShow before it is reported, and the
        // listener must be notified before finalizeClose nulls it.
        trackClose(autoClose)
        reportRenderingState()
        finalizeClose()
    }

    override val isAdClicked: Boolean
        get() = lifecycleExecutor.hasRun(FullscreenAdLifecycleEvent.Clicked)

    override val sceneCloseMetrics: SceneCloseMetrics
        get() = sceneCloseMetricsCollector.buildMetrics()

    override fun trackUserInteraction(type: UserInteractionType) {
        sceneCloseMetricsCollector.onUserInteraction(type)
    }

    override fun onAppBackground() {
        sceneCloseMetricsCollector.onAppBackground()
    }

    override fun onAppForeground() {
        sceneCloseMetricsCollector.onAppForeground()
        // Counts as a manual close; finalizeClose clears the flag, so later foreground events do
        // not close again.
        if (shouldCloseAfterStoreRedirect) {
            onClose(false)
        }
    }

    override fun onPeerSceneClicked() = checkAndUpdateClickState()

    override fun onSceneSkipped() {
        sceneCloseMetricsCollector.onSceneSkipped()
    }

    /** Notifies the listener that the privacy policy was clicked. */
    override fun onPrivacyPolicyClicked() {
        sceneListener?.onPrivacyPolicyClicked()
    }

    override fun hideAdControls() {
        stateUpdater.updateAdControlsVisibility(false)
    }

    override fun setListener(listener: FullscreenSceneListener) {
        this.sceneListener = listener
    }

    /**
     * Cleans up scene assets and nulls the listener to prevent zombie callbacks.
     */
    override fun destroy() {
        // Does not notify the listener of a close; it only drops the listener and frees the
        // assets.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Destroyed) {
            sceneListener = null
            prepareAssetsUseCase.clearSceneAssets(scene)
        }
    }

    override suspend fun loadScene(activity: Activity) {
        // Promoted app assets go first; a scene without a promoted app skips straight to the scene
        // asset.
        loadPromotedAppAssets()
        loadSceneAssets(activity)
    }

    /**
     * Loads the promoted app assets when the scene has a promoted app.
     */
    private fun loadPromotedAppAssets() {
        scene.promotedApp?.let { promotedApp ->
            val promotedAppState = prepareAssetsUseCase.loadPromotedAppAsset(promotedApp)
            // A null result leaves the promoted app state unchanged.
            if (promotedAppState != null) {
                stateUpdater.updatePromotedAppState(promotedAppState)
            }
        }
    }

    /**
     * Loads the scene asset via [PrepareFullscreenSceneAssetsUseCase] and updates
     * the rendering state with the result.
     */
    suspend fun loadSceneAssets(activity: Activity) {
        // Any failure is reported as AssetDownloadError; the original cause only reaches the log.
        prepareAssetsUseCase.loadSceneAsset(activity, scene).fold(
            onSuccess = { asset -> onLoadSceneSuccess(asset) },
            onFailure = { error ->
                Logger.e("FullscreenSceneViewModelImpl", error)
                onError(AdException(AdError.AssetDownloadError))
            },
        )
    }

    // region — Private helpers

    private fun checkAndUpdateClickState() {
        // Later clicks leave the ratio alone, since it is already at its maximum.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Clicked) {
            stateUpdater.updateCloseClickableRatioState(CLICK_ENABLED_RATIO)
        }
    }

    private fun reportRenderingState() {
        // A scene closed while still in Progress sends neither a success nor a failure report.
        when (val state = renderingState) {
            is RenderingState.Failure -> {
                diagnosticReporter.reportFailure(diagnosticSceneShow, state.exception)
            }

            RenderingState.Success -> {
                diagnosticReporter.reportSuccess(diagnosticSceneShow)
            }

            else -> {
                // No diagnostic for other states
            }
        }
    }

    private fun trackClose(autoClose: Boolean) {
        sceneCloseMetricsCollector.onSceneClose(autoClose)
        diagnosticSceneShow.updateAutoCloseProperty(autoClose)
    }

    private fun finalizeClose() {
        sceneListener?.onSceneClose(scene)
        // Cleared here so a pending store redirect cannot close the scene a second time.
        shouldCloseAfterStoreRedirect = false
        sceneListener = null
    }

    private fun notifySceneClick(
        element: AdnClickElement,
        clickPosition: ClickPosition?,
        isUserInitiated: Boolean,
    ) {

        // The negation of isUserInitiated is passed as the fifth argument.
        val clickData =
            mapToClickData(
                scene.id,
                scene.creativeAnalyticsType(),
                element,
                clickPosition,
                !isUserInitiated,
                showTime = showTime,
            )

        sceneListener?.onSceneClicked(scene, clickData)
    }

    private fun reportDiagnosticClick(element: AdnClickElement) {
        // The builder is shared across clicks, so the element must be set again before each
        // report.
        diagnosticAdClick.updateElementIdProperty(element)
        diagnosticReporter.reportEvent(diagnosticAdClick)
    }
    // endregion

    private companion object {
        /** Close button becomes fully clickable after user interacts with the ad. */
        const val CLICK_ENABLED_RATIO = 1f
    }
}
