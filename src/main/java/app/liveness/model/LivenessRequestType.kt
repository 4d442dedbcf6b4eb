/*
 * Two request kinds, each constant's value string matching the constant's own name exactly.
 */
package app.liveness.model

/**
 * The type of a liveness request; [value] names the payload field the request fills.
 */
enum class LivenessRequestType(val value: String) {
    startLivenessSession("startLivenessSession"),
    livenessFragment("livenessFragment")
}
