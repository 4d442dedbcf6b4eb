package com.ixrevan.sns.camera

import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.usecase.base.Result

/**
 * Cache file name of the picture taken for a step and side, so the warning screen can read it back.
 */
internal fun capturedFileName(type: DocumentType, side: IdentitySide?): String =
    "${type.value}_${side?.value ?: "PHOTO"}.jpg"

/** The success value; a failure is thrown. */
internal fun <V> Result<Exception, V>.valueOrThrow(): V = when (this) {
    is Result.Success -> value
    is Result.Failure -> throw value
}
