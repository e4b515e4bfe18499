/*
 * Starts MraidActivity from the given activity with an explicit intent that carries no extras,
 * logging the call first.
 */
package io.voodoo.adn.xenoss.internal.mraid

import android.app.Activity
import android.content.Intent
import com.safedk.android.utils.Logger

internal fun startMraidActivity(activity: Activity) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
    activity.startActivity(
        Intent(
            activity,
            MraidActivity::class.java
        )
    )
}
