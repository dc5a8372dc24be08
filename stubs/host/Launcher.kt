// Stand-in for the Android device that hosts the app: Robolectric plays it. Run by ./start, it starts
// the stand-in server from stubs/server, signs in its demo user, opens the named activity with the
// given extras, taps the views named by tap=<text>, lets the server calls finish and prints what the
// screen shows (title, visible texts, an open dialog).
package launcher

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        val server = StubServer.start(0)
        NetworkController.BASE_URL = "http://127.0.0.1:${server.port()}/"
        val app = RuntimeEnvironment.getApplication()
        SessionManager(app).apply { userToken = "demo-token"; userId = "1" }
        Robolectric.setupContentProvider(PicassoProvider::class.java)

        val name = System.getProperty("launch.activity", "MeetingListActivity")
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        val info = activities.firstOrNull { it.name.substringAfterLast('.') == name }
            ?: error("no activity $name; the manifest has: ${activities.joinToString { it.name.substringAfterLast('.') }}")
        val intent = Intent(app, Class.forName(info.name))
        val taps = ArrayList<String>()
        System.getProperty("launch.args", "").split('\u0001').filter { it.contains('=') }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                key == "tap" -> taps.add(value)
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup().get()
        settle()
        print(activity)
        for (text in taps) {
            val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
            val view = find(root, text)
            if (view == null) {
                println("-- nothing shows \"$text\"")
                break
            }
            var target: View = view
            while (!target.isClickable && target.parent is View && target.parent !is AdapterView<*>) target = target.parent as View
            println("-- tap \"$text\"")
            val list = target.parent as? AdapterView<*>
            // Unlike a finger on a device, this tap sends no touch events: performClick or
            // performItemClick calls the click handling directly, so touch listeners and pressed
            // states are skipped.
            if (list != null) list.performItemClick(target, list.getPositionForView(target), 0) else target.performClick()
            settle()
            shadowOf(activity).nextStartedActivity?.let { started ->
                println("-- opens ${started.component?.className ?: started.action} ${started.extras?.keySet()?.associateWith { started.extras?.get(it) } ?: ""} ${started.data ?: ""}")
                if (started.component != null) {
                    @Suppress("UNCHECKED_CAST")
                    activity = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
                    settle()
                }
            }
            print(activity)
        }
        server.stop()
    }

    /**
     * Unlike a device, whose main thread runs all the time, the main looper here runs only inside
     * this loop: it is idled every 20 ms for 1.5 s, so anything posted to the main thread after
     * that, such as a late server reply, shows only at the next settle.
     */
    private fun settle() {
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun find(view: View, text: String): View? {
        if (view.isShown && view is TextView && (view.text.toString() == text || view.hint?.toString() == text)) return view
        if (view.isShown && view.id > 0 && text == idName(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}: ${activity.title}${if (activity.isFinishing) " (finished)" else ""}")
        texts(activity.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("  [dialog]")
            texts(dialog.window!!.decorView).forEach { println("    $it") }
        }
    }

    private fun idName(view: View) = "(${view.resources.getResourceEntryName(view.id)})"

    /** Visible texts (hints in brackets), visible id-named views without text as (id), a row on one line. */
    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val own = when {
            view is TextView -> view.text.toString().trim().ifEmpty { view.hint?.let { "[$it]" } ?: "" }
            view !is ViewGroup && view.id > 0 -> idName(view)
            else -> ""
        }
        val children = if (view is ViewGroup) (0 until view.childCount).map { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() } else emptyList()
        val lines = listOf(own).filter { it.isNotBlank() } + children.flatten()
        return if (view is LinearLayout && view.orientation == LinearLayout.HORIZONTAL && children.size > 1) listOf(lines.joinToString("  ")) else lines
    }
}
