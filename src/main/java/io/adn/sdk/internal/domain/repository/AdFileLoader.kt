/*
 * Interfaces for getting an ad's files, as a plain file or as a file resource, and for checking
 * the cache.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import java.io.File

internal interface AdFileLoader {
    /**
     * A failure comes back inside the Result rather than as a thrown exception.
     */
    suspend fun getOrDownloadAdFile(url: String): Result<File>

    suspend fun loadAdFile(url: String, type: FileContentType): Result<FileResource>
}

internal interface StorageRepository {
    /** Whether the URL's file is in the cache and younger than [maxAgeMs]. */
    fun isCachedFileAvailable(url: String, maxAgeMs: Long): Boolean
}
