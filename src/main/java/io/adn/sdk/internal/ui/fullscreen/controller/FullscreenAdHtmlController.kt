/*
 * Loads an HTML creative through the MRAID loader, keyed by its resourceId, and exposes the
 * resulting MRAID controller in the scene state. It also reports success or failure in the
 * inherited creativeUiState. On destroy it releases the controller and removes the web asset from
 * the loader.
 */
package io.adn.sdk.internal.ui.fullscreen.controller

import android.app.Activity
import io.adn.sdk.internal.data.source.loader.mraid.MraidLoader
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenHtmlSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class FullscreenAdHtmlController(
    val activity: Activity,
    creative: FullscreenAdCreative.Html,
    promotedApp: AdPromotedApp?,
    val loader: MraidLoader,
    isLastScene: Boolean,
) : BaseFullScreenAdCreativeController<FullscreenAdCreative.Html>(creative, promotedApp) {
    /**
     * The scene starts with no controller; one is filled in only after a successful load.
     */
    private val htmlUiState = MutableStateFlow(creative.mapToFullscreenHtmlSceneUiState(promotedApp, isLastScene, null))
    /** What the HTML screen shows: the MRAID controller once loaded. */
    val sceneUiState: StateFlow<FullscreenAdSceneUiState.Html> = htmlUiState.asStateFlow()

    var mraidController: MraidController? = null
        private set

    override fun destroy() {
        super.destroy()
        mraidController?.destroy()
        loader.removeWebAsset(creative.resourceId)
    }

    override suspend fun load() {
        loader.getOrLoadWebAsset(activity, creative.resourceId, creative.content)
            .onSuccess { controller ->
                mraidController = controller
                // The controller is published before the load state turns SUCCESS, so anything
                // that reads the scene state after seeing SUCCESS finds the controller already
                // set.
                htmlUiState.update { it.copy(controller = controller) }
                creativeUiState.update { state ->
                    state.copy(loadState = LoadingState.SUCCESS)
                }
                // prepareForDisplay runs only after both states are updated.
                controller.prepareForDisplay()
            }.onFailure {
                // On failure, mraidController stays null and the scene state keeps its null
                // controller.
                creativeUiState.update { state ->
                    state.copy(loadState = LoadingState.FAIL)
                }
            }
    }
}
