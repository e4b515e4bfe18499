/*
 * Starts each launcher activity through its full Robolectric lifecycle and reports what it leaves
 * behind. That covers the toasts it showed, the files found in the app's internal and external
 * data directories, a splash text over the game player, and a PNG of its window. launch resets the
 * shared toast list first, so each launcher's printout holds only its own toasts.
 */
package com.talmenix.RollyLegs

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** The app's start: runs each launcher under Robolectric and prints what a user would see. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        launch("game launcher", MainActivity::class.java)
        launch("second launcher", Com.LorviVex.recourses.MainActivity::class.java)
    }

    private fun launch(name: String, type: Class<out Activity>) {
        ShadowToast.reset()
        println("== $name: ${type.name}")
        val activity = Robolectric.buildActivity(type).setup().get()
        val app = Shadow.extract<org.robolectric.shadows.ShadowApplication>(RuntimeEnvironment.getApplication())
        // The toast text lives in a private field of the shadow and is read here by reflection;
        // getDeclaredField throws if the field is absent.
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        app.shownToasts.forEachIndexed { i, toast -> println("toast ${i + 1}: ${text.get(Shadow.extract(toast))}") }
        val external = File(android.os.Environment.getExternalStorageDirectory(), "Android/data/${activity.packageName}")
        // walk yields each directory and everything below it; the isFile filter keeps only files,
        // and a missing directory prints nothing.
        for (dir in listOf(File("/data/data/${activity.packageName}"), external)) {
            dir.walk().filter { it.isFile }.forEach { println("unpacked: ${it.path} (${it.length()} bytes)") }
        }
        // Runs main-looper tasks that fall due within the next 300 ms of Robolectric's clock, so
        // delayed posts land before the splash is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        if (activity is MainActivity) {
            // The safe cast gives null when the player's first child is not a TextView, and the
            // line then prints null.
            val splash = activity.mUnityPlayer.getChildAt(0) as? android.widget.TextView
            println("splash shown over the player: ${splash?.text}")
        }
        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, so a window that has not been laid out is
        // drawn into a 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative target directory must already exist or outputStream throws; type.name keeps
        // the two launchers' files apart.
        val png = File("target/start-${type.name}.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window saved: ${png.absolutePath}")
    }
}
