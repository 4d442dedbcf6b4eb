/*
 * Document row over SNSRowView whose setters write straight into the inherited views; both icons
 * take a drawable directly.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Document row: type icon, title, subtitle (coloured by [StatusBinder.setStatus]) and an end icon.
 */
internal class DocumentItemView(context: Context) : SNSRowView(context) {

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /**
     * An empty or null subtitle hides the subtitle line.
     */
    fun setSubtitle(subtitle: CharSequence?) = showSubtitle(subtitle)

    fun setIconStart(icon: Drawable?) = iconStartView.setImageDrawable(icon)

    fun setIconEnd(icon: Drawable?) = iconEndView.setImageDrawable(icon)
}
