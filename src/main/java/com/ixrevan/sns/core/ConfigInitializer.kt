package com.ixrevan.sns.core

import com.ixrevan.sns.core.usecase.FaceDetector
import com.ixrevan.sns.core.usecase.FaceDetectorFactory

/**
 * Used as a lazy initializer. Each container calls it once and gets its own detector.
 */
internal object ConfigInitializer : () -> FaceDetector {

    override fun invoke() = createConfig()

    private fun createConfig(): FaceDetector {
        return FaceDetectorFactory().createFaceDetector()
    }
}
