/*
 * Base dialog that builds its content on first show and fades out when dismissed. onCreate sets a
 * title-less window, inflates getLayoutResource() and then calls init(), so subclasses can find
 * views there. dismiss() starts a 200 ms fade of the content view and closes only when it ends,
 * while dismissNoAnimation() closes at once.
 */
package com.obraren.business.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window

/**
 * Base of the app's dialogs. On its first show the content is set from getLayoutResource() and
 * then init() runs. dismiss() fades the content out before closing; dismissNoAnimation() closes at
 * once.
 */
abstract class AnimationDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutResource(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutResource())
        init()
    }

    override fun dismiss() {
        // Callers see isShowing stay true until the fade's end action runs.
        findViewById<View>(android.R.id.content).animate().alpha(0f).setDuration(200)
            .withEndAction { dismissNoAnimation() }
    }

    fun dismissNoAnimation() {
        // This calls the platform dismiss directly; calling the overridden dismiss() from the end
        // action would start the fade again.
        super.dismiss()
    }
}
