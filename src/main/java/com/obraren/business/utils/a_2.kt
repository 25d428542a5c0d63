package com.obraren.business.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object a_2 {

    /**
     * Opens the page at url for the user to read.
     */
    fun a(url: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
