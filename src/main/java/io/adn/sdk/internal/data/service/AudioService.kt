/*
 * Wraps AudioManager with one reusable transient-gain media request. The same object is passed to
 * both request and abandon so the system can match them.
 */
package io.adn.sdk.internal.data.service

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

/** Holds the audio focus while an ad's video plays with sound. */
internal class AudioService(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val focusRequest =
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
            .build()

    /**
     * True only when focus is granted at once; a failed or delayed grant gives false.
     */
    fun requestAudioFocus() = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    fun abandonAudioFocus() = audioManager.abandonAudioFocusRequest(focusRequest)
}
