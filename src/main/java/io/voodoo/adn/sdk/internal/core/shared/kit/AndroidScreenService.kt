/*
 * Reads the full physical size of the activity's display and reports it in both pixels and pxToDp
 * units.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.content.ContextCompat

import io.voodoo.adn.xenoss.internal.utils.pxToDp

internal class AndroidScreenService(private val activity: Activity) : ScreenService {
	override suspend fun invoke(): ScreenData {
		val outMetrics = DisplayMetrics()
		// From API R the activity's own display is used, and the WindowManager default display is
		// used before that. If neither is available, the metrics keep their zero defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			activity.display?.getRealMetrics(outMetrics)
		} else {
			@Suppress("DEPRECATION")
			ContextCompat.getSystemService<WindowManager>(activity, WindowManager::class.java)?.defaultDisplay?.getRealMetrics(outMetrics)
		}
		// Width and height are passed in pixels first, then through pxToDp.
		return ScreenData(
			outMetrics.widthPixels,
			outMetrics.heightPixels,
			activity.pxToDp(outMetrics.widthPixels),
			activity.pxToDp(outMetrics.heightPixels)
		)
	}
}
