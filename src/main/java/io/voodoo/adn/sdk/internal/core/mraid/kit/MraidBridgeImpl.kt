package io.voodoo.adn.sdk.internal.core.mraid.kit

import android.net.Uri
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidJsCommand
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

/**
 * Talks to adn.mraid.js in the WebView: mraid:// navigations become commands, state goes out as
 * calls to window.mraidbridge.
 */
internal class MraidBridgeImpl : MraidBridge, MraidJsCommandListener {
    private var webView: MraidWebView? = null
    /**
     * tryEmit never suspends: with no collector the command is dropped, and with collectors it
     * fails once 16 commands are waiting.
     */
    private val _mraidJsCommands = MutableSharedFlow<MraidJsCommand>(extraBufferCapacity = 16)
    override val mraidJsCommands: SharedFlow<MraidJsCommand> = _mraidJsCommands

    override fun attachView(view: MraidWebView) {
        webView = view
        view.setMraidJsCommandListener(this)
    }

    override suspend fun loadHtmlContent(html: String): Result<Unit, String> =
        webView?.loadContentHtml(html) ?: Result.Failure("No MRAID WebView")

    override suspend fun loadUrlContent(url: String): Result<Unit, String> =
        webView?.loadContentUrl(url) ?: Result.Failure("No MRAID WebView")

    override fun handleMraidUrlLoading(url: String): Boolean {
        val uri = Uri.parse(url)
        // Any other scheme returns false, so the WebView loads the URL itself.
        if (uri.scheme != "mraid") return false
        val command = MraidJsCommand.from(uri)
        // A command that cannot be parsed is not emitted, yet the page still gets
        // nativeCallComplete.
        if (command != null) _mraidJsCommands.tryEmit(command)
        // A null host goes out as the JavaScript literal null.
        call("nativeCallComplete", uri.host)
        return true
    }

    override fun sendMraidError(command: MraidJsCommand, msg: String) = call("notifyErrorEvent", msg, command.commandString)

    override fun sendMraidIsViewable(isViewable: Boolean) = call("setIsViewable", isViewable)

    override fun sendMraidPlacementType(placementType: MraidPlacementType) = call("setPlacementType", placementType.value)

    override fun sendMraidReady() = call("notifyReadyEvent")

    /**
     * Max size is the full screen, and the default position is the current one.
     */
    override fun sendMraidScreenMetrics(screenMetrics: MraidScreenMetrics) = with(screenMetrics) {
        call("setScreenSize", screenWidthDp, screenHeightDp)
        call("setMaxSize", screenWidthDp, screenHeightDp)
        call("setCurrentPosition", currentXDp, currentYDp, currentWidthDp, currentHeightDp)
        call("setDefaultPosition", currentXDp, currentYDp, currentWidthDp, currentHeightDp)
    }

    override fun sendMraidSupports(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean) =
        call("setSupports", sms, tel, calendar, storePicture, inlineVideo)

    override fun sendMraidViewState(state: MraidViewState) = call("setState", state.value)

    override fun destroy() {
        webView = null
    }

    private fun call(function: String, vararg args: Any?) {
        // Strings are JSON-quoted so quotes and backslashes stay inside the literal, and other
        // values use toString; for example call("setScreenSize", 360, 640) sends
        // mraidbridge.setScreenSize(360,640).
        val params = args.joinToString(",") { if (it is String) JSONObject.quote(it) else it.toString() }
        // The window.mraidbridge check skips the call when the page has no bridge yet, and the
        // result is ignored.
        webView?.evaluateJavascript("window.mraidbridge && mraidbridge.$function($params)", null)
    }
}
