/*
 * Wraps a TextInputLayout holding one TextInputEditText and exposes the typed text as a string
 * property.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Form field: a text input layout whose text is the field's [value].
 */
internal open class SNSBaseFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Adding the edit text to the layout makes it the layout's editText, which value reads and
     * writes.
     */
    private val inputLayout = TextInputLayout(context).apply {
        addView(TextInputEditText(context))
    }

    init {
        addView(inputLayout)
    }

    fun getInputLayout(): TextInputLayout = inputLayout

    /**
     * Reading gives the current text; setting null clears the field.
     */
    var value: String?
        get() = inputLayout.editText?.text?.toString()
        set(value) {
            inputLayout.editText?.setText(value)
        }
}
