/*
 * Creates an AndroidScreenService bound to the given activity.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

import android.app.Activity

internal fun ScreenService(activity: Activity): ScreenService = AndroidScreenService(
	activity = activity
)
