/*
 * Builders for the two request kinds here; each sets the type from LivenessRequestType and fills
 * only the matching section, leaving the others null.
 */
package app.liveness.model

fun createLivenessSession(idDocSetType: String): LivenessRequest = LivenessRequest(
    type = LivenessRequestType.startLivenessSession.value,
    startLivenessSession = IdDocSetRequest(idDocSetType)
)

fun createLivenessFragment(payload: String): LivenessRequest = LivenessRequest(
    type = LivenessRequestType.livenessFragment.value,
    livenessFragment = FragmentPayload(payload)
)
