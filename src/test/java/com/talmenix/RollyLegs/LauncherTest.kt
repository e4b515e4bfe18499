/*
 * Tests the launcher activities. On start they write files into the app's private and external
 * data folders, show three toasts, and add a splash view after a delay. clean wipes both folders
 * before and after each test, so files do not carry over between runs.
 */
package com.talmenix.RollyLegs

import android.os.Environment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val privateDir = File("/data/data/com.talmenix.RollyLegs")
    private fun externalDir() =
        File(Environment.getExternalStorageDirectory(), "Android/data/com.talmenix.RollyLegs")

    @Before
    @After
    fun clean() {
        privateDir.deleteRecursively()
        externalDir().deleteRecursively()
    }

    @Test
    fun gameLauncherUnpacksIntoBothFoldersShowsToastsAndSplash() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        for (dir in listOf(privateDir, externalDir())) {
            // The same content must land in both folders.
            assertEquals("level one\n", File(dir, "levels/level1.txt").readText())
            assertEquals("RollyLegs data\n", File(dir, "readme.txt").readText())
        }
        assertEquals(3, ShadowToast.shownToastCount())
        // One toast must be exactly the external folder path followed by a slash.
        assertTrue(ShadowToast.showedToast(externalDir().path + "/"))
        // The latest toast's text must begin with the given literal characters.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("甲乙丙丁"))

        assertEquals(0, activity.mUnityPlayer.childCount)
        // mUnityPlayer is empty until the main looper advances 300 ms, which runs the delayed step
        // that adds one child.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(1, activity.mUnityPlayer.childCount)
    }

    @Test
    fun existingFilesAreKept() {
        File(privateDir, "readme.txt").apply { parentFile!!.mkdirs(); writeText("saved") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // An existing file is kept as it is, while the missing ones are still created.
        assertEquals("saved", File(privateDir, "readme.txt").readText())
        assertTrue(File(privateDir, "levels/level1.txt").exists())
    }

    @Test
    fun aFailedUnpackShowsItsErrorInPlaceOfTheColouredToast() {
        // A plain file named levels blocks the levels folder, so the unpack fails.
        File(privateDir, "levels").apply { parentFile!!.mkdirs(); writeText("not a folder") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Repeating the failing step gives the exception text that must appear in a toast.
        val error = runCatching { File(privateDir, "levels/level1.txt").createNewFile() }.exceptionOrNull()
        assertTrue(ShadowToast.showedToast(error.toString()))
        assertTrue(ShadowToast.showedToast(externalDir().path + "/"))
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun secondLauncherStartsAndUnpacks() {
        // The second MainActivity, in another package, must do the same unpack and show the same
        // three toasts.
        Robolectric.buildActivity(Com.LorviVex.recourses.MainActivity::class.java).setup()
        assertTrue(File(privateDir, "levels/level1.txt").exists())
        assertTrue(File(externalDir(), "readme.txt").exists())
        assertEquals(3, ShadowToast.shownToastCount())
    }
}
