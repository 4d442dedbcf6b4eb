/*
 * Minimal get/put holder for a single value. ServiceContainer implements it over the session's
 * access token.
 */
package com.ixrevan.sns.core

interface ValueStore<T> {
    fun put(newValue: T)
    fun get(): T
}
