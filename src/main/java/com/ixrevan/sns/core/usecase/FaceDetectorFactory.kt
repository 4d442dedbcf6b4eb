/*
 * Picks a face detector at runtime. If loading the MLKit FaceDetection class throws, the native
 * detector is returned instead.
 */
package com.ixrevan.sns.core.usecase

import logging.core.Logger

internal class FaceDetectorFactory {

    fun createFaceDetector(): FaceDetector = try {
        Class.forName("com.google.mlkit.vision.face.FaceDetection")
        Logger.d("Using MLKit Face detector")
        MLKitFaceDetector()
    } catch (e: Exception) {
        Logger.d("Using native Face detector")
        NativeFaceDetector()
    }

}
