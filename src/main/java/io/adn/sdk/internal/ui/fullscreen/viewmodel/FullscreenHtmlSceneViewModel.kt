/*
 * Loads a fullscreen HTML scene into an MRAID controller and publishes its UI state, forwarding
 * every other scene call to the delegate. loadScene first turns the loading card on, then asks the
 * use case for the scene asset. An HTML asset is loaded from a file or from inline content, unless
 * it was preloaded. The delegate is then told of the success, or an error is reported, and the
 * card is hidden. The controller is kept in a field so that destroy can release it.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity

import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class FullscreenHtmlSceneViewModel internal constructor(
    private val htmlScene: FullscreenAdScene.Html,
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val delegate: FullscreenSceneViewModel,
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Html>,
) : FullscreenSceneViewModel by delegate {

    private var mraidController: MraidController? = null

    // Loads the HTML asset into its MRAID controller unless it was already preloaded.
    private suspend fun loadSceneAsset(
        activity: Activity,
        asset: SceneAsset.Html,
    ) {
        // This is stored before any load is attempted, so destroy() releases the controller even
        // when the load fails.
        mraidController = asset.controller
        val result =
            when {
                // A preloaded asset skips loading entirely and is treated as a successful load.
                asset.isPreloaded -> Result.success(Unit)
                else ->
                    when (asset) {
                        is SceneAsset.Html.FileBased -> {
                            asset.controller.loadFile(
                                activity = activity,
                                filePath = asset.resource.filePath,
                            )
                        }
                        is SceneAsset.Html.ContentBased -> {
                            asset.controller.loadContent(
                                activity = activity,
                                content = asset.content,
                            )
                        }
                    }
            }
        when {
            result.isSuccess -> {
                // The delegate is told of the success before the controller is made ready for
                // display.
                delegate.onLoadSceneSuccess(asset)
                asset.controller.prepareForDisplay()
            }
            else -> {
                // A failed controller load is reported as AssetPreloadError, which is kept apart
                // from the AssetDownloadError used when the asset could not be prepared.
                onError(AdException(AdError.AssetPreloadError))
            }
        }

        // This runs after either branch, so the card is hidden on success and on a failed load
        // alike.
        updateLoadingState(loading = false)
    }

    private suspend fun updateLoadingState(loading: Boolean) {
        // When the config disables the loading card, the UI state is never changed and no delay is
        // spent.
        if (!htmlScene.config.loadingCardEnabled) return

        if (!loading) {
            // Keep the loading card briefly before hiding it.
            delay(600)
        }
        // copy changes only the loading flag and keeps the rest of the HTML scene state.
        sceneUiState.update { it.copy(loading = loading) }
    }

    val uiState: StateFlow<FullscreenAdSceneUiState.Html> = sceneUiState.asStateFlow()

    override fun destroy() {
        // The field is cleared after destroy, so a second call skips the controller and only
        // reaches the delegate.
        mraidController?.destroy()
        mraidController = null
        delegate.destroy()
    }

    override suspend fun loadScene(activity: Activity) {
        // Showing the card has no delay; only hiding it waits.
        updateLoadingState(loading = true)
        prepareAssetsUseCase.loadSceneAsset(activity, htmlScene)
            .onSuccess {
                when (it) {
                    is SceneAsset.Html -> {
                        loadSceneAsset(activity, it)
                    }
                    else -> Unit
                }
            }.onFailure {
                Logger.e("FullscreenHtmlSceneViewModel", it)
                onError(AdException(AdError.AssetDownloadError))
                // This hides the card on the download-failure path, which never reaches the inner
                // loadSceneAsset.
                updateLoadingState(loading = false)
            }
    }
}
