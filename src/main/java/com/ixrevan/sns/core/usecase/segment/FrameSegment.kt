package com.ixrevan.sns.core.usecase.segment

import java.io.File

/**
 * A recorded piece of the liveness video: its place in the recording and its file.
 */
data class FrameSegment(val index: Int, val file: File)
