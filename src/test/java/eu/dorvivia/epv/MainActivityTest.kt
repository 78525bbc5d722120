/*
 * Robolectric tests that drive MainActivity through its views: the toolbar, the search field and
 * buttons, the scanner launch, the menu and the back button. Each test clicks or presses
 * something, then reads the outcome from the activity's shadow, either as the next started intent
 * or as a delivered result, and from the latest toast. The search helper combines typing, clicking
 * and collecting the started intent. Screens opened from the menu are built from the very intent
 * MainActivity sent, so each test checks both the routing and what the target screen shows.
 */
package eu.dorvivia.epv

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.zxing.client.android.Intents.Scan
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own freshly
     * created, started and resumed activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val searchField = activity.findViewById<EditText>(R.id.editTextSearch)

    /**
     * Returns the intent of the activity the click started, or null if it started none; reading
     * the intent removes it, so a later call does not see it again.
     */
    private fun search(text: String): Intent? {
        searchField.setText(text)
        activity.findViewById<View>(R.id.buttonSearch).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun startShowsToolbarAsActionBarAboveSearchControls() {
        assertEquals("EPV", activity.supportActionBar!!.title)
        // An index of 0 in the search field's parent means the toolbar is that parent's first
        // child, above the other controls.
        assertEquals(0, (searchField.parent as ViewGroup).indexOfChild(activity.findViewById(R.id.toolbar)))
        for (id in listOf(R.id.toolbar, R.id.editTextSearch, R.id.buttonSearch, R.id.buttonScan)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun searchStartsResultWithTrimmedDigitsOnly() {
        // The surrounding spaces are dropped, so " 4006381333931 " arrives as the 13-digit extra
        // "4006381333931".
        val started = search(" 4006381333931 ")!!
        assertEquals(ResultActivity::class.java.name, started.component!!.className)
        assertEquals("4006381333931", started.getStringExtra("search"))
        // An empty text, a text with a letter, and 14 digits (one more than the accepted case
        // above) each start nothing and show the emptySearch toast.
        for (text in listOf("", "12a", "12345678901234")) {
            assertNull(search(text))
            assertEquals(activity.getString(R.string.emptySearch), getTextOfLatestToast())
        }
    }

    @Test
    fun scanStartsScannerAndFillsFieldWithReturnedCode() {
        activity.findViewById<View>(R.id.buttonScan).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CaptureActivity::class.java.name, activity.packageManager.getActivityInfo(scan.component!!, 0).name)
        assertTrue(scan.getStringExtra(Scan.FORMATS)!!.contains("EAN_13"))
        assertEquals("Privileg-Code scannen", scan.getStringExtra(Scan.PROMPT_MESSAGE))
        // The default of true makes a missing extra fail, so beeping must be switched off
        // explicitly.
        assertFalse(scan.getBooleanExtra(Scan.BEEP_ENABLED, true))
        // The default of -1 makes a missing extra fail, so camera 0 must be requested explicitly.
        assertEquals(0, scan.getIntExtra(Scan.CAMERA_ID, -1))

        // The scan intent is reused to deliver the results, so the activity treats them as answers
        // to its own scan request.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Scan.RESULT, "42"))
        assertEquals(activity.getString(R.string.scanned, "42"), getTextOfLatestToast())
        assertEquals("42", searchField.text.toString())
        // A cancelled scan with no data intent must still be handled and shows the cancelled
        // toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null)
        assertEquals(activity.getString(R.string.cancelled), getTextOfLatestToast())
    }

    @Test
    fun menuOpensHelpAboutAndSettings() {
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        for ((item, text) in mapOf(R.id.action_help to R.string.helpText,
                R.id.action_about to R.string.aboutText, R.id.action_settings to R.string.noSettings)) {
            assertTrue(menu.performIdentifierAction(item, 0))
            val started = shadowOf(activity).nextStartedActivity
            // The class is loaded by name from the started component, so the screen is built with
            // the intent the menu sent.
            val screen = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
            val opened = Robolectric.buildActivity(screen, started).setup().get()
            // The expected text must be on the first child of the content frame, so each screen's
            // layout must have a TextView at its root.
            assertEquals(opened.getString(text), opened.findViewById<ViewGroup>(android.R.id.content)
                .let { it.getChildAt(0) as TextView }.text)
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesAndLaterOnlyWarnsAgain() {
        activity.onBackPressed()
        assertEquals("Drücke nochmal Zurück,\num die App zu verlassen", getTextOfLatestToast())
        // Sleeping 2.5 s lets the first press expire. The next press then only warns again, and
        // the press right after it leaves.
        Thread.sleep(2500)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
