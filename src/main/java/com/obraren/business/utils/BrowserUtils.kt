/*
 * Hands a URL to another app for viewing.
 */
package com.obraren.business.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object BrowserUtils {

    /**
     * Opens the page at url for the user to read.
     */
    fun openUrl(url: String, context: Context) {
        // ACTION_VIEW with the parsed URI lets whichever installed app handles it, such as a
        // browser, open the page.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
