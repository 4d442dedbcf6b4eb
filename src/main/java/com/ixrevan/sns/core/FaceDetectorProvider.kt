/*
 * Object that acts as a function and makes a new FaceDetector on every call.
 */
package com.ixrevan.sns.core

import com.ixrevan.sns.core.usecase.FaceDetector
import com.ixrevan.sns.core.usecase.FaceDetectorFactory

/**
 * Used as a lazy initializer. Each container calls it once and gets its own detector.
 */
internal object FaceDetectorProvider : () -> FaceDetector {

    /**
     * Each call builds a fresh factory and a fresh detector; nothing is cached.
     */
    override fun invoke() = createFaceDetector()

    private fun createFaceDetector(): FaceDetector {
        return FaceDetectorFactory().createFaceDetector()
    }
}
