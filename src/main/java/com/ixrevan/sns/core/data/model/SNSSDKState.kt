/*
 * Lists the states SdkStateResolver derives, from first start to approval.
 */
package com.ixrevan.sns.core.data.model

/**
 * The verification state the SDK reports to the host.
 */
enum class SNSSDKState {
    Initial,
    Incomplete,
    Pending,
    TemporarilyDeclined,
    FinallyRejected,
    Approved
}
