/*
 * Holds the look of the VAST player: a background colour and one renderer per on-screen control,
 * each with a stock default so callers override only what they need.
 */
package io.voodoo.adn.sdk.internal.core.vast.render

import io.voodoo.adn.sdk.internal.core.shared.render.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.DefaultCloseButton
import io.voodoo.adn.sdk.internal.core.shared.render.DefaultPrivacyButton
import io.voodoo.adn.sdk.internal.core.shared.render.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.ProgressbarRender
import io.voodoo.adn.sdk.internal.core.shared.render.TextButtonRender
import io.voodoo.adn.sdk.internal.core.vast.render.model.DefaultCTAButton
import io.voodoo.adn.sdk.internal.core.vast.render.model.DefaultMuteButton
import io.voodoo.adn.sdk.internal.core.vast.render.model.DefaultPlayerProgressBar
import io.voodoo.adn.sdk.internal.core.vast.render.model.DefaultSkipButton

/**
 * The colour literal is a Long because it exceeds Int.MAX_VALUE; toInt keeps its low 32 bits, so
 * the stored ARGB value is negative but has the same bits.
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
