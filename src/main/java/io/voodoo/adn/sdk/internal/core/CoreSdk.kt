/*
 * Initializes shared SDK state by storing the application context, then attempting cleanup of the
 * VAST media repository.
 */
package io.voodoo.adn.sdk.internal.core

import android.content.Context

import io.voodoo.adn.sdk.internal.core.utils.ApplicationContext
import io.voodoo.adn.xenoss.internal.vast.vastMediaRepository

internal object CoreSdk {
    fun init(context: Context) {
        ApplicationContext.update(context)
        vastMediaRepository().tryCleanup()
    }
}
