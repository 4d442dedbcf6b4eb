/*
 * Base for constants that are identified by a string name, and whose toString returns only that
 * name.
 */
package com.ixrevan.sns.core

abstract class SNSNamedConstant(
    val name: String,
) {
    companion object {
        const val SNSProoface = "com.ixrevan.sns.prooface.SNSProoface"
    }

    override fun toString(): String {
        return name
    }
}
