/*
 * Holds a static ad's visual settings: background color, privacy icon button and countdown close
 * button. Defaults apply when StaticAdConfig's constructor is called without a renderer.
 */
package io.voodoo.adn.sdk.internal.core.staticad.render.model

import io.voodoo.adn.sdk.internal.core.shared.render.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.DefaultCloseButton
import io.voodoo.adn.sdk.internal.core.shared.render.DefaultPrivacyButton
import io.voodoo.adn.sdk.internal.core.shared.render.IconButtonRender

internal class StaticRenderer(
    val backgroundColor: Int = 0xFF0C0C0C.toInt(),
    val privacyButton: IconButtonRender = DefaultPrivacyButton(),
    val closeButton: CountdownButtonRender = DefaultCloseButton()
)
