package com.ixrevan.sns.core.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Locale

/**
 * One SDK session as handed to the SDK's activities under the extra "sns_extra_session". A data
 * class, because ServiceContainer.getOrCreate reuses its container only for an equal session.
 */
@Parcelize
data class SNSSession(
    val url: String,
    val flowName: String?,
    var accessToken: String,
    val locale: Locale,
    val isDebug: Boolean,
    val packageName: String,
    val versionName: String,
    val versionCode: Int,
) : Parcelable
