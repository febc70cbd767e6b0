/*
 * Checks NoteLauncher's two ways into the notebook under Robolectric with native graphics, so a
 * saved PNG is decoded for real. Each test resolves the intent sent to StartPageActivity through
 * the package manager, then checks its extras: a screenshot is saved and sent with status 2, while
 * opening the app sends status 1 with FLAG_ACTIVITY_CLEAR_TASK.
 */
package com.xh.smartclassstu.startpage.ui.impl

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoteLauncherTest {
    /**
     * Built for each test instance, so every test starts with a fresh visible caller and no
     * started intents.
     */
    private val caller = Robolectric.buildActivity(Activity::class.java).setup().visible().get()

    /**
     * Passes only when the manifest has an activity matching the intent and that activity is
     * StartPageActivity.
     */
    private fun resolvesToStartPage(intent: Intent) = assertEquals(StartPageActivity::class.java.name,
        caller.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

    @Test
    fun openNoteWithScreenshotWritesThePngAndSendsStatus2() {
        val path = NoteLauncher.openNoteWithScreenshot(caller, "作业", 4, 7, 9, "c-1")
        // The path holds the 7 and 9 passed in and a timestamped name ending in _cropImage.png.
        assertTrue(path.matches(Regex(".*/zalnerex/7/filebases/${caller.packageName}/9/\\d{8}_\\d{6}_\\d{3}_cropImage.png")))
        // The saved screenshot is as wide as the 1280 pixel screen.
        assertEquals(1280, java.io.File(path).inputStream().use { BitmapFactory.decodeStream(it) }.width)
        val sent = shadowOf(caller).nextStartedActivity
        resolvesToStartPage(sent)
        assertEquals(listOf(2, "作业", 4, "c-1", path), listOf(sent.getIntExtra("extra_open_new_note_status", 0),
            sent.getStringExtra("extra_note_title"), sent.getIntExtra("extra_note_type_tag", 0),
            sent.getStringExtra("extra_note_note_code"), sent.getStringExtra("extra_note_insert_image_local_path")))
    }

    @Test
    fun openNoteAppOpensTheNotebookWithStatus1() {
        assertTrue(NoteLauncher.openNoteApp(caller, "作业"))
        val sent = shadowOf(caller).nextStartedActivity
        resolvesToStartPage(sent)
        assertEquals(1, sent.getIntExtra("extra_open_new_note_status", 0))
        assertTrue(sent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
