/*
 * Material toolbar that starts with the close drawable as its navigation icon. The close listener
 * is the navigation click listener itself, so setting either one replaces the other.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.MaterialToolbar
import com.ixrevan.sns.core.R

/**
 * Toolbar of the SDK's screens with a close button as its navigation icon.
 */
class SNSToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialToolbar(context, attrs) {

    init {
        setNavigationIcon(R.drawable.sns_ic_close)
    }

    fun setOnCloseButtonClickListener(listener: View.OnClickListener) {
        setNavigationOnClickListener(listener)
    }
}
