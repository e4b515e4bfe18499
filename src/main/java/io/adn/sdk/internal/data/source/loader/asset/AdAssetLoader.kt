/*
 * Declares suspending access to remote ad assets, returning failures inside Result instead of
 * throwing.
 */
package io.adn.sdk.internal.data.source.loader.asset

import java.io.File

internal interface AdAssetLoader {

    suspend fun getAdFileContent(url: String): Result<String>

    suspend fun getOrDownloadAdFile(url: String): Result<File>
}
