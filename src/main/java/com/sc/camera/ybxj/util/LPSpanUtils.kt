package com.sc.camera.ybxj.util

import android.text.SpannableStringBuilder
import android.widget.TextView

/** Builds a text from appended pieces and shows it in a TextView: create(view).append(..).append(..).show(). */
class LPSpanUtils private constructor(private val view: TextView) {

    private val builder = SpannableStringBuilder()

    fun append(text: CharSequence?): LPSpanUtils {
        if (text != null) builder.append(text)
        return this
    }

    fun show() {
        view.text = builder
    }

    companion object {
        @JvmStatic
        fun create(view: TextView): LPSpanUtils = LPSpanUtils(view)
    }
}
