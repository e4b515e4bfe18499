/*
 * Carries only the tint colour used to draw a progress bar.
 */
package io.voodoo.adn.sdk.internal.core.shared.render

open class ProgressbarRender(
    val tint: Int)
