/*
 * Declares the callback types the host app can hand to the SDK. All but EventBus are empty marker
 * interfaces, and EventBus receives SdkEvent values through post.
 */
package com.ixrevan.sns.core.data.listener

import com.ixrevan.sns.core.data.model.SdkEvent

/**
 * Receives the SDK's analytics from the host app.
 */
interface Analytics

/**
 * Receives the data the applicant entered, for the host app.
 */
interface DataHandler

/**
 * The host app's own store of applicant data.
 */
interface Repository

/**
 * The host app's storage for files the SDK keeps.
 */
interface SdkStorage

/**
 * Set together with the access token: the host app's way to renew it once it expires.
 */
interface TokenExpirationHandler

/**
 * Receives SDK events, such as an error while starting.
 */
interface EventBus {
    fun post(event: SdkEvent)
}
