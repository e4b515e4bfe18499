package io.voodoo.adn.sdk.internal.core

/** Fullscreen ad creative format. */
internal enum class CreativeType { VAST, MRAID, STATIC }
