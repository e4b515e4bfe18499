/*
 * Holds the UI state and lifecycle of one fullscreen ad scene. It maps the scene and promoted app
 * to an initial state, fills in the asset once the loader succeeds, and forwards display, click,
 * close, error and privacy events to one optional listener. renderingState starts at Progress. It
 * becomes Success after a load and Failure after any error, and onClose reads it to decide how the
 * show diagnostic is reported. Clicks and errors both force the close control to full progress.
 * destroy drops the listener and asks the loader to remove the scene.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal open class BaseFullscreenSceneViewModel(
    adScene: FullscreenAdScene,
    promotedApp: AdPromotedApp?,
    protected val loader: FullscreenAdSceneLoader,
    private val diagnosticReporter: DiagnosticReporter
) : FullscreenSceneViewModel {

    override val scene: FullscreenAdScene = adScene
    private var sceneListener: FullscreenSceneListener? = null
    /**
     * Nothing ever sets this back to Progress. A later onError overwrites Success with Failure.
     */
    private var renderingState: RenderingState = RenderingState.Progress

    /**
     * Both events are built once, so onShow's reportStart and onClose's final report use the same
     * show event object.
     */
    private val diagnosticSceneShow = DiagnosticEventBuilder.FullscreenSceneShow(scene = adScene)
    private val diagnosticAdClick = DiagnosticEventBuilder.FullscreenAdClick(scene = adScene)

    /**
     * Makes sure the close-config change happens only once, whether the first click came from this
     * scene or from a peer.
     */
    protected var adAlreadyClicked: Boolean = false

    protected val sceneUiState = MutableStateFlow(
        value = adScene.mapToFullscreenSceneUiState(promotedApp)
    )
    val uiState: StateFlow<FullscreenAdSceneUiState> = sceneUiState.asStateFlow()

    fun onDisplayed() {
        sceneListener?.onSceneDisplayed(scene = scene)
    }


    /**
     * Sets a listener to be notified about scene events.
     */
    override fun setListener(listener: FullscreenSceneListener) {
        sceneListener = listener
    }

    /**
     * On failure the original throwable is only logged. The listener gets an AssetDownloadError,
     * which also sets Failure and reveals the close control.
     */
    override suspend fun loadScene(activity: Activity) {
        loader.loadScene(activity = activity, scene = scene)
            .onSuccess(::onLoadSceneSuccess)
            .onFailure {
                Logger.e("FullscreenSceneViewModel", it)
                onError(error = AdException(error = AdError.AssetDownloadError))
            }
    }

    fun onShow() {
        diagnosticReporter.reportStart(event = diagnosticSceneShow)
    }

    fun onClose(autoClose: Boolean = false) {
        diagnosticSceneShow.updateAutoCloseProperty(autoClose = autoClose)
        // For example, if loading failed and the user then closes, reportFailure gets the stored
        // exception. While the state is still Progress, nothing is reported.
        when(val sceneState = renderingState){
            is RenderingState.Failure -> diagnosticReporter.reportFailure(
                event = diagnosticSceneShow,
                throwable = sceneState.exception
            )

            RenderingState.Success -> diagnosticReporter.reportSuccess(event = diagnosticSceneShow)

            RenderingState.Progress -> { /* noop */
            }
        }

        sceneListener?.onSceneClose(scene = scene)
        // Clearing the listener after close means later errors or clicks reach no one.
        sceneListener = null
    }

    fun onClicked(element: AdnClickElement) {

        sceneListener?.onSceneClicked(scene = scene)
        // The listener and the click diagnostic fire on every click, but the close state changes
        // only on the first one.
        updateClickState()

        with(diagnosticAdClick) {
            updateElementIdProperty(elementId = element)
        }
        diagnosticReporter.reportEvent(diagnosticAdClick)
    }

    fun onError(error: AdException) {
        renderingState = RenderingState.Failure(
            exception = error
        )
        updateErrorState()
        sceneListener?.onSceneError(
            scene = scene,
            error = error
        )
    }

    /**
     * A string error is wrapped as an AssetRenderingError that carries the message, then goes
     * through the same path as other errors.
     */
    fun onError(error: String) {
        onError(error = AdException(error = AdError.AssetRenderingError, message = error))
    }

    fun onPrivacyPolicyClicked() {
        sceneListener?.onPrivacyPolicyClicked()
    }

    /**
     * Only the asset is replaced; every other field of the UI state is copied unchanged.
     */
    protected fun onLoadSceneSuccess(asset: SceneAsset){
        renderingState = RenderingState.Success
        sceneUiState.update {
            it.copy(asset = asset)
        }
    }

    override fun renderingState(): RenderingState = renderingState

    /**
     * A peer click changes only the close state here. The listener is not called and no diagnostic
     * is reported.
     */
    override fun onPeerSceneClicked() = updateClickState()

    private fun updateClickState() {
        if (!adAlreadyClicked) {
            adAlreadyClicked = true
            sceneUiState.update {
                it.copy(
                    closeConfig = it.effectiveCloseConfig.copy(displayProgress = 1f)
                )
            }
        }
    }

    /**
     * Starts from effectiveCloseConfig. Setting the waiting delay to 0 and the progress to 1f
     * shows the close control with no wait after an error.
     */
    private fun updateErrorState() {
        sceneUiState.update {
            it.copy(
                closeConfig = it.effectiveCloseConfig.copy(
                    initialWaitingDelay = 0,
                    displayProgress = 1f
                )
            )
        }
    }

    override fun destroy() {
        sceneListener = null
        // The listener is cleared first, so no events go out while or after the loader removes the
        // scene by its uuid.
        loader.removeScene(sceneUuid = scene.uuid)
    }
}
