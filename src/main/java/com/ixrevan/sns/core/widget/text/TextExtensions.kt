/*
 * Small text helpers: joining items with no separator, and emptying an EditText.
 */
package com.ixrevan.sns.core.widget.text

import android.widget.EditText

/**
 * Uses each item's toString, so ['1', '2'] becomes "12".
 */
fun <T> Collection<T>.concatItems(): String = joinToString("")

fun EditText.clearText() = setText("")
