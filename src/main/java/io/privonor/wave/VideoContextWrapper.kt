/*
 * Wraps a context so that only the audio service comes from the application context.
 */
package io.privonor.wave

import android.content.Context
import android.content.ContextWrapper

/** Gives a video view the application's audio service, so the view does not hold on to its activity. */
class VideoContextWrapper(base: Context) : ContextWrapper(base) {
    /**
     * Every other service name is looked up on the wrapped context.
     */
    override fun getSystemService(name: String): Any? =
        if (name == Context.AUDIO_SERVICE) applicationContext.getSystemService(name) else super.getSystemService(name)
}
