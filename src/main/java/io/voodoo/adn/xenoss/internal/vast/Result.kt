/*
 * Outcome of a media fetch: a local file or an error message.
 */
package io.voodoo.adn.xenoss.internal.vast

import java.io.File

internal sealed class Result {
    class MediaFile(val file: File) : Result()
    class Error(val error: String) : Result()
}
