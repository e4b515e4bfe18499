/*
 * Repeats a block on the main thread with a fixed gap between runs.
 */
package io.privonor.wave

import android.os.Handler
import android.os.Looper

/** Runs a block on the main thread, again every [intervalMs]. */
class UiScheduler(private val intervalMs: Long) {
    private val handler = Handler(Looper.getMainLooper())

    fun schedule(block: () -> Unit) {
        handler.post(object : Runnable {
            override fun run() {
                block()
                // Reposted only after block returns, so intervalMs is the gap between runs; each
                // schedule call starts its own chain.
                handler.postDelayed(this, intervalMs)
            }
        })
    }
}
