/*
 * Hosts an empty FrameLayout inside Compose and reports how much of it is visible by polling every
 * 100 ms, calling back only when the percentage changes. A VisibilityTracker carries the view, the
 * callback, the last reported value and the polling job between the composable and its lifecycle
 * handlers. The LaunchedEffect starts polling for each uuid, and resume restarts polling while
 * pause cancels it. Destroy cancels polling, emits one final changed value, clears the tracker and
 * then calls onViewDetached.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.utils.getVisiblePercent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
public fun AdTrackingView(
    uuid: String,
    modifier: Modifier,
    tracker: VisibilityTracker,
    onViewAttached: (View) -> Unit,
    onViewVisiblePercentChanged: (Float) -> Unit,
    onViewDetached: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on uuid, so a new uuid creates a fresh host layout, and the effect below rebinds the
    // tracker to it.
    val hostLayout = remember(uuid) { FrameLayout(context) }

    AndroidView(
        factory = { hostLayout },
        modifier = modifier,
    )

    LaunchedEffect(uuid) {
        onViewAttached(hostLayout)

        tracker.view = hostLayout
        tracker.onPercentChanged = onViewVisiblePercentChanged
        // Cancels any earlier poller, so only one loop per tracker runs after a uuid change.
        tracker.job?.cancel()
        tracker.job = tracker.scope.launch {
            while (isActive) {
                // lastPercent starts null, so successive readings of 50.0, 50.0 and 75.0 produce
                // callbacks for 50.0 and 75.0 only.
                delay(100)
                val percent = ViewVisibility.visiblePercent(hostLayout)
                if (percent != null && percent != tracker.lastPercent) {
                    tracker.lastPercent = percent
                    onViewVisiblePercentChanged(percent)
                }
            }
        }
    }

    ObserveLifecycle(
        onResume = { startTracking(tracker) },
        onPause = { stopTracking(tracker) },
        onDestroy = { detachTracker(tracker, onViewDetached) },
    )
}

/** The view a media composable tracks and its polling job. */
class VisibilityTracker(val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)) {
    var view: View? = null
    var onPercentChanged: ((Float) -> Unit)? = null
    var job: Job? = null
    var lastPercent: Float? = null
}

internal object ViewVisibility {
    fun visiblePercent(view: View): Float? = view.getVisiblePercent()
}

private fun startTracking(tracker: VisibilityTracker) {
    // Launches only when a view is bound and no job is active, so a resume while the effect's loop
    // is still running doesn't start a second loop.
    if (tracker.view != null && (tracker.job == null || tracker.job?.isActive != true)) {
        tracker.job = tracker.scope.launch {
            while (isActive) {
                delay(100)
                // Re-reads the view on each tick and ends the loop once detachTracker has cleared
                // it.
                val currentView = tracker.view ?: break
                val percent = ViewVisibility.visiblePercent(currentView)
                if (percent != null && percent != tracker.lastPercent) {
                    tracker.lastPercent = percent
                    tracker.onPercentChanged?.invoke(percent)
                }
            }
        }
    }
}

private fun stopTracking(tracker: VisibilityTracker) {
    // Clearing job lets startTracking launch again on the next resume. The view and callback stay
    // bound.
    tracker.job?.cancel()
    tracker.job = null
}

private fun detachTracker(
    tracker: VisibilityTracker,
    onViewDetached: () -> Unit,
) {
    tracker.job?.cancel()
    tracker.job = null
    // Report the last visible percentage before the view is released
    val finalPercent = tracker.view?.let { ViewVisibility.visiblePercent(it) }
    // Uses the same rule as the pollers, so the final value is reported only if it differs from
    // the last one sent.
    if (finalPercent != null && finalPercent != tracker.lastPercent) {
        tracker.lastPercent = finalPercent
        tracker.onPercentChanged?.invoke(finalPercent)
    }
    // With view cleared, later startTracking calls do nothing until the LaunchedEffect binds a new
    // view.
    tracker.view = null
    tracker.onPercentChanged = null
    onViewDetached()
}
