package com.ixrevan.sns.core.usecase.segment

/**
 * One camera frame taken with a segment (NV21 bytes).
 */
class SegmentFrame(val data: ByteArray, val width: Int, val height: Int, val timestampMs: Long)
