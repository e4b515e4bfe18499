/*
 * Hosts an MRAID ad in an MraidWebView placed inside one FrameLayout, and drives it through an
 * MraidBridge. load builds a fresh WebView and loads HTML or a URL through the bridge. On success
 * it sends the ad its supported features, placement type, viewability, screen metrics and Default
 * state, starts collecting JS commands and visual metric changes, then signals ready. Commands
 * from the ad move mraidViewState between Loading, Default, Resized, Expanded and Hidden, and each
 * change is sent back to the ad through the bridge. Publisher-facing events go out through a
 * shared flow emitted on the scope, which destroy cancels before releasing the tracker, the
 * WebView and the bridge.
 */
package io.voodoo.adn.sdk.internal.core.mraid

import android.content.Context
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.mraid.utils.MraidJsCommand
import io.voodoo.adn.sdk.internal.core.mraid.utils.MraidViewVisualMetricsTracker
import io.voodoo.adn.sdk.internal.core.mraid.utils.MraidWebView
import io.voodoo.adn.sdk.internal.core.utils.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.utils.Result
import io.voodoo.adn.sdk.internal.core.utils.isExternalUrl
import io.voodoo.adn.sdk.internal.core.utils.isHttpUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The scope defaults to the Main dispatcher, so command handling, metric forwarding and event
 * emission all run there. A null externalLinkHandler still lets Open emit ClickThrough, but no
 * link is opened.
 */
