package io.voodoo.adn.xenoss.internal.vast

/**
 * getMediaFile gives Result.MediaFile with a local File, or Result.Error.
 */
internal interface VastMediaRepository {
    suspend fun getMediaFile(mediaUrl: String): Result
    fun tryCleanup()
}
