/*
 * Defines the contract shared by the fullscreen scene view models. It covers loading a scene
 * against an Activity and reacting to app lifecycle, click, close, skip and error events. It also
 * covers reporting rendering state and buffering position, and notifying a listener. The HTML and
 * image view models implement it by delegation, so the shared behaviour sits in one implementation
 * and each scene type adds only its own state.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity

import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.publisher.AdnClickElement

interface FullscreenSceneViewModel : Destroyable {
    val closeCountdown: LifecycleCountdown
    val scene: FullscreenAdScene
    val sceneCloseMetrics: SceneCloseMetrics
    val isAdClicked: Boolean

    fun hideAdControls()
    suspend fun loadScene(activity: Activity)
    fun onAppBackground()
    fun onAppForeground()
    /**
     * The defaults let callers pass only the element; such a click has no position and counts as
     * user-initiated.
     */
    fun onClickThrough(
        element: AdnClickElement,
        clickPosition: ClickPosition? = null,
        isUserInitiated: Boolean = true,
    )
    fun onClose(autoClose: Boolean)
    fun onDisplayed()
    /**
     * An error can be reported either as an AdException or as a plain message string.
     */
    fun onError(error: AdException)
    fun onError(error: String)
    fun onLoadSceneSuccess(asset: SceneAsset)
    fun onPeerSceneClicked()
    fun onPrivacyPolicyClicked()
    fun onSceneSkipped()
    fun onShow()
    fun renderingState(): RenderingState
    fun setListener(listener: FullscreenSceneListener)
    fun trackUserInteraction(type: UserInteractionType)
    fun updateBufferingPosition(positionSec: Double)
}
