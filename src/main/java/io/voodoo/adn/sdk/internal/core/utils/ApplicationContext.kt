/*
 * Holds a process-wide Context for code that has none; update must run first, or get throws
 * IllegalStateException.
 */
package io.voodoo.adn.sdk.internal.core.utils

import android.content.Context

/**
 * The application context, stored by CoreSdk.init.
 */
internal object ApplicationContext {
    private var context: Context? = null

    fun update(context: Context) {
        // Keeps the application context, so no Activity is retained.
        this.context = context.applicationContext
    }

    fun get(): Context = checkNotNull(context) { "CoreSdk.init was not called" }
}

internal fun applicationContext(): Context = ApplicationContext.get()
