/*
 * Counts a value down from initialTime to zero in steps of timeInterval on the main dispatcher and
 * publishes each step through timeLeft. start must be called first: it sets the started flag,
 * resets the value and launches the ticking job. pause cancels that job, and resume relaunches it
 * from the value already reached. The pause and resume references are handed to LifecycleHandler
 * together with the lifecycle, and destroy cancels the scope and releases that handler.
 */
package io.voodoo.adn.xenoss.internal.utils

import androidx.lifecycle.Lifecycle

import io.voodoo.adn.sdk.internal.core.Destroyable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class LifecycleCountdown(
    private val initialTime: Long,
    private val timeInterval: Long,
    lifecycle: Lifecycle
) : Destroyable {
    private val scope = CoroutineScope(Dispatchers.Main)
    private val _timeLeft = MutableStateFlow(initialTime)
    val timeLeft: StateFlow<Long> = _timeLeft
    private var countdownJob: Job? = null
    private var lifecycleHandler: LifecycleHandler = LifecycleHandler(lifecycle, ::resume, ::pause)
    private var started = false

    fun pause() {
        countdownJob?.cancel()
    }

    fun resume() {
        if (!started) return
        // A job that is still running is left alone, so repeated resume calls don't launch a
        // second ticker.
        countdownJob?.isActive?.let {
            if (it) return
        }

        // Each relaunch waits a full interval before its first decrement, so any part of an
        // interval that passed before a pause is not counted.
        countdownJob = scope.launch {
            var remainingTime = timeLeft.value
            if (remainingTime <= 0) return@launch
            delay(timeInterval)

            while (true) {
                remainingTime -= timeInterval
                // The published value is clamped at zero; starting from 2500 with a 1000 interval,
                // it shows 1500, then 500, then 0.
                _timeLeft.value = if (remainingTime > 0) remainingTime else 0
                if (remainingTime <= 0) {
                    break
                }
                delay(timeInterval)
            }
        }
    }

    fun start() {
        started = true
        _timeLeft.value = initialTime
        resume()
    }

    override fun destroy() {
        scope.cancel()
        lifecycleHandler.destroy()
        // Clearing started makes any later resume call return early.
        started = false
    }
}
