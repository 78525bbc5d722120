/*
 * Robolectric tests for ResultActivity and the Room database behind it. They cover opening a
 * number, the plus and minus arithmetic, saving and cancelling, and how the database is shared.
 * Room calls run on a worker thread through offMain. Work the activity posts back to the main
 * thread is reached by idling the main looper in awaitMain. Each test uses its own user numbers
 * from 101 to 104, so rows stored by one test do not affect another.
 */
package eu.dorvivia.epv

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is the single instance returned by getInstance, the one everyCallerGetsTheSameDatabase
     * checks.
     */
    private val userDao = AppDatabase.getInstance(context).userDao()

    /** Room refuses the main thread, which is the test's. */
    private fun <R> offMain(block: () -> R): R {
        var result: R? = null
        // join waits for the worker, so result is set before it is read. The unchecked cast passes
        // a null result through, as findById returns for an unknown number.
        thread { result = block() }.join()
        return result as R
    }

    /**
     * Polls up to 500 times, 10 ms apart, running queued main-thread work each round before
     * checking, then fails.
     */
    private fun awaitMain(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun open(search: String): ResultActivity {
        val intent = Intent(context, ResultActivity::class.java).putExtra("search", search)
        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        // open returns only after the loaded number shows in textViewId.
        awaitMain { activity.findViewById<TextView>(R.id.textViewId).text.toString() == search }
        return activity
    }

    private fun ResultActivity.field(id: Int) = findViewById<TextView>(id)

    private fun ResultActivity.text(id: Int) = field(id).text.toString()

    @Test
    fun unknownNumberIsStoredAsNewUserAndKnownOneShown() {
        // An unknown number shows 0 privileges and is stored at once as User(101, 0, "").
        assertEquals("0", open("101").text(R.id.editTextNumberSigned))
        assertEquals(User(101, 0, ""), offMain { userDao.findById(101) })
        offMain { userDao.insert(User(102, 7, "Anna")) }
        val known = open("102")
        assertEquals("7", known.text(R.id.editTextNumberSigned))
        assertEquals("Anna", known.text(R.id.editTextName))
    }

    @Test
    fun plusAndMinusChangeByModifierAndNonNumbersReadAsZero() {
        val activity = open("103")
        activity.field(R.id.editTextNumberSigned).setText("5")
        activity.field(R.id.editTextNumber).setText("3")
        // 5 plus the modifier 3 gives 8.
        activity.field(R.id.buttonPlus).performClick()
        assertEquals("8", activity.text(R.id.editTextNumberSigned))
        activity.field(R.id.editTextNumberSigned).setText("x")
        // The text "x" reads as 0, so 0 minus 3 gives -3.
        activity.field(R.id.buttonMinus).performClick()
        assertEquals("-3", activity.text(R.id.editTextNumberSigned))
        activity.field(R.id.editTextNumber).setText("")
        activity.field(R.id.buttonPlus).performClick()
        // An empty modifier reads as 0 and is written back as "0", so the count stays -3.
        assertEquals("0", activity.text(R.id.editTextNumber))
        assertEquals("-3", activity.text(R.id.editTextNumberSigned))
    }

    @Test
    fun saveStoresFieldsAndCancelStoresNothing() {
        val activity = open("104")
        activity.field(R.id.editTextNumberSigned).setText("9")
        activity.field(R.id.editTextName).setText("Bert")
        activity.field(R.id.buttonSave).performClick()
        // Saving finishes the activity only after the stored data is written, so the test waits
        // for it.
        awaitMain { activity.isFinishing }
        val reopened = open("104")
        assertEquals("Bert", reopened.text(R.id.editTextName))
        reopened.field(R.id.editTextNumberSigned).setText("1")
        reopened.field(R.id.buttonCancel).performClick()
        assertTrue(reopened.isFinishing)
        // Cancel finished at once without storing, so the typed "1" is lost and the saved row
        // remains.
        assertEquals(User(104, 9, "Bert"), offMain { userDao.findById(104) })
    }

    @Test
    fun everyCallerGetsTheSameDatabase() {
        val database = AppDatabase.getInstance(context)
        // A call from another thread with the application context gets the same instance.
        assertSame(database, offMain { AppDatabase.getInstance(context.applicationContext) })
        assertEquals("UserDatabase.db", database.openHelper.databaseName)
        assertEquals(3, offMain { database.openHelper.readableDatabase.version })
    }
}
