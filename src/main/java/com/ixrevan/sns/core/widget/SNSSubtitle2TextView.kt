/*
 * Text view that applies the Material Subtitle2 text appearance when it is built, because its only
 * constructor takes a context and no style attribute can reach it.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.ixrevan.sns.core.R

/**
 * Secondary text under a title.
 */
internal class SNSSubtitle2TextView(context: Context) : AppCompatTextView(context) {
    init {
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_MaterialComponents_Subtitle2)
    }
}
