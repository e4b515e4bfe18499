/*
 * Factory exposing the static fullscreen ad only through the FullscreenAd interface, hiding its
 * implementation class.
 */
@file:JvmName("StaticFullscreenAdKt")

package io.voodoo.adn.sdk.internal.core

import android.app.Activity

fun StaticFullscreenAd(
    activity: Activity,
    adm: String,
    listener: FullscreenAd.Listener?,
): FullscreenAd<FullscreenAd.Listener, AdWebViewOptions> =
    StaticFullscreenAdImpl(activity, adm, listener)
