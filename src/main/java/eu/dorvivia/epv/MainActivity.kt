/*
 * Runs the start screen, where the user either types a numeric code or scans a barcode and then
 * opens ResultActivity for it. A scan starts the ZXing intent flow, and its answer comes back
 * through onActivityResult. That answer only fills the search field; opening results still needs
 * the search button, so scanned and typed input pass the same digit check. The options menu opens
 * the help, about and settings screens. Leaving the app needs two back presses within two seconds,
 * tracked by a flag that a delayed coroutine clears.
 */
package eu.dorvivia.epv

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.zxing.integration.android.IntentIntegrator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Set by the first back press and cleared two seconds later; while it is true, the next back
     * press exits.
     */
    private var backPressedOnce: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<ImageButton>(R.id.buttonScan).setOnClickListener {
            val intentIntegrator = IntentIntegrator(this@MainActivity)
            intentIntegrator.setBeepEnabled(false)
            intentIntegrator.setCameraId(0)
            intentIntegrator.setPrompt("Privileg-Code scannen")
            intentIntegrator.setBarcodeImageEnabled(false)
            // The scan is limited to product barcode formats, and its outcome is delivered to
            // onActivityResult.
            intentIntegrator.initiateScan(IntentIntegrator.PRODUCT_CODE_TYPES)
        }

        var editTextSearch: EditText = findViewById(R.id.editTextSearch)

        findViewById<Button>(R.id.buttonSearch).setOnClickListener {
            // Trimming stops leading or trailing spaces from failing the digit pattern.
            val searchText = editTextSearch.text.toString().trim()

            // Only 1 to 13 digits pass. For example, "4006381333931" opens the results, while "",
            // "12a" or a 14-digit string shows the toast. Thirteen digits always fit the toLong
            // parse in ResultActivity.
            if (searchText.matches(Regex("\\d{1,13}"))) {
                val intent = Intent(this@MainActivity, ResultActivity::class.java)
                intent.putExtra("search", searchText)
                startActivity(intent)
            } else {
                Toast.makeText(this@MainActivity, getString(R.string.emptySearch), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that did not come from IntentIntegrator,
        // and those go on to super.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents means the scan was cancelled without a code.
            if (result.contents == null) {
                Toast.makeText(this, getString(R.string.cancelled), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, getString(R.string.scanned, result.contents), Toast.LENGTH_SHORT).show()
                // Only the field is filled; the user still presses search, which applies the digit
                // check.
                findViewById<EditText>(R.id.editTextSearch).setText(result.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Handled items return true to consume the click, and unknown ids fall back to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_help -> {
                startActivity(Intent(this, HelpActivity::class.java))
                true
            }
            R.id.action_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
                true
            }
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }

        this.backPressedOnce = true
        Toast.makeText(this, "Drücke nochmal Zurück,\num die App zu verlassen", Toast.LENGTH_SHORT).show()

        // After 2000 ms the flag resets, so a second press after that delay shows the toast again
        // instead of exiting.
        GlobalScope.launch {
            delay(2000)
            backPressedOnce = false
        }
    }
}
