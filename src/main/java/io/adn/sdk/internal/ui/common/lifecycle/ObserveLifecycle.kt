/*
 * Works in three steps: the composable keeps its arguments in State, addLifecycleObserver
 * registers an observer that sends events through lifecycleEvent, and the disposable it returns
 * undoes the registration. Nothing is registered until the effect runs after composition.
 */
package io.adn.sdk.internal.ui.common.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Registers a lifecycle observer for the surrounding Compose content's [LifecycleOwner]: the latest [onResume]
 * runs on resume, the latest [onPause] on pause, and the latest [onDestroy] is handed to the effect's disposal.
 */
@Composable
internal fun ObserveLifecycle(onResume: () -> Unit, onPause: () -> Unit, onDestroy: () -> Unit) {
  // The owner is held in State so the effect key below is the current owner.
  val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)
  // Held in State so the observer calls the newest callbacks without being registered again.
  val currentOnForeground = rememberUpdatedState(onResume)
  val currentOnBackground = rememberUpdatedState(onPause)
  val currentOnDispose = rememberUpdatedState(onDestroy)

  // Keyed on the owner: a new owner disposes the old effect and registers a new observer.
  DisposableEffect(lifecycleOwner.value) {
    // Because the destroy callback runs on disposal, it also runs when only the owner changes, not
    // just when the composable leaves.
    lifecycleOwner.value.addLifecycleObserver(currentOnForeground, currentOnBackground, currentOnDispose)
  }
}

private fun LifecycleOwner.addLifecycleObserver(
  onForeground: State<() -> Unit>,
  onBackground: State<() -> Unit>,
  onDispose: State<() -> Unit>,
): DisposableEffectResult {
  // Captured once, so the disposable removes the observer from the same lifecycle it was added to.
  val lifecycle = lifecycle
  // The callbacks are read from State when the event arrives, not when the observer is created.
  val observer = LifecycleEventObserver { _, event -> lifecycleEvent(onForeground, onBackground, event) }
  // The lifecycle replays events up to its current state, so an already resumed owner triggers
  // onForeground right away.
  lifecycle.addObserver(observer)
  return LifecycleObserverDisposable(lifecycle, observer, onDispose)
}

private fun lifecycleEvent(onForeground: State<() -> Unit>, onBackground: State<() -> Unit>, event: Lifecycle.Event) {
  // Only resume and pause are acted on; every other event is ignored.
  when (event) {
    Lifecycle.Event.ON_RESUME -> onForeground.value()
    Lifecycle.Event.ON_PAUSE -> onBackground.value()
    else -> Unit
  }
}

/** Removes the observer and runs the latest [onDispose] when the effect leaves the composition. */
private class LifecycleObserverDisposable(
  private val lifecycle: Lifecycle,
  private val observer: LifecycleEventObserver,
  private val onDispose: State<() -> Unit>,
) : DisposableEffectResult {
  /**
   * The observer is removed first, so no resume or pause reaches the callbacks while or after
   * onDispose runs.
   */
  override fun dispose() {
    lifecycle.removeObserver(observer)
    onDispose.value()
  }
}
