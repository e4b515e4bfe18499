/*
 * Bridges an Android Lifecycle to two plain callbacks: building the object registers the observer,
 * and destroy removes it.
 */
package io.voodoo.adn.xenoss.internal.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Calls onResume and onPause as the lifecycle resumes and pauses, until destroyed.
 */
internal class LifecycleHandler(
    private val lifecycle: Lifecycle,
    private val onResume: () -> Unit,
    private val onPause: () -> Unit,
) : DefaultLifecycleObserver {
    init {
        // Registration happens in init, so an already-resumed lifecycle delivers onResume to the
        // new observer right away.
        lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) = onResume()

    override fun onPause(owner: LifecycleOwner) = onPause()

    fun destroy() {
        lifecycle.removeObserver(this)
    }
}
