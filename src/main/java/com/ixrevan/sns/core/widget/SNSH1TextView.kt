/*
 * Title text view that applies the Material Headline5 text appearance once, when created; later
 * styling overrides it.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.ixrevan.sns.core.R

/**
 * Screen title text.
 */
internal class SNSH1TextView(context: Context) : AppCompatTextView(context) {
    init {
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_MaterialComponents_Headline5)
    }
}
