/*
 * A single Robolectric test plays through the app's start as a scripted session. It seeds the
 * platform stores from system properties and then follows at most ten screens. Each screen is
 * built from the intent the previous one started, run by settle until it starts another activity
 * or its texts stop changing, then drawn to a PNG and its texts printed by show. windows gathers
 * the activity's own window and the dialogs and popups that share its token; both texts and show
 * work from that list.
 */
package run

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.xh.smartclassstu.startpage.ui.impl.NoteLauncher
import com.xh.smartclassstu.startpage.ui.impl.StartPageActivityTest
import com.zalnerex.provider.core.db.CPVDControlData
import com.zalnerex.provider.core.db.CPVDUserData
import com.zalnerex.provider.core.dto.CPVDUser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/**
 * The README's start command: the host's part of a run. It starts the stand-in server, logs in the
 * platform user -Drun.user=userId,schoolId, sets the platform's policy to forbid the app from
 * -Drun.forbid=from,to (minutes from now) if given, lets the user grant the permissions asked for and
 * launches the app from the launcher, or with the create-note intent when -Drun.status is given
 * (-Drun.title, -Drun.code, -Drun.type, -Drun.image). It follows the activities that the app starts,
 * prints each screen's visible texts and saves a PNG of it under -Drun.out (target/run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created when the test object is built, so show can write into it without further checks.
     */
    private val out = File(System.getProperty("run.out", "target/run")).apply { mkdirs() }

    @Test
    fun run() {
        val server = StubServer(0).start()
        System.setProperty("xh.registry.url", server.baseUrl)
        println("stand-in server on ${server.baseUrl}")
        // Destructuring needs at least two comma-separated parts: -Drun.user=7,3 gives user 7 in
        // school 3, while a single value throws.
        System.getProperty("run.user")?.split(",")?.let { (userId, schoolId) ->
            CPVDUserData.setUser(CPVDUser().apply { this.userId = userId.trim().toLong(); this.schoolId = schoolId.trim().toLong() })
        }
        System.getProperty("run.forbid")?.split(",")?.let { (from, to) ->
            val now = System.currentTimeMillis()
            // Minutes become milliseconds from now; for example -Drun.forbid=-1,60 forbids the app
            // from a minute ago for the next hour.
            CPVDControlData.addForbiddenPeriod(app.packageName, now + from.trim().toLong() * 60_000, now + to.trim().toLong() * 60_000)
        }
        shadowOf(app).grantPermissions(*StartPageActivityTest.PERMISSIONS)
        // Integer.getInteger returns null when the property is absent or is not a number, and null
        // selects the launcher intent.
        val status = Integer.getInteger("run.status")
        var intent: Intent? = if (status == null) {
            // The intent names no class, so setPackage limits resolveActivity to this app's
            // launcher activity.
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        } else {
            Intent(NoteLauncher.ACTION_CREATE_NOTE).setPackage(app.packageName)
                .putExtra(NoteLauncher.EXTRA_OPEN_NEW_NOTE_STATUS, status)
                .putExtra(NoteLauncher.EXTRA_NOTE_TITLE, System.getProperty("run.title"))
                .putExtra(NoteLauncher.EXTRA_NOTE_NOTE_CODE, System.getProperty("run.code"))
                .putExtra(NoteLauncher.EXTRA_NOTE_TYPE_TAG, Integer.getInteger("run.type", 0))
                .putExtra(NoteLauncher.EXTRA_NOTE_INSERT_IMAGE_LOCAL_PATH, System.getProperty("run.image"))
        }
        var screen = 1
        try {
            // At most ten screens are followed, so an app that keeps starting activities cannot
            // loop forever.
            while (intent != null && screen <= 10) {
                // An explicit component is used as given; otherwise the package manager resolves
                // the action, and the !! fails if nothing in the app handles it.
                val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().visible()
                val activity = controller.get()
                // settle runs before show, so the picture and texts reflect the screen after it
                // has settled.
                intent = settle(activity)
                show(screen++, activity)
                // Only a finishing activity is torn down; one that stays open keeps its windows.
                if (activity.isFinishing) controller.pause().stop().destroy()
                if (intent != null) println("-> starts ${intent.component?.className ?: intent.action}")
            }
        } finally {
            server.stop()
        }
    }

    /** Runs the app until it starts another activity (returned) or its screen stays the same for 2 s. */
    private fun settle(activity: Activity): Intent? {
        var last = ""
        var since = System.currentTimeMillis()
        val end = since + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity consumes the intent, so each started activity is followed
            // exactly once.
            shadowOf(activity).nextStartedActivity?.let { return it }
            // The joined visible texts stand for the screen's state; a loading label replaced by a
            // dialog, for example, restarts the 2 s timer.
            val now = texts(activity).joinToString()
            if (now != last) {
                last = now
                since = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - since > 2_000) {
                return null
            }
            Thread.sleep(50)
        }
        // After 30 s the loop gives up, even on a screen whose texts keep changing.
        return null
    }

    /** The activity's windows, bottom to top: its own, then its dialogs and popups. */
    private fun windows(activity: Activity): List<View> = WindowManagerGlobal.getInstance().let { global ->
        val tokens = listOf(activity.window.attributes.token, activity.window.decorView.windowToken)
        global.viewRootNames.map { global.getRootView(it) }
            .filter { it.isShown && (it.layoutParams as WindowManager.LayoutParams).token in tokens }
            .sortedBy { (it.layoutParams as WindowManager.LayoutParams).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION }
    }

    private fun texts(activity: Activity) = windows(activity).flatMap { texts(it) }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Empty text falls back to the hint, and blank results are dropped.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }

    private fun show(screen: Int, activity: Activity) {
        val decor = activity.window.decorView
        // The bitmap takes the decor's size, so any part of a window outside it is cut off.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (view in windows(activity)) {
            val params = view.layoutParams as WindowManager.LayoutParams
            // A dim-behind window first darkens everything drawn so far; dimAmount 0.6, for
            // example, gives alpha 153.
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val at = Rect()
            // Gravity.apply positions the window inside the decor's bounds using its gravity and
            // its x and y offsets.
            Gravity.apply(params.gravity, view.width, view.height, Rect(0, 0, decor.width, decor.height), params.x, params.y, at)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        // The %02d prefix keeps the files in screen order, as in 03-HomePageActivity.png.
        val png = File(out, "%02d-%s.png".format(screen, activity.javaClass.simpleName))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen $screen: ${activity.javaClass.name} ($png)")
        texts(activity).forEach { println("   $it") }
    }
}
