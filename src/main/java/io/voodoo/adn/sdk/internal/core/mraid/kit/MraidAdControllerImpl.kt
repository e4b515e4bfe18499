/*
 * Hosts an MRAID ad in a FrameLayout. It loads HTML or a URL into a fresh MraidWebView through the
 * bridge, then drives the MRAID handshake and the view-state machine. load must succeed before
 * show makes the view visible and reports an impression. A successful load starts the bridge,
 * which pushes the initial properties, begins collecting JavaScript commands and, for
 * non-interstitial placements, forwards visibility and screen metric changes. After loading, every
 * handler reads mraidViewState and changes it only through setMraidViewState. All collection and
 * event emission run in scope, which destroy cancels.
 */
package io.voodoo.adn.sdk.internal.core.mraid.kit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.shared.kit.isHttpUrl
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidJsCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * By default flow collection and event emission run on the main dispatcher, which the view changes
 * made in the handlers require.
 */
internal class MraidAdControllerImpl(
    private val context: Context,
    private val placementType: MraidPlacementType,
    private val visualMetricsTracker: MraidViewVisualMetricsTracker = MraidViewVisualMetricsTracker(context),
    private val mraidBridge: MraidBridge = MraidBridgeImpl(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : MraidAdController {
    /**
     * This container stays the same across reloads: callers embed it once, and each load swaps the
     * WebView inside it.
     */
    private val adViewContainer: FrameLayout = FrameLayout(context)
    /**
     * Null before the first load and while a load is in progress; handleLoadResult sets it once
     * per load.
     */
    private var loadResult: Result<Unit, String>? = null
    private var mraidWebView: MraidWebView? = null
    /**
     * Stays Loading until a successful load moves it to Default, and is reset to Loading at the
     * start of each load.
     */
    private var mraidViewState: MraidViewState = MraidViewState.Loading
    override fun adView(): FrameLayout {
        return adViewContainer
    }

    override fun destroy() {
        // Any exception ends the sequence silently, so the steps after a failing one are skipped.
        // Cancelling scope first stops the command and metrics collectors before the views they
        // touch are released.
        runCatching {
            scope.cancel()
            visualMetricsTracker.destroy()
            mraidWebView?.destroy()
            mraidWebView = null
            mraidBridge.destroy()
        }
    }

    override fun isLoaded(): Boolean {
        return loadResult is Result.Success
    }

    /**
     * Has no replay or buffer, so an event emitted while nothing collects is dropped, and emit
     * suspends until the collectors take it.
     */
    private val _event: MutableSharedFlow<MraidAdControllerEvent> = MutableSharedFlow()
    override val event: Flow<MraidAdControllerEvent> = _event

    private fun attachView() {
        val mraidWebView = MraidWebView(context).apply {
            id = ViewCompat.generateViewId()
        }

        adViewContainer.apply {
            removeAllViews()
            // Any earlier WebView is removed from the container first.
            addView(mraidWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // The earlier WebView of a reload is released, not only removed.
        this.mraidWebView?.destroy()
        // Both collaborators are switched to the new WebView, and the field is updated last, after
        // the old instance it held was destroyed.
        visualMetricsTracker.attachView(mraidWebView)
        mraidBridge.attachView(mraidWebView)
        mraidWebView.visibility = View.VISIBLE
        this.mraidWebView = mraidWebView
    }

    private fun fireMraidJsCommandError(command: MraidJsCommand, msg: String) {
        mraidBridge.sendMraidError(command, msg)
    }

    private fun handleLoadResult(result: Result<Unit, String>) {
        // Keeps the first result recorded since load cleared the field, so a later call for the
        // same load is ignored.
        if (this.loadResult != null) return
        this.loadResult = result
        when (result) {
            is Result.Failure -> {
                setAdViewVisibility(false)

            }
            is Result.Success -> {
                startMraidBridge()
            }
        }
    }

    private fun handleMraidJsCommandClose() {
        mraidWebView ?: return

        // Close steps back one level: Resized or Expanded returns to Default, Default goes to
        // Hidden and reports Dismiss, and Loading or Hidden is ignored. For example, an expanded
        // banner that closes twice ends Hidden with a single Dismiss.
        if (mraidViewState == MraidViewState.Default) {
            setMraidViewState(MraidViewState.Hidden)
            onEvent(MraidAdControllerEvent.Dismiss)
        } else if (mraidViewState == MraidViewState.Resized || mraidViewState == MraidViewState.Expanded) {
            setMraidViewState(MraidViewState.Default)
        }

    }

    private fun handleMraidJsCommandExpand(command: MraidJsCommand.Expand) {
        mraidWebView ?: run {
            fireMraidJsCommandError(command, "Unable to expand after the WebView is destroyed")
            return
        }
        // Interstitials ignore expand without sending an error back, unlike resize.
        if (placementType == MraidPlacementType.Interstitial) return

        // Expand is accepted only from Default or Resized, so Loading, Hidden and Expanded ignore
        // it silently.
        if (mraidViewState != MraidViewState.Default && mraidViewState != MraidViewState.Resized) {
            return
        }

        setMraidViewState(MraidViewState.Expanded)
    }

    private fun handleMraidJsCommandOpen() {
        onEvent(MraidAdControllerEvent.ClickThrough)
    }

    private fun handleMraidJsCommandOrientation(command: MraidJsCommand.SetOrientationProperties) {
        fireMraidJsCommandError(command, "Not Implemented yet")
    }

    private fun handleMraidJsCommandResize(command: MraidJsCommand.Resize) {
        mraidWebView ?: run {
            fireMraidJsCommandError(command, "Unable to resize after the WebView is destroyed")
            return
        }
        // Loading and Hidden ignore the request without an error, while Expanded and interstitial
        // placements get an error back.
        if (mraidViewState == MraidViewState.Loading) return
        if (mraidViewState == MraidViewState.Hidden) return
        if (mraidViewState == MraidViewState.Expanded) {
            fireMraidJsCommandError(command, "Not allowed to resize from an already expanded ad")
            return
        }
        if (placementType == MraidPlacementType.Interstitial) {
            fireMraidJsCommandError(command, "Not allowed to resize from an interstitial ad")
            return
        }
        setMraidViewState(MraidViewState.Resized)
    }

    private fun handlePlayVideo(command: MraidJsCommand.PlayVideo) {
        fireMraidJsCommandError(command, "Not Implemented yet")
    }

    private suspend fun loadHtmlContent(html: String): Result<Unit, String> {
        attachView()
        return mraidBridge.loadHtmlContent(html)
    }

    private suspend fun loadUrlContent(url: String): Result<Unit, String> {
        attachView()
        return mraidBridge.loadUrlContent(url)
    }

    /**
     * Emitting in a launched coroutine keeps the caller from suspending, and once scope is
     * cancelled nothing is emitted.
     */
    private fun onEvent(event: MraidAdControllerEvent) = scope.launch {
        _event.emit(event)
    }

    private fun setAdViewVisibility(isVisible: Boolean) {
        val value = if (isVisible) {
            View.VISIBLE
        } else {
            // INVISIBLE hides the ad but keeps its layout space in the parent.
            View.INVISIBLE
        }
        adViewContainer.visibility = value
        mraidWebView?.visibility = value
    }

    /**
     * Every state change after loading goes through here, so the ad is told the same state that
     * the handlers check.
     */
    private fun setMraidViewState(state: MraidViewState) {
        mraidViewState = state
        mraidBridge.sendMraidViewState(state)
    }

    private fun startListeningToMraidJsCommands() {
        // A command is handled only while the tracker reports the view visible; otherwise every
        // command, whatever its kind, is answered with an error. Commands of kinds not listed
        // below are dropped.
        mraidBridge.mraidJsCommands.onEach { command ->
            if (visualMetricsTracker.isVisible())
                when (command) {
                    MraidJsCommand.Close -> handleMraidJsCommandClose()
                    is MraidJsCommand.Expand -> handleMraidJsCommandExpand(command)
                    is MraidJsCommand.Open -> handleMraidJsCommandOpen()
                    is MraidJsCommand.Resize -> handleMraidJsCommandResize(command)
                    is MraidJsCommand.SetOrientationProperties -> handleMraidJsCommandOrientation(command)
                    is MraidJsCommand.PlayVideo -> handlePlayVideo(command)
                    else -> {}
                } else fireMraidJsCommandError(
                command,
                "Can't open links when mraid container is not visible to the user"
            )
        }.launchIn(scope)
    }


    private fun startListeningToVisualMetricsChanges() {
        // Interstitials keep the viewable flag and screen metrics sent once at start and get no
        // later updates.
        if (placementType == MraidPlacementType.Interstitial) return
        visualMetricsTracker.visibilityEvent
            .onEach { visible ->
                mraidBridge.sendMraidIsViewable(visible)
            }.launchIn(scope)
        visualMetricsTracker.screenMetricsEvent
            .onEach { event ->
            mraidBridge.sendMraidScreenMetrics(event.value)
        }.launchIn(scope)
    }

    private fun startMraidBridge() {
        // All five capability flags (sms, tel, calendar, storePicture, inlineVideo) are reported
        // as unsupported.
        mraidBridge.sendMraidSupports(false, false, false, false, false)
        mraidBridge.sendMraidPlacementType(placementType)
        mraidBridge.sendMraidIsViewable(true)
        mraidBridge.sendMraidScreenMetrics(visualMetricsTracker.screenMetrics())
        setMraidViewState(MraidViewState.Default)
        startListeningToMraidJsCommands()
        startListeningToVisualMetricsChanges()
        // Ready is sent only after the placement, viewability, metrics and Default state above are
        // pushed and the command listeners are running.
        mraidBridge.sendMraidReady()

    }

    override suspend fun load(content: String): Result<Unit, String> {
        // Resetting both fields first makes isLoaded false and lets handleLoadResult record this
        // load's result.
        mraidViewState = MraidViewState.Loading
        loadResult = null
        // Strings that isHttpUrl accepts are loaded as a URL, and anything else, such as markup,
        // is loaded as HTML.
        val result = if (!content.isHttpUrl()) loadHtmlContent(content)
        else loadUrlContent(content)

        handleLoadResult(result)
        return result
    }

    /**
     * Each call on a loaded ad shows it and emits a new Impression; without a successful load the
     * container is hidden instead.
     */
    override fun show() {
        if (isLoaded()) {
            setAdViewVisibility(true)
            onEvent(MraidAdControllerEvent.Impression)
        } else {
            setAdViewVisibility(false)
        }
    }

}
