/*
 * Picks how an ad video is fetched. A cached copy still inside the expiration window goes through
 * the file loader. Otherwise the preload strategy chooses between a full file download and the
 * streaming loader. Every path returns the callee's Result of FileResource unchanged.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.repository.progressivevideo.StreamingVideoLoader
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.StorageRepository

internal class VideoLoader(
    private val fileLoader: AdFileLoader,
    private val streamingVideoLoader: StreamingVideoLoader,
    private val storageRepository: StorageRepository
) {

    suspend fun load(
        videoUrl: String,
        strategy: VideoPreloadStrategy
    ): Result<FileResource> {
        // A still-valid cached copy is always loaded as a file, whatever the strategy
        if (storageRepository.isCachedFileAvailable(videoUrl, CACHE_EXPIRATION_MS)) {
            return fileLoader.loadAdFile(videoUrl, FileContentType.Video)
        }

        // The when has no else branch, so adding a strategy value will not compile until it gets a
        // branch here.
        return when (strategy) {
            VideoPreloadStrategy.Download -> {
                fileLoader.loadAdFile(videoUrl, FileContentType.Video)
            }
            VideoPreloadStrategy.Streaming -> {
                streamingVideoLoader.loadVideo(videoUrl)
            }
        }
    }

    private companion object {
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, kept as a Long.
         */
        const val CACHE_EXPIRATION_MS = 7L * 24 * 60 * 60 * 1000 // 7 days
    }
}
