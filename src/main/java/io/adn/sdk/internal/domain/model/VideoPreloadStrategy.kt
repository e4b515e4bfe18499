/*
 * Two ways of preparing an ad's video: downloading it or streaming it.
 */
package io.adn.sdk.internal.domain.model

internal enum class VideoPreloadStrategy { Download, Streaming }
