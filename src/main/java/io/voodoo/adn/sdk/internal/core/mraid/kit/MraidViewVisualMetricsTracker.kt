/*
 * Tracks an attached MraidWebView's visibility and layout bounds and publishes them as StateFlows.
 * attachView registers the layout listener and publishes an initial visibility. After a layout
 * change, a coroutine on the main thread waits, then republishes visibility and then the new rects
 * into the one shared MraidScreenMetrics instance. destroy cancels any pending update and
 * unregisters the listener.
 */
package io.voodoo.adn.sdk.internal.core.mraid.kit

import android.content.Context
import android.view.View
import io.voodoo.adn.sdk.internal.core.Destroyable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MraidViewVisualMetricsTracker(context: Context) : Destroyable {

  private val scope = CoroutineScope(Dispatchers.Main)

  private var updateJob: Job? = null
  private var mraidView: MraidWebView? = null

  // Debounces layout changes before publishing visibility and rects.
  private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
    updateJob?.cancel()
    updateJob = scope.launch {
      // A burst of layout passes produces one update with the bounds of the last pass; for
      // example, three changes 50 ms apart publish only the third pass's rects.
      delay(200)
      updateVisibility()
      updateRects(left, top, right, bottom)
    }
  }

  private val _visibilityEvent = MutableStateFlow(false)
  val visibilityEvent: StateFlow<Boolean> = _visibilityEvent

  private val _screenMetrics = MraidScreenMetrics(context.applicationContext)
  private val _screenMetricsEvent = MutableStateFlow(MraidScreenMetricsEvent(_screenMetrics))
  val screenMetricsEvent: StateFlow<MraidScreenMetricsEvent> = _screenMetricsEvent

  internal fun updateRects(left: Int, top: Int, right: Int, bottom: Int) {
    _screenMetrics.updateRects(left, top, right, bottom)
    // MraidScreenMetricsEvent is a plain class, so each new wrapper is unequal to the previous
    // one. The StateFlow therefore emits even though it wraps the same mutated metrics object.
    _screenMetricsEvent.value = MraidScreenMetricsEvent(_screenMetrics)
  }

  internal fun updateVisibility() {
    // Stays false until a view is attached, because a null view never compares equal to VISIBLE.
    // Only the view's own visibility flag is checked.
    _visibilityEvent.value = isVisible()
  }

  fun attachView(view: MraidWebView) {
    mraidView = view

    // Avoid registering the listener twice on the same view.
    runCatching {
      mraidView?.removeOnLayoutChangeListener(layoutChangeListener)
    }

    mraidView?.addOnLayoutChangeListener(layoutChangeListener)
    updateVisibility()
  }

  override fun destroy() {
    updateJob?.cancel()
    mraidView?.removeOnLayoutChangeListener(layoutChangeListener)
  }

  fun isVisible(): Boolean {
    return mraidView?.visibility == View.VISIBLE
  }

  fun screenMetrics(): MraidScreenMetrics {
    return _screenMetrics
  }

  class MraidScreenMetricsEvent(val value: MraidScreenMetrics)
}
