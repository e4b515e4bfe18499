package io.voodoo.adn.sdk.internal.core.vast.render

import io.voodoo.adn.sdk.internal.core.ui.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.ui.DefaultCloseButton
import io.voodoo.adn.sdk.internal.core.ui.IconButtonRender
import io.voodoo.adn.sdk.internal.core.ui.ProgressbarRender
import io.voodoo.adn.sdk.internal.core.ui.TextButtonRender

/**
 * Default background is opaque near-black ARGB (alpha 0xFF). Each button and the progress bar can
 * be swapped on its own.
 */
class VastRenderer(
    val backgroundColor: Int = 0xFF0C0C0C.toInt(),
    val muteButton: IconButtonRender = DefaultMuteButton(),
    val closeButton: CountdownButtonRender = DefaultCloseButton(),
    val skipButton: CountdownButtonRender = DefaultSkipButton(),
    val ctaButton: TextButtonRender = DefaultCTAButton(),
    val privacyButton: IconButtonRender = DefaultPrivacyButton(),
    val progressBar: ProgressbarRender = DefaultPlayerProgressBar(),
)
