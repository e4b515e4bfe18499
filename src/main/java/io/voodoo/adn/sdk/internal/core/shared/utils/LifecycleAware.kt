/*
 * Implemented by components that must follow an Android Lifecycle once one is handed to them.
 */
package io.voodoo.adn.sdk.internal.core.shared.utils

import androidx.lifecycle.Lifecycle

/**
 * A part that pauses and resumes with the lifecycle it is given.
 */
interface LifecycleAware {
    fun registerLifeCycle(lifecycle: Lifecycle)
}
