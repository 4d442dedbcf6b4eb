/*
 * Exposes the inherited row's title, subtitle and start icon as read-write properties.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Instruction header: an icon with a title and a subtitle.
 */
internal open class SNSHeaderView(context: Context) : SNSRowView(context) {

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    /**
     * Setting an empty or null subtitle hides the line; reading returns the text last set.
     */
    var subtitle: CharSequence?
        get() = subtitleView.text
        set(value) = showSubtitle(value)

    var iconStart: Drawable?
        get() = iconStartView.drawable
        set(value) = iconStartView.setImageDrawable(value)
}
