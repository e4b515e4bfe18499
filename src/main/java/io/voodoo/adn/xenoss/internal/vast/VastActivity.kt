/*
 * A full-screen activity plays a VAST ad and relays the ad controller's events back to whoever
 * started it. showAd first stores the ad, options and caller orientation in static fields, starts
 * collecting the shared event flow, then starts the activity. onCreate reads those fields, builds
 * the linear controller and an optional companion controller under one ad controller, and forwards
 * each event into the shared flow. An Error or Dismiss event finishes the activity and ends the
 * caller's collection. If onCreate runs without data from showAd, it finishes at once.
 */
package io.voodoo.adn.xenoss.internal.vast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import io.voodoo.adn.R
import io.adn.sdk.internal.ui.utils.disableBackPressed
import io.adn.sdk.internal.ui.utils.hideSystemUI
import io.adn.sdk.internal.ui.utils.setOrientation
import io.voodoo.adn.sdk.internal.core.VastOptions
import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.vast.render.companion.CompanionRendererImpl
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.ad.AdController
import io.voodoo.adn.xenoss.internal.vast.render.ad.AdControllerEvent
import io.voodoo.adn.xenoss.internal.vast.render.ad.AdControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearRendererImpl
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VastActivity : AppCompatActivity() {
    private val scope = CoroutineScope(Dispatchers.Main)
    private var adController: AdController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets outside code reach this instance, and the weak reference does not keep the activity
        // alive after it is destroyed.
        weakActivity = this

        val handler = ExternalLinkHandler(this)
        val vastOptions = vastOptions
        val ad = vastAd

        // Without the data stored by showAd there is nothing to render, so the activity closes
        // before touching the layout.
        if (vastOptions == null || ad == null) {
            Log.d(TAG, "Couldn't create ad controller: missing data in Intent")
            finish()
            return
        }

        hideSystemUI()
        disableBackPressed()
        // Applies the caller activity's requested orientation, so the ad keeps the orientation the
        // app was using.
        vastOrientation?.let { setOrientation(it) }

        setContentView(R.layout.xenoss__activity_vast)

        val linearController = LinearControllerImpl(
            linear = ad.linear,
            renderer = findViewById<LinearRendererImpl>(R.id.xenoss__linearRenderer).apply {
                // The renderers follow this activity's lifecycle.
                registerLifeCycle(lifecycle)
            },
            externalLinkHandler = handler,
            vastOptions = vastOptions
        )

        val companionRenderer = findViewById<CompanionRendererImpl>(R.id.xenoss__companionRenderer).apply {
            registerLifeCycle(lifecycle)
        }

        // A companion controller exists only when the ad has a companion, but the companion
        // renderer is registered with the lifecycle either way.
        val companionController = when (ad.companion != null) {
            true -> CompanionControllerImpl(
                companion = ad.companion,
                renderer = companionRenderer,
                externalLinkHandler = handler,
                vastOptions = vastOptions
            )

            false -> null
        }

        val controller = AdControllerImpl(
            ad = ad,
            linearController = linearController,
            companionController = companionController,
            externalLinkHandler = handler,
        )

        adController = controller

        // Events are re-emitted before the finish check, so the caller also gets Error and
        // Dismiss. The shared flow has no replay or buffer, so emit waits for the collector
        // started in showAd, and events sent while nothing collects are dropped.
        controller.event.onEach { event ->
            currentVastAdEvents.emit(event)

            if (event.isErrorOrDismiss()) {
                finish()
            }
        }.launchIn(scope)

        // Sets up the background and privacy button before the ad starts showing.
        render(vastOptions)

        scope.launch {
            controller.show()
        }
    }

    private fun render(options: VastOptions) {
        val root = findViewById<ConstraintLayout>(R.id.xenoss__vastLayout).apply {
            setBackgroundColor(options.render.backgroundColor)
        }
        findViewById<GenericIconButtonImpl>(R.id.xenoss__vastInfoButton).apply {
            // The privacy button is shown only when a privacy URL is set. A tap goes through the
            // ad controller, which opens the link.
            if (options.privacyUrl != null) {
                val style = options.render.privacyButton
                setVisible(true)

                setOnClick {
                    adController?.requestExternalLinkOpen(url = options.privacyUrl)
                }

                root.alignChild(this, style)

                render(style)
            } else {
                setVisible(false)
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Re-hides the system bars each time focus comes back, since they may reappear while focus
        // is away.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the controller and then cancelling the scope stops event forwarding to the
        // caller.
        adController?.destroy()
        scope.cancel()
    }

    companion object {
        private const val TAG = "VastActivity"
        /**
         * Handed from showAd to the next onCreate and kept until the next showAd overwrites them.
         */
        private var vastAd: Ad? = null
        private var vastOptions: VastOptions? = null
        private var vastOrientation: Int? = null

        private val currentVastAdEvents = MutableSharedFlow<AdControllerEvent>()

        private var _weakActivity = WeakReference<Activity?>(null)
        internal var weakActivity: Activity?
            get() = _weakActivity.get()
            set(value) {
                _weakActivity = WeakReference(value)
            }


        suspend fun showAd(ad: Ad, activity: Activity, options: VastOptions, onAdEvent: (AdControllerEvent) -> Unit) {
            vastAd = ad
            vastOptions = options
            vastOrientation = activity.requestedOrientation

            // withContext waits for its child coroutine, so showAd suspends until the collector
            // sees Error or Dismiss, that is, until the ad ends.
            withContext(Dispatchers.Main) {
                // Forward events until the ad errors out or is dismissed
                launch {
                    // onEach runs before first, so the ending event is also passed to onAdEvent
                    // before collection stops.
                    currentVastAdEvents
                        .onEach { onAdEvent(it) }
                        .first { it.isErrorOrDismiss() }
                }
                activity.startActivity(Intent(activity, VastActivity::class.java))
            }
        }

        /**
         * Error and Dismiss are the two events that end both the activity and the caller's
         * collection.
         */
        internal fun AdControllerEvent.isErrorOrDismiss() =
            this == AdControllerEvent.Error || this == AdControllerEvent.Dismiss
    }
}
