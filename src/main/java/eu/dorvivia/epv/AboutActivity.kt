/*
 * Shows the about screen by inflating activity_about through AppCompatActivity's layout
 * constructor.
 */
package eu.dorvivia.epv

import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity(R.layout.activity_about)
