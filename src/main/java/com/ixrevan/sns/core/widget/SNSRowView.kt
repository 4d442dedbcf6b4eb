/*
 * Builds a horizontal row in code: a start icon, a vertical block of title over subtitle, and an
 * end icon, with shared padding and Material text styles. Subclasses set texts and drawables on
 * the exposed views.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.ixrevan.sns.core.R

/**
 * Row of a start icon, a title above a subtitle, and an end icon. Base of the header and document
 * rows; an icon without a drawable takes no room.
 */
internal open class SNSRowView(context: Context) : LinearLayout(context) {

    internal val iconStartView = AppCompatImageView(context)
    internal val titleView = AppCompatTextView(context)
    internal val subtitleView = AppCompatTextView(context)
    internal val iconEndView = AppCompatImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // One padding value frames the row and separates the text block from both icons.
        val padding = resources.getDimensionPixelSize(R.dimen.sns_row_padding)
        setPadding(padding, padding, padding, padding)
        TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_MaterialComponents_Subtitle1)
        TextViewCompat.setTextAppearance(subtitleView, R.style.TextAppearance_MaterialComponents_Body2)
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(padding, 0, padding, 0)
            addView(titleView)
            addView(subtitleView)
        }
        addView(iconStartView)
        // Zero width with weight 1 lets the texts fill the space between the icons.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(iconEndView)
    }

    /**
     * An empty subtitle is hidden, so the title stands alone.
     */
    internal fun showSubtitle(text: CharSequence?) {
        subtitleView.text = text
        // Hiding with GONE also frees the subtitle's height, so the row shrinks to the title.
        subtitleView.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
