/*
 * Converts the screen size and the ad view's pixel rect into whole dp, truncating any fraction.
 */
package io.voodoo.adn.sdk.internal.core.mraid.kit

import android.content.Context

/**
 * Screen size and the ad view's position, in dp, as MRAID reports them.
 */
class MraidScreenMetrics(context: Context) {
    private val density = context.resources.displayMetrics.density
    /**
     * Read once at construction; for example, 1080 px at density 2.75 gives 392 dp.
     */
    val screenWidthDp = (context.resources.displayMetrics.widthPixels / density).toInt()
    val screenHeightDp = (context.resources.displayMetrics.heightPixels / density).toInt()
    var currentXDp = 0
        private set
    var currentYDp = 0
        private set
    /**
     * Until updateRects runs, the ad is taken to fill the whole screen at 0,0.
     */
    var currentWidthDp = screenWidthDp
        private set
    var currentHeightDp = screenHeightDp
        private set

    /**
     * Takes pixel edges and uses their differences for size; left 0 and right 1080 give 392 dp at
     * that density.
     */
    fun updateRects(left: Int, top: Int, right: Int, bottom: Int) {
        currentXDp = (left / density).toInt()
        currentYDp = (top / density).toInt()
        currentWidthDp = ((right - left) / density).toInt()
        currentHeightDp = ((bottom - top) / density).toInt()
    }
}
