/*
 * Base controller for one fullscreen creative: it seeds a UI state flow from the creative and
 * optional promoted app, and forwards display, close, error, click and privacy-policy events to a
 * single listener. Subclasses write through creativeUiState and expose the read-only uiState. An
 * error drops the close delay to zero. The first click, on this creative or a peer, makes the
 * close control fully opaque, and only once. destroy drops the listener, so events raised after it
 * reach no one.
 */
package io.adn.sdk.internal.ui.fullscreen.controller

import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.AssetType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.ClickCoordinate
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullScreenCreativeUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdCreativeUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal abstract class BaseFullScreenAdCreativeController<T : FullscreenAdCreative>(
    protected val creative: T,
    protected val promotedApp: AdPromotedApp?,
) : FullScreenAdCreativeController {

    protected var creativeListener: FullScreenAdCreativeListener? = null
    /**
     * Set by updateClickStatus so the close-alpha update happens at most once per controller.
     */
    protected var adAlreadyClicked: Boolean = false

    protected val creativeUiState: MutableStateFlow<FullscreenAdCreativeUiState<T>> =
        MutableStateFlow(creative.mapToFullScreenCreativeUiState(promotedApp))
    val uiState: StateFlow<FullscreenAdCreativeUiState<T>> =
        creativeUiState.asStateFlow()

    override fun assetType(): AssetType = creative.assetType

    /**
     * Reads the current flow value, so it reflects any update subclasses have applied.
     */
    override fun loadingState(): LoadingState = creativeUiState.value.loadState

    override fun destroy() {
        creativeListener = null
    }

    override fun setListener(listener: FullScreenAdCreativeListener) {
        creativeListener = listener
    }

    fun onDisplayed() {
        creativeListener?.onCreativeDisplayed(creative)
    }

    fun onClose() {
        creativeListener?.onCreativeClose(creative)
    }

    fun onError(error: String) {
        // Zeroing the delay before notifying lets the close control appear at once after a
        // failure.
        creativeUiState.update { state ->
            state.copy(
                effectiveCloseConfig = state.effectiveCloseConfig.copy(delayInSeconds = 0)
            )
        }
        creativeListener?.onCreativeError(creative, error)
    }

    fun onClicked(clickCoordinate: ClickCoordinate? = null) {
        creativeListener?.onCreativeClicked(creative, clickCoordinate)
        // The listener hears every click, but the close state changes only on the first.
        updateClickStatus()
    }

    /**
     * A click on another creative reveals this one's close control without notifying this
     * listener.
     */
    override fun onPeerCreativeClicked() {
        updateClickStatus()
    }
	
    private fun updateClickStatus() {
        if (!adAlreadyClicked) {
            adAlreadyClicked = true
            creativeUiState.update {
                it.copy(
                    effectiveCloseConfig = it.effectiveCloseConfig.copy(alpha = 1f)
                )
            }
        }
    }

    fun onPrivacyPolicyClicked() {
        creativeListener?.onPrivacyPolicyClicked()
    }

}
