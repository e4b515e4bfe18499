/*
 * Defines the contract for a countdown-gated button, with helpers that convert between
 * milliseconds and whole seconds and the ratios used to size its clickable zone.
 */
package io.voodoo.adn.sdk.internal.core.ui

import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware
import io.voodoo.adn.sdk.internal.core.shared.render.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.CountdownRenderMode

/**
 * Integer division truncates, so 2999 ms becomes 2 seconds.
 */
internal fun Long.millisToSecond() = this / 1000

internal fun Int.secondToMillis() = this * 1000L

internal interface CountdownButton : Destroyable, LifecycleAware {
    fun render(render: CountdownButtonRender)
    fun setCountdown(initialTime: Long, renderMode: CountdownRenderMode) // set initial time in millis
    fun startCountdown()
    fun cancelCountDown()
    fun setClickSizeRatioAfterClick()

    /* View */
    fun setOnClick(onClick:() -> Unit)
    fun setVisible(visible: Boolean)
    fun setDebuggable(debugEnabled: Boolean)

    fun setTag(key: String)

    val viewId: Int
}

/**
 * These are ratios of 0.1 and 0.4; a clickable ratio above the 0.4 threshold is reduced by 0.1.
 */
internal const val CLICKABLE_MARGIN_PERCENT = 10.0F / 100.0F
internal const val PERCENT_40 = 40.0F / 100.0F
