/*
 * Describes where a creative's file is read from once loading is done.
 */
package io.adn.sdk.internal.domain.model.ad

internal enum class FileContentType { Video }

/** A creative's file: downloaded to [Local.filePath], or played from its URL while it streams. */
internal sealed class FileResource {
    data class Local(val filePath: String) : FileResource()

    /**
     * Keeps the URL even when isFullyDownloaded is true.
     */
    data class Streaming(val url: String, val contentType: FileContentType, val isFullyDownloaded: Boolean) : FileResource()
}
