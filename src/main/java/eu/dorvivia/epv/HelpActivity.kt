/*
 * Shows the help screen by inflating activity_help through AppCompatActivity's layout constructor.
 */
package eu.dorvivia.epv

import androidx.appcompat.app.AppCompatActivity

class HelpActivity : AppCompatActivity(R.layout.activity_help)
