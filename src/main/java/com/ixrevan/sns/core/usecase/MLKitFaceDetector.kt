/*
 * Drives ML Kit's face detector purely through reflection, so the class compiles and loads without
 * ML Kit on the classpath and fails only when findFaces runs.
 */
package com.ixrevan.sns.core.usecase

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

/**
 * [FaceDetector] on ML Kit, reached by reflection because ML Kit is optional for the host; only
 * created when FaceDetectorFactory found it.
 */
internal class MLKitFaceDetector : FaceDetector {

    /**
     * Created on first use and reused for later pictures.
     */
    private val client: Any by lazy {
        Class.forName("com.google.mlkit.vision.face.FaceDetection").getMethod("getClient").invoke(null)!!
    }

    override fun findFaces(bitmap: Bitmap): List<RectF> {
        val imageClass = Class.forName("com.google.mlkit.vision.common.InputImage")
        // Rotation 0 takes the bitmap as already upright.
        val image = imageClass.getMethod("fromBitmap", Bitmap::class.java, Int::class.javaPrimitiveType).invoke(null, bitmap, 0)
        val task = client.javaClass.getMethod("process", imageClass).invoke(client, image)
        val taskClass = Class.forName("com.google.android.gms.tasks.Task")
        // Tasks.await blocks until detection completes, and it throws if called on the main
        // thread.
        val faces = Class.forName("com.google.android.gms.tasks.Tasks").getMethod("await", taskClass).invoke(null, task) as List<*>
        return faces.filterNotNull().map { RectF(it.javaClass.getMethod("getBoundingBox").invoke(it) as Rect) }
    }
}
