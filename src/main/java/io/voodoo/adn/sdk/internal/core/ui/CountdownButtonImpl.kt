/*
 * Implements the countdown button as a ConstraintLayout inflated with a progress bar, an icon, a
 * text and a separate clickable zone. Callers register a lifecycle, then call setCountdown, which
 * builds a LifecycleCountdown and collects its timeLeft flow on a main-thread scope into
 * onCountDownChange; startCountdown then starts it. Each emitted value updates the view for the
 * chosen render mode, and the clickable zone accepts clicks only once the value is zero. render
 * applies colours, text size and the click ratio, and destroy cancels the scope and drops the
 * countdown.
 */
package io.voodoo.adn.sdk.internal.core.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.render.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.render.CountdownRenderMode
import io.voodoo.adn.sdk.internal.core.shared.render.ViewClickRatio
import io.voodoo.adn.xenoss.internal.ui.resizeChild
import io.voodoo.adn.xenoss.internal.utils.LifecycleCountdown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class CountdownButtonImpl(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), CountdownButton {

    /**
     * Stays null until setCountdown runs, and while it is non-null a second setCountdown does
     * nothing.
     */
    private var countdown: LifecycleCountdown? = null

    /**
     * Must be set through registerLifeCycle before setCountdown reads it, or the lateinit access
     * throws.
     */
    private lateinit var activityLifecycle: Lifecycle
    private var clickRatio: ViewClickRatio? = null

    /**
     * Uses the main dispatcher so that flow collection can touch views; destroy cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private lateinit var countdownRenderMode: CountdownRenderMode
    private val progressBar: ProgressBar
    private val iconView: ImageView
    private val textView: TextView
    private val clickableZone: View

    init {
        inflate(context, R.layout.adn__view_countdown_button, this)
        progressBar = findViewById(R.id.adn__countdownButtonProgress)
        iconView = findViewById(R.id.adn__countdownButtonIcon)
        textView = findViewById(R.id.adn__countdownButtonText)
        clickableZone = findViewById(R.id.adn__countdownClickZone)
    }

    /**
     * Maps a remaining time to the view for the current mode; it reads countdownRenderMode, so
     * setCountdown must have run first.
     */
    private fun onCountDownChange(timeLeft: Long) {
        when (countdownRenderMode) {
            CountdownRenderMode.PROGRESS_ICON -> progressBar.progress = timeLeft.toInt()
            CountdownRenderMode.TEXT_ICON ->
                if (timeLeft > 0) {
                    // Shows whole seconds, so 4500 becomes "4".
                    textView.text = timeLeft.millisToSecond().toString()
                } else {
                    textView.visibility = View.GONE
                    iconView.visibility = View.VISIBLE
                }
            CountdownRenderMode.INVISIBLE_ICON ->
                if(timeLeft == 0L) {
                    iconView.visibility = View.VISIBLE
                }
        }
        // Any non-zero value keeps the zone unclickable, so the zone accepts clicks only at zero.
        clickableZone.isClickable = timeLeft == 0L
    }

    /**
     * For example, 0.5 becomes 0.4, while exactly 0.4 is not above the threshold and stays 0.4.
     */
    private fun setClickSizeRatio(ratio: Float) {
        // ratios above 40% lose a 10% clickable margin
        resizeChild(clickableZone, if(ratio > PERCENT_40) ratio - CLICKABLE_MARGIN_PERCENT else ratio)
    }

    override val viewId: Int get() = id

    override fun cancelCountDown() {
        // Destroys the countdown and then forces the finished state, which makes the zone
        // clickable at once; the field is kept, so setCountdown still returns early.
        countdown?.destroy()
        onCountDownChange(0L)
    }

    override fun destroy() {
        scope.cancel()
        countdown?.destroy()
        countdown = null
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        activityLifecycle = lifecycle
    }

    override fun render(render: CountdownButtonRender) {
        // Any exception from the render values is swallowed, which can leave the view partly
        // styled.
        runCatching {
            iconView.setImageResource(render.icons.primary)
            iconView.imageTintList = ColorStateList.valueOf(render.tint)
            textView.setTextColor(render.tint)
            textView.textSize = render.textSize.toFloat()
            progressBar.progressTintList = ColorStateList.valueOf(render.progressTint)

            clickRatio = render.clickSizeRatio
            setClickSizeRatio(render.clickSizeRatio.value)
        }
    }

    override fun setClickSizeRatioAfterClick() {
        clickRatio?.valueAfterClick?.let { setClickSizeRatio(it) }
    }

    override fun setCountdown(initialTime: Long, renderMode: CountdownRenderMode) {
        // Makes setCountdown one-shot per instance until destroy clears the field.
        if(countdown != null) return // countdown already set

        countdownRenderMode = renderMode

        val countdown = LifecycleCountdown(
            initialTime,
            renderMode.timeInterval,
            activityLifecycle
        )

        countdown.timeLeft.onEach {
            onCountDownChange(it)
        }.launchIn(scope)

        this.countdown = countdown

        when (renderMode) {
            CountdownRenderMode.PROGRESS_ICON -> {
                // The max equals the initial time, so the progress shows timeLeft as a share of
                // the starting duration.
                progressBar.max = initialTime.toInt()
                progressBar.visibility = View.VISIBLE
                iconView.visibility = View.VISIBLE
            }
            CountdownRenderMode.TEXT_ICON -> textView.visibility = View.VISIBLE
            CountdownRenderMode.INVISIBLE_ICON -> iconView.visibility = View.GONE
        }

        // Blocks clicks until the first zero value arrives.
        clickableZone.isClickable = false
    }

    override fun setDebuggable(debugEnabled: Boolean) {
        if(debugEnabled) {
            clickableZone.setBackgroundColor(Color.RED)
        }
    }

    override fun setOnClick(onClick: () -> Unit) {
        clickableZone.setOnClickListener { onClick() }
    }

    override fun setTag(key: String) {
        clickableZone.tag = key
    }


    override fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun startCountdown() {
        countdown?.start()
    }
}
