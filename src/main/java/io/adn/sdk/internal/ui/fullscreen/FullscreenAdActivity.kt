/*
 * Hosts a fullscreen ad in its own activity and draws it with Compose. displayAd stores the
 * controller in a companion field and starts the activity; onCreate takes it over, clears the
 * field, goes immersive, blocks back, and finishes when the controller emits Dismiss.
 * FullscreenAdContent reads the controller's state to pick either the end card or the current
 * creative's controller, and routes each creative type to its own screen. The image and HTML
 * screens report display, clicks, errors and close back to their creative controllers, and each
 * lays the shared scene controls over itself.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ui.ClickCoordinate
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.domain.model.ui.XYCoordinate
import io.adn.sdk.internal.ui.common.mraid.MraidControllerImpl
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdEndCard
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdSceneControls
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdVideoScreen
import io.adn.sdk.internal.ui.fullscreen.controller.BaseFullScreenAdCreativeController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdHtmlController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdImageController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdVideoController
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.internal.ui.utils.disableBackPressed
import io.adn.sdk.internal.ui.utils.hideSystemUI
import io.adn.sdk.internal.ui.utils.toColor
import io.adn.sdk.publisher.AdnClickElement
import io.voodoo.adn.sdk.internal.core.mraid.kit.MraidAdControllerEvent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The screen a fullscreen ad is shown on, immersive and deaf to back: its creatives one after
 * another, then the end card.
 */
internal class FullscreenAdActivity : AppCompatActivity() {
    /**
     * Set only in onCreate; it stays null when no controller was waiting.
     */
    var controller: FullscreenAdController? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hand-off is single use: pending is cleared at once, so an onCreate that no new
        // displayAd came before finds nothing.
        controller = pending
        pending = null
        // Without a controller there is nothing to show, so the activity closes right away.
        val adController = controller ?: return finish()
        hideSystemUI()
        disableBackPressed()
        setContent { FullscreenAdContent(adController) }
        // The ad's dismissal closes the screen.
        lifecycleScope.launch {
            // Collection runs in lifecycleScope, so it stops when the activity is destroyed; every
            // event other than Dismiss is ignored here.
            adController.adEvent.collect { if (it == FullscreenAdEvent.Dismiss) finish() }
        }
    }

    companion object {
        /**
         * Holds the controller between displayAd and the started activity's onCreate; being in the
         * companion, it is shared by every instance.
         */
        private var pending: FullscreenAdController? = null

        fun displayAd(activity: Activity, controller: FullscreenAdController) {
            // Must be set before startActivity, because onCreate reads it.
            pending = controller
            activity.startActivity(Intent(activity, FullscreenAdActivity::class.java))
        }
    }
}

@Composable
private fun FullscreenAdContent(controller: FullscreenAdController) {
    // uiState is a StateFlow, so the screen recomposes on every new state.
    val state by controller.uiState.collectAsState()
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (state.showEndCard) {
            FullscreenAdEndCard(controller)
        } else {
            // currentCreativeIndex must be a valid index into creativeControllers.
            val creative = controller.creativeControllers[state.currentCreativeIndex]
            // Keyed by index, so the remembered values and effects of one creative are dropped
            // when the next starts, even when both use the same screen.
            key(state.currentCreativeIndex) {
                if (creative is BaseFullScreenAdCreativeController<*>) {
                    // A creative that failed to load can be closed at once.
                    val loadState = creative.uiState.collectAsState().value.loadState
                    // The effect restarts on every load state change and calls onError only when
                    // the state becomes FAIL.
                    LaunchedEffect(loadState) { if (loadState == LoadingState.FAIL) creative.onError("creative failed to load") }
                }
                // A controller of any other type shows nothing but the black background.
                when (creative) {
                    is FullscreenAdVideoController -> FullscreenAdVideoScreen(creative, isVisible = true)
                    is FullscreenAdImageController -> FullscreenAdImageScreen(creative)
                    is FullscreenAdHtmlController -> FullscreenAdHtmlScreen(creative)
                }
            }
        }
    }
}

/** The image file, fitted; a tap on it is a click-through. */
@Composable
private fun FullscreenAdImageScreen(controller: FullscreenAdImageController) {
    val uiState by controller.sceneUiState.collectAsState()
    val filePath = uiState.filePath
    // Decoded once per path; decodeFile gives null for a file it cannot read as an image.
    val bitmap = remember(filePath) { filePath?.let(BitmapFactory::decodeFile) }
    Box(Modifier.fillMaxSize().background(uiState.config.backgroundColor.toColor())) {
        if (bitmap != null) {
            Image(bitmap.asImageBitmap(), null, Modifier.matchParentSize(), contentScale = ContentScale.Fit)
            // Reported once per decoded bitmap, not on every recomposition.
            LaunchedEffect(bitmap) { controller.onDisplayed() }
        } else if (filePath != null) {
            // A null path draws nothing and reports nothing; only a path that fails to decode is
            // an error, reported once per path.
            LaunchedEffect(filePath) { controller.onError("image could not be decoded") }
        }
        // Drawn over the image, so taps on the media land here; x and y become floats and the
        // other two ClickCoordinate parts stay null.
        if (uiState.isRedirectionEnabled) {
            Box(
                Modifier.matchParentSize().clickWithCoordinates(AdnClickElement.MainMedia) { _, x, y ->
                    controller.onClicked(ClickCoordinate(XYCoordinate(x.toFloat(), y.toFloat()), null, null))
                },
            )
        }
        // Added last, so the controls sit above the click layer and get their taps first.
        FullscreenAdSceneControls(this, controller, uiState)
    }
}

/**
 * The HTML creative's WebView, once its MRAID controller has loaded it. The ad's own open and
 * close (MRAID) are a click-through and a close of the creative.
 */
@Composable
private fun FullscreenAdHtmlScreen(controller: FullscreenAdHtmlController) {
    val uiState by controller.sceneUiState.collectAsState()
    // Only an MraidControllerImpl is shown; any other controller, or a null one, leaves just the
    // controls.
    Box(Modifier.fillMaxSize()) {
        (uiState.controller as? MraidControllerImpl)?.let { mraid ->
            AndroidView(factory = { mraid.adView }, modifier = Modifier.matchParentSize())
            // Keyed by the MRAID controller, so show() runs once per controller.
            LaunchedEffect(mraid) {
                // UNDISPATCHED subscribes the collector before show() below runs, so events that
                // show() sets off can reach it.
                launch(start = CoroutineStart.UNDISPATCHED) {
                    mraid.adController.event.collect { event ->
                        when (event) {
                            MraidAdControllerEvent.Impression -> controller.onDisplayed()
                            MraidAdControllerEvent.ClickThrough -> controller.onClicked()
                            MraidAdControllerEvent.Dismiss -> controller.onClose()
                        }
                    }
                }
                mraid.adController.show()
            }
        }
        FullscreenAdSceneControls(this, controller, uiState)
    }
}
