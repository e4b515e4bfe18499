/*
 * A loaded creative is either HTML held in an MRAID controller or a media file.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.ui.common.mraid.MraidController
import java.io.File

internal sealed interface CreativeResource {
    data class Html(val mraidController: MraidController) : CreativeResource
    data class MediaFile(val file: File) : CreativeResource
}
