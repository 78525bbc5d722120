/*
 * Shows and edits one User record, chosen by the numeric id passed in the "search" extra. On
 * creation it loads that record on the IO dispatcher, inserts a blank one (0 privileges, empty
 * name) if none exists, and copies it into the views. The EditTexts hold the editing state:
 * properties read and write them directly, and the plus and minus buttons change the privilege
 * count by the step field. Save writes privileges and name back by uid off the main thread, then
 * leaves the screen.
 */
package eu.dorvivia.epv

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

class ResultActivity : AppCompatActivity() {
    private var search = ""
    /**
     * Placeholder until loading finishes; onPostExecute replaces it, and Save uses its uid.
     */
    var user = User(0, 0, "")

    /**
     * Has no backing field, so reading parses the EditText each time. Text that is not an Int,
     * such as "", "-" or a value beyond the Int range, is reset to "0" and reads as 0.
     */
    var currentPrivilegien: Int
        get() {
            try {
                return findViewById<EditText>(R.id.editTextNumberSigned)
                    .text
                    .toString()
                    .toInt()
            }
            catch (e: Exception) {
                findViewById<EditText>(R.id.editTextNumberSigned)
                    .setText("0")
                return 0
            }
        }
        /**
         * Private setter: only this activity writes the field, as a decimal string.
         */
        private set(newPriv) {
            findViewById<EditText>(R.id.editTextNumberSigned).setText(newPriv.toString())
        }

    var currentName: String
        get() {
            return findViewById<EditText>(R.id.editTextName).text.toString()
        }
        private set(newName) {
           findViewById<EditText>(R.id.editTextName).setText(newName)
        }

    /**
     * Step size for the plus and minus buttons, with the same reset-to-"0" fallback for
     * unparseable text.
     */
    private val modifier: Int
        get() {
            try {
                return findViewById<EditText>(R.id.editTextNumber)
                        .text
                        .toString()
                        .toInt()
            }
            catch (e: Exception) {
                findViewById<EditText>(R.id.editTextNumber)
                    .setText("0")
                return 0
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        if (intent.extras?.getString("search") != null) {
            search = intent.extras?.getString("search")!!
        } else {
            onBackPressed()
        }

        // The lookup runs on IO, and the view updates happen in onPostExecute on the main thread
        // through lifecycleScope.
        lifecycleScope.executeAsyncTask(
                onPreExecute = { },
                doInBackground = {
                    val userDao = AppDatabase.getInstance(this@ResultActivity).userDao()
                    var user: User? = userDao?.findById(search.toLong())
                    if (user == null) {
                        // When the id is unknown, a new row is stored at once, so any id opened
                        // here exists in the table afterwards.
                        user = User(search.toLong(), 0, "")
                        userDao?.insert(user)
                    }
                    user
                },
                onPostExecute = {
                    user = it

                    findViewById<TextView>(R.id.textViewId).text = user.uid.toString()
                    currentName = user.name
                    currentPrivilegien = user.privilegien
                }
        )

        findViewById<Button>(R.id.buttonSave).setOnClickListener {
            // Read on the main thread: the getters touch views.
            val privilegien = currentPrivilegien
            val name = currentName
            // The update is matched by uid, and the screen is left only after the write completes.
            lifecycleScope.executeAsyncTask(
                    onPreExecute = { },
                    doInBackground = {
                        AppDatabase
                                .getInstance(this@ResultActivity)
                                .userDao()
                                ?.update(user.uid, privilegien, name)
                    },
                    onPostExecute = {
                        onBackPressed()
                    }
            )
        }

        findViewById<Button>(R.id.buttonCancel).setOnClickListener { onBackPressed() }

        findViewById<Button>(R.id.buttonPlus).setOnClickListener {
            // Example: a field of 5 and a step of 3 gives 8, and minus gives 2. An empty step
            // reads as 0, so the count does not change.
            currentPrivilegien += modifier
        }

        findViewById<Button>(R.id.buttonMinus).setOnClickListener {
            currentPrivilegien -= modifier
        }
    }
}
