package io.adn.sdk.internal.ui.fullscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdController

/** The screen a fullscreen ad is shown on. */
internal class FullscreenAdActivity : ComponentActivity() {
    var controller: FullscreenAdController? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        controller = pending
        pending = null
        if (controller == null) finish()
    }

    companion object {
        private var pending: FullscreenAdController? = null

        fun displayAd(activity: Activity, controller: FullscreenAdController) {
            pending = controller
            activity.startActivity(Intent(activity, FullscreenAdActivity::class.java))
        }
    }
}
