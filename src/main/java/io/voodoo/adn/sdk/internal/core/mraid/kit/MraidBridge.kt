/*
 * Declares the channel between the controller and the ad's JavaScript. It covers loading content
 * into an attached MraidWebView, a shared stream of MRAID commands coming from the ad, and send
 * methods that push state, properties and errors back to it.
 */
package io.voodoo.adn.sdk.internal.core.mraid.kit

import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidJsCommand
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.SharedFlow

internal interface MraidBridge : Destroyable {
    /**
     * The controller calls this before each load, so the content goes into the new WebView.
     */
    fun attachView(view: MraidWebView)
    suspend fun loadHtmlContent(html: String): Result<Unit, String>
    suspend fun loadUrlContent(url: String): Result<Unit, String>
    val mraidJsCommands: SharedFlow<MraidJsCommand>
    fun sendMraidError(command: MraidJsCommand, msg: String)
    fun sendMraidIsViewable(isViewable: Boolean)
    fun sendMraidPlacementType(placementType: MraidPlacementType)
    fun sendMraidReady()
    fun sendMraidScreenMetrics(screenMetrics: MraidScreenMetrics)
    fun sendMraidSupports(
        sms: Boolean,
        tel: Boolean,
        calendar: Boolean,
        storePicture: Boolean,
        inlineVideo: Boolean
    )

    fun sendMraidViewState(state: MraidViewState)
}
