/*
 * Holds one fullscreen creative's UI state in a MutableStateFlow built from the creative and
 * promoted app, and exposes it read-only as uiState. loadCreativeResource sets the load state. A
 * failure goes through onError, which records the error, makes the close button available at once
 * and notifies the listener. A click, from this creative or a peer, fills the close progress once.
 * onShow reports the diagnostic start and onClose reports success or failure, so onShow belongs
 * before onClose. Callbacks reach only a listener set through setListener, and destroy clears it.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.domain.model.ui.toLoadingState
import io.adn.sdk.internal.domain.repository.AdCreativeLoader
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullScreenCreativeUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdCreativeUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Base ViewModel for fullscreen ad creatives (Image, Video, HTML)
 *
 * Manages:
 * - Close button state (delay, progress)
 * - Loading lifecycle of the creative resource
 * - Overlay UI state (clicks, close button visibility)
 *
 * Extended by specific implementations:
 * - FullscreenImageCreativeViewModel: image creatives
 * - FullscreenVideoCreativeViewModel: tracks playback, mute and video progress
 * - FullscreenHtmlCreativeViewModel: controls MRAID/HTML content display
 *
 */
internal open class BaseFullscreenCreativeViewModel<T : FullscreenAdCreative>(
    private val activity: Activity,
    val creative: T,
    promotedApp: AdPromotedApp?,
    protected val loader: AdCreativeLoader,
    private val diagnosticReporter: DiagnosticReporter,
) : FullscreenCreativeViewModel {

    /**
     * Set by the first click from this creative or a peer, so later clicks leave the UI state
     * alone; subclasses read it too.
     */
    protected var adAlreadyClicked = false
    /**
     * Decides whether onClose reports failure or success; nothing here resets it, so a later
     * successful load leaves an earlier error in place.
     */
    private var creativeError: AdException? = null
    /**
     * Null until setListener and again after destroy; each callback uses a safe call, so events
     * outside that window are dropped.
     */
    private var creativeListener: FullscreenCreativeListener? = null

    // Diagnostic events tracking
    private val diagnosticCreativeShow = DiagnosticEventBuilder.FullscreenSceneShow(creative)
    /**
     * Each builder is made once per view model, so onShow and onClose act on the same show event.
     */
    private val diagnosticAdClick = DiagnosticEventBuilder.FullscreenAdClick(creative)

    /**
     * Every later change copies this state through update rather than replacing it.
     */
    private val creativeUiState = MutableStateFlow(
        mapToFullScreenCreativeUiState(
            creative = creative,
            promotedApp = promotedApp,
        )
    )

    /**
     * Checks if the creative is currently loading
     */
    private val isLoading: Boolean get() = creativeUiState.value.loadState == LoadingState.PROGRESS

    val uiState: StateFlow<FullscreenAdCreativeUiState<T>> = creativeUiState.asStateFlow()

    /**
     * A local resource means nothing is loaded and the state goes straight to SUCCESS. Otherwise
     * the loader's Result is first mapped to a load state, and only then is a failure's exception
     * turned into an AdException and sent to onError.
     */
    override suspend fun loadCreativeResource() {
        if (creative.localResource() != null) {
            updateLoadingState(LoadingState.SUCCESS)
        } else {
            val result = loader.loadCreative(activity = activity, creative = creative)
            updateLoadingState(result.toLoadingState())
            result.exceptionOrNull()?.let {
                onError(it.toAdException())
            }
        }
    }

    private fun onError(exception: AdException) {
        creativeError = exception
        updateErrorState()
        creativeListener?.onCreativeError(creative, exception)
    }

    /**
     * Fills the close progress but keeps closeDelay, unlike an error, which also zeroes the delay.
     */
    private fun updateClickState() {
        if (!adAlreadyClicked) {
            adAlreadyClicked = true
            // Update close button configuration
            creativeUiState.update { state ->
                state.copy(
                    effectiveCloseConfig = state.effectiveCloseConfig.copy(
                        closeProgress = 1f,
                    )
                )
            }
        }
    }

    /**
     * A zero delay and full progress make the close button usable right away after a failure.
     */
    private fun updateErrorState() {
        // Update close button configuration
        creativeUiState.update { state ->
            state.copy(
                effectiveCloseConfig = state.effectiveCloseConfig.copy(
                    closeDelay = 0,
                    closeProgress = 1f,
                )
            )
        }
    }

    private fun updateLoadingState(loadingState: LoadingState) {
        creativeUiState.update { state ->
            state.copy(loadState = loadingState)
        }
    }

    /**
     * Only drops the listener; subclasses add their own cleanup.
     */
    override fun destroy() {
        creativeListener = null
    }

    fun onClicked() {
        creativeListener?.onCreativeClicked(creative)
        updateClickState()
        diagnosticReporter.reportClick(diagnosticAdClick)
    }

    /**
     * Closing while the load state is still PROGRESS counts as an error. A close tapped before the
     * loader returns is therefore reported as the failure "Creative is not ready yet", not as
     * success. The autoClose flag is set on the show event before either report, and the listener
     * hears about the close last.
     */
    fun onClose(autoClose: Boolean = false) {
        if (isLoading) {
            onError(
                AdException(
                    errorEnum = AdError.CreativeRenderError,
                    message = "Creative is not ready yet",
                )
            )
        }
        if (creativeError != null) {
            diagnosticCreativeShow.updateAutoCloseProperty(autoClose)
            diagnosticReporter.reportFailure(diagnosticCreativeShow, creativeError!!)
        } else {
            diagnosticCreativeShow.updateAutoCloseProperty(autoClose)
            diagnosticReporter.reportSuccess(diagnosticCreativeShow)
        }
        creativeListener?.onCreativeClose(creative)
    }

    fun onDisplayed() {
        creativeListener?.onCreativeDisplayed(creative)
    }

    /**
     * Wraps a plain message as a CreativeRenderError and handles it like a load failure.
     */
    fun onError(error: String) {
        onError(
            AdException(
                errorEnum = AdError.CreativeRenderError,
                message = error,
            )
        )
    }

    /**
     * A click on another creative unlocks this close button the same way, with no listener call
     * and no click report.
     */
    override fun onPeerCreativeClicked() {
        updateClickState()
    }

    fun onPrivacyPolicyClicked() {
        creativeListener?.onPrivacyPolicyClicked()
    }

    fun onShow() {
        // Report diagnostic start for scene/creative show
        diagnosticReporter.reportStart(diagnosticCreativeShow)
    }

    override fun setListener(listener: FullscreenCreativeListener) {
        creativeListener = listener
    }
}
