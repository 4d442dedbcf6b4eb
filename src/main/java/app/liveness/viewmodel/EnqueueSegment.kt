/*
 * Emits a segment, its frame and an id as one Triple into the view model's frameFlow.
 */
package app.liveness.viewmodel

import com.ixrevan.sns.core.usecase.segment.FrameSegment
import com.ixrevan.sns.core.usecase.segment.SegmentFrame

suspend fun Liveness3dFaceViewModel.enqueueSegment(
    segment: FrameSegment,
    frame: SegmentFrame,
    id: String
) {
    frameFlow.emit(Triple(segment, frame, id))
}
