package com.ixrevan.sns.core.widget

import android.content.Context

/**
 * Header of a do/don't instruction; [bindStatus] gives it the status colour.
 */
internal class SNSStatusHeaderView(context: Context) : SNSHeaderView(context)
