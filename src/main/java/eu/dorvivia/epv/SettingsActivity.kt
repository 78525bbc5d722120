/*
 * Shows the settings screen by inflating activity_settings through AppCompatActivity's layout
 * constructor.
 */
package eu.dorvivia.epv

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity(R.layout.activity_settings)
