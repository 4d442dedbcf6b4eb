/*
 * Builds its children in code: a flag icon and an autocomplete field laid out side by side and
 * centred vertically.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageView

/**
 * Country input: the flag of the typed country at the start, then a text field with a dropdown of
 * countries.
 */
internal class SNSCountrySelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val leftIcon = AppCompatImageView(context)
    /**
     * Single line with a Done action, so the enter key acts as Done instead of inserting a line
     * break.
     */
    val editor = AppCompatAutoCompleteTextView(context).apply {
        setSingleLine()
        imeOptions = EditorInfo.IME_ACTION_DONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(leftIcon)
        // Zero width with weight 1 lets the field take all the room left after the icon.
        addView(editor, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