internal class MraidAdControllerImpl(
    private val context: Context,
    private val placementType: MraidPlacementType,
    private val externalLinkHandler: ExternalLinkHandler? = ExternalLinkHandler(context),
    private val visualMetricsTracker: MraidViewVisualMetricsTracker = MraidViewVisualMetricsTracker(context),
    private val mraidBridge: MraidBridge = MraidBridgeImpl(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : MraidAdController {
    /**
     * adView always returns this container, for the whole life of the controller; only the WebView
     * inside it is swapped.
     */
    private val adViewContainer: FrameLayout = FrameLayout(context)

    /**
     * Null means no load has finished since the last attachView; canShow treats null the same as
     * success.
     */
    private var loadResult: Result<Unit, String>? = null

    private var mraidWebView: MraidWebView? = null

    /**
     * Starts as Loading and is reset to Loading by every attachView. It reaches Default only
     * through startMraidBridge after a successful load.
     */
    private var mraidViewState: MraidViewState = MraidViewState.Loading

    /**
     * With no replay and no buffer, emit waits for current collectors, and an event emitted while
     * nobody collects is dropped.
     */
    private val _event: MutableSharedFlow<MraidAdControllerEvent> = MutableSharedFlow()
    override val event: Flow<MraidAdControllerEvent> = _event

    private fun attachView() {
        // Creating the WebView
        val webView = MraidWebView(context)
        webView.id = ViewCompat.generateViewId()
        // A reload replaces and releases any previous WebView, while the container returned by
        // adView stays the same.
        adViewContainer.removeAllViews()
        mraidWebView?.destroy()
        adViewContainer.addView(webView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // Connecting tools
        visualMetricsTracker.attachView(webView)
        // Both the tracker and the bridge are pointed at the new WebView, so visibility, metrics
        // and JS commands all refer to the view just added.
        mraidBridge.attachView(webView)

        // Updating visibility
        webView.visibility = VISIBLE

        // Update internal states
        mraidWebView = webView
        // Clearing loadResult lets handleLoadResult accept the result of this new load, since it
        // ignores results once one is stored.
        mraidViewState = MraidViewState.Loading
        loadResult = null
    }

    private fun fireMraidJsCommandError(command: MraidJsCommand, msg: String) {
        mraidBridge.sendMraidError(command, msg)
    }

    /**
     * Only the first result after attachView counts. For example, a failed load stores Failure and
     * hides the view, after which canShow returns false and show keeps the ad invisible; a success
     * starts the bridge.
     */
    private fun handleLoadResult(result: Result<Unit, String>) {
        if (loadResult != null) {
            return
        }
        loadResult = result

        if (result is Result.Failure) {
            setAdViewVisibility(false)
        } else {
            startMraidBridge()
        }
    }

    /**
     * Resized or Expanded fall back to Default; Default becomes Hidden and asks the publisher to
     * dismiss; Loading and Hidden ignore Close.
     */
    private fun handleMraidJsCommandClose() {
        if (mraidWebView == null) {
            return
        }

        if (mraidViewState == MraidViewState.Loading || mraidViewState == MraidViewState.Hidden) {
            return
        }

        if (mraidViewState == MraidViewState.Resized || mraidViewState == MraidViewState.Expanded) {
            setMraidViewState(MraidViewState.Default)
        } else if (mraidViewState == MraidViewState.Default) {
            setMraidViewState(MraidViewState.Hidden)
            onEvent(MraidAdControllerEvent.Dismiss)
        }
    }

    /**
     * Interstitials never expand, and only Default or Resized move to Expanded; a second Expand
     * while already Expanded changes nothing.
     */
    private fun handleMraidJsCommandExpand(command: MraidJsCommand.Expand) {
        if (mraidWebView == null) fireMraidJsCommandError(command, "Unable to expand after the WebView is destroyed")

        if (placementType == MraidPlacementType.Interstitial) {
            return // Can't expand an interstitial
        }

        if (mraidViewState == MraidViewState.Default || mraidViewState == MraidViewState.Resized) {
            setMraidViewState(MraidViewState.Expanded)
        }
    }

    /**
     * Only external URLs are handled, and ClickThrough is emitted before the link is handed to the
     * handler; other URIs are ignored without an error.
     */
    private fun handleMraidJsCommandOpen(command: MraidJsCommand.Open) {
        val uri = command.uri

        if (uri.isExternalUrl) {
            onEvent(MraidAdControllerEvent.ClickThrough)
            externalLinkHandler?.open(uri)
        }
    }

    private fun handleMraidJsCommandOrientation(command: MraidJsCommand.SetOrientationProperties) {
        // TODO: Manage orientationProperties
        fireMraidJsCommandError(command, "Not Implemented yet")
    }

    /**
     * Checks run in order: Loading or Hidden is ignored silently, Expanded and interstitial
     * placements answer with an error, and anything else, including Resized, becomes Resized.
     */
    private fun handleMraidJsCommandResize(command: MraidJsCommand.Resize) {
        if (mraidWebView == null) fireMraidJsCommandError(command, "Unable to resize after the WebView is destroyed")

        if (mraidViewState == MraidViewState.Loading || mraidViewState == MraidViewState.Hidden) {
            return // Can't resize the ad while it is loading or hidden
        }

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
        // TODO: Play Video
        fireMraidJsCommandError(command, "Not Implemented yet")
    }

    /**
     * Content that isHttpUrl accepts is loaded as a URL, any other string as HTML. Both paths
     * replace the WebView before loading.
     */
    override suspend fun load(content: String): Result<Unit, String> {
        val result = if (content.isHttpUrl) loadUrlContent(content) else loadHtmlContent(content)
        handleLoadResult(result)
        return result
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
     * Launching a coroutine lets non-suspending callers emit. After destroy cancels the scope, the
     * launched job does not run, so no event is delivered.
     */
    private fun onEvent(event: MraidAdControllerEvent): Job = scope.launch { _event.emit(event) }

    /**
     * INVISIBLE keeps the container's layout space, unlike GONE; both the container and the
     * current WebView are set.
     */
    private fun setAdViewVisibility(isVisible: Boolean) {
        val visibility = if (isVisible) VISIBLE else INVISIBLE

        adViewContainer.visibility = visibility
        mraidWebView?.visibility = visibility
    }

    /**
     * Every state change is mirrored to the ad, so the ad's view state and mraidViewState stay in
     * step.
     */
    private fun setMraidViewState(state: MraidViewState) {
        mraidViewState = state
        mraidBridge.sendMraidViewState(state)
    }

    /**
     * Commands are acted on only while the tracker reports the view as visible; otherwise every
     * command, of any kind, is answered with the same error.
     */
    private fun startListeningToMraidJsCommands() {
        mraidBridge.mraidJsCommands.onEach { command ->
            if (visualMetricsTracker.isVisible) {
                when {
                    command == MraidJsCommand.Close -> handleMraidJsCommandClose()
                    command is MraidJsCommand.Expand -> handleMraidJsCommandExpand(command)
                    command is MraidJsCommand.Open -> handleMraidJsCommandOpen(command)
                    command is MraidJsCommand.Resize -> handleMraidJsCommandResize(command)
                    command is MraidJsCommand.SetOrientationProperties -> handleMraidJsCommandOrientation(command)
                    command is MraidJsCommand.PlayVideo -> handlePlayVideo(command)
                }
            } else {
                fireMraidJsCommandError(command, "Can't open links when mraid container is not visible to the user")
            }
        }.launchIn(scope)
    }

    /**
     * Interstitials get no live updates, only the initial viewability and screen metrics sent by
     * startMraidBridge.
     */
    private fun startListeningToVisualMetricsChanges() {
        if (placementType == MraidPlacementType.Interstitial) {
            return
        }

        // Is visible
        visualMetricsTracker.visibilityEvent
            .onEach { isVisible -> mraidBridge.sendMraidIsViewable(isVisible) }
            .launchIn(scope)

        // Screen Metrics
        visualMetricsTracker.screenMetricsEvent
            .onEach { event -> mraidBridge.sendMraidScreenMetrics(event.value) }
            .launchIn(scope)
    }

    /**
     * Properties and the Default state are sent and listeners started before sendMraidReady, so
     * the ad already has its full environment when it is told it is ready.
     */
    private fun startMraidBridge() {
        mraidBridge.run {
            sendMraidSupports(
                supportSms = false, // TODO: Allow SMS
                supportTel = false, // TODO: Allow TEL
                supportCalendar = false, // TODO: Allow Calendar
                supportStorePicture = false, // TODO: Allow Store picture
                supportInlineVideo = false, // TODO: Allow inline video
            )
            sendMraidPlacementType(placementType)

            // Viewability is reported as true at start, whatever the tracker currently measures.
            sendMraidIsViewable(true)
            sendMraidScreenMetrics(visualMetricsTracker.screenMetrics())

            setMraidViewState(MraidViewState.Default)
        }

        startListeningToMraidJsCommands()
        startListeningToVisualMetricsChanges()

        mraidBridge.sendMraidReady()
    }

    /***********************************************************************************************
     * MraidAdController
     **********************************************************************************************/

    override fun adView(): FrameLayout = adViewContainer

    /**
     * True before any load finishes and after a success; false only once a Failure is stored.
     */
    override fun canShow(): Boolean {
        val result = loadResult
        return !(result is Result.Failure)
    }

    /**
     * Cancelling the scope first stops every flow collector before the tracker, WebView and bridge
     * they use are released.
     */
    override fun destroy() {
        scope.cancel()
        visualMetricsTracker.destroy()
        mraidWebView?.destroy()
        mraidWebView = null
        mraidBridge.destroy()
    }

    /**
     * Dismiss is emitted without changing mraidViewState or notifying the ad.
     */
    override fun forceClose() {
        onEvent(MraidAdControllerEvent.Dismiss)
    }

    /**
     * Each successful call makes the container and WebView visible and emits a new Impression, so
     * calling it twice emits two.
     */
    override fun show() {
        if (canShow()) {
            setAdViewVisibility(true)
            onEvent(MraidAdControllerEvent.Impression)
        } else {
            // TODO: Show an error with a close button
            setAdViewVisibility(false)
        }
    }
}
