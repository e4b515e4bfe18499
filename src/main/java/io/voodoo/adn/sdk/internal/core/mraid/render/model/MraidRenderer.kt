/*
 * Holds the look of the fullscreen MRAID ad, as an ARGB background color plus the privacy and
 * close button renders, each with a default when omitted.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.model

import io.voodoo.adn.sdk.internal.core.shared.render.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.DefaultCloseButton
import io.voodoo.adn.sdk.internal.core.shared.render.DefaultPrivacyButton
import io.voodoo.adn.sdk.internal.core.shared.render.IconButtonRender

internal class MraidRenderer(
    val backgroundColor: Int = 0xFF0C0C0C.toInt(),
    val privacyButton: IconButtonRender = DefaultPrivacyButton(),
    val closeButton: CountdownButtonRender = DefaultCloseButton(),
)
