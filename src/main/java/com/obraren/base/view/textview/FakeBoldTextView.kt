/*
 * Makes a TextView draw its text fake-bold by setting a flag on its paint.
 */
package com.obraren.base.view.textview

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose text is drawn fake-bold.
 */
class FakeBoldTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    init {
        // OR-ing adds the bold flag and keeps every flag the paint already has.
        paint.flags = paint.flags or Paint.FAKE_BOLD_TEXT_FLAG
    }
}
