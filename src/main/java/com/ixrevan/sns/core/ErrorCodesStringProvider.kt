/*
 * Looks up keys in the container's "errorCodes" dictionary, giving null when that dictionary or
 * key is missing.
 */
package com.ixrevan.sns.core

import com.ixrevan.sns.core.common.StringProvider

class ErrorCodesStringProvider(
    private val container: ServiceContainer
) : StringProvider {

    override fun getText(resourceKey: String): CharSequence? {
        return container.getErrorCodes()?.get(resourceKey)
    }
}
