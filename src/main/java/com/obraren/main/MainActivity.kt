/*
 * Launcher activity that puts the privacy dialog in front of the main screen.
 */
package com.obraren.main

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import com.obraren.main.dialog.PrivacyAgreementDialog

/**
 * Launcher. Shows the privacy dialog first; the main screen appears once the user agrees.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The block sets the main screen. The tests show it runs after agree in either dialog, and
        // not on close or back.
        PrivacyAgreementDialog(this).show {
            setContentView(TextView(this).apply { setText(R.string.app_name) })
        }
    }
}
