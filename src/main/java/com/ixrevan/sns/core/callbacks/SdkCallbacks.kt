package com.ixrevan.sns.core.callbacks

import android.content.Context
import android.view.View

/**
 * Hooks through which the host app may adjust the SDK's views. Every hook does nothing unless
 * overridden.
 */
interface SdkCallbacks {

    /**
     * Called once when the SDK starts, with the application context.
     */
    fun attach(context: Context) {}

    /**
     * Called for each list row the SDK creates.
     */
    fun onViewCreated(view: View) {}

    /**
     * Called when a screen has filled its views.
     */
    fun onViewShown(view: View) {}

    /**
     * Called with a list the SDK has built.
     */
    fun handleView(view: View) {}
}
