/*
 * Shows a drawable turned in 90-degree steps through its image matrix, animating each turn with a
 * spring. rotate keeps the target angle in totalRotation, and the spring drives rotationProperty
 * in thousandths of a degree, whose setter rebuilds the matrix on every frame. Setting a new
 * drawable snaps back to 0, while setBitmapWithRotation jumps straight to a given angle.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.rotationMatrix
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.ixrevan.sns.core.R
import kotlin.math.min

internal class SNSRotationImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.sns_rotationImageViewStyle) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * Angle the matrix currently shows, in degrees; trails totalRotation while the spring runs.
     */
    private var rotationAngle = 0f
    /**
     * Target angle in degrees, never wrapped: five clockwise turns leave it at 450, which
     * rotationDegrees reports as is.
     */
    private var totalRotation = 0f

    /**
     * The property that the spring animation animates; its value is the rotation angle scaled by 1000.
     */
    private val rotationProperty = object : FloatPropertyCompat<SNSRotationImageView>(KEY_ROTATION_ANGLE) {

        override fun getValue(rotationView: SNSRotationImageView?): Float {
            return rotationAngle * 1000
        }

        override fun setValue(rotationView: SNSRotationImageView?, angle: Float) {
            setRotationAngle(angle / 1000)
        }
    }

    private val springAnimation = SpringAnimation(this, rotationProperty, 0f)

    init {
        // A damping ratio of 1 settles without overshoot, and skipToEnd below needs a non-zero
        // damping ratio.
        springAnimation.spring.setDampingRatio(1f)
        springAnimation.spring.setStiffness(1_500f)
        // Setting the ScaleType to matrix is require for setting the rotation matrix
        scaleType = ScaleType.MATRIX
    }

    val rotationDegrees: Int get() = totalRotation.toInt()

    fun rotateClockwise() {
        rotate(90f)
    }

    fun rotateCounterClockwise() {
        rotate(-90f)
    }

    /**
     * Retargets the running spring, so quick repeated calls add up: two clockwise turns head for
     * 180000, that is 180 degrees.
     */
    private fun rotate(delta: Float) {
        totalRotation += delta
        springAnimation.animateToFinalPosition(totalRotation * 1_000f)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // A source set in the layout arrives from the superclass constructor, before the spring
        // exists; there is no rotation to snap back yet.
        @Suppress("SENSELESS_COMPARISON")
        if (springAnimation == null) return
        totalRotation = 0f
        springAnimation.animateToFinalPosition(0f)
        springAnimation.skipToEnd()
    }

    fun setBitmapWithRotation(bitmap: Bitmap?, degrees: Int) {
        super.setImageBitmap(bitmap)
        // super.setImageBitmap passes through the setImageDrawable override, which has just reset
        // the rotation to 0; the target set here replaces it.
        totalRotation = degrees.toFloat()
        springAnimation.animateToFinalPosition(totalRotation * 1_000f)
        springAnimation.skipToEnd()
    }

    fun clearImage() {
        setImageResource(android.R.color.transparent)
    }

    /**
     * Turns the drawable about its own centre, scales it to fit, then shifts that centre onto the
     * view's centre. Width and height swap when the target is an odd multiple of 90: a 400×200
     * drawable in a 400×300 view scales by min(1, 1.5) = 1 at 0 degrees and by min(2, 0.75) = 0.75
     * at 90.
     */
    private fun setRotationAngle(rotationAngle: Float) {
        this.rotationAngle = rotationAngle
        val drawable = drawable
        val intrinsicWidth = drawable.intrinsicWidth.toFloat()
        val intrinsicHeight = drawable.intrinsicHeight.toFloat()
        val pivotX = intrinsicWidth / 2F
        val pivotY = intrinsicHeight / 2F

        val rotationMatrix = rotationMatrix(rotationAngle, pivotX, pivotY)
        // The test uses the target rather than the animated angle, so the fit for the new
        // orientation applies from the first frame of a turn.
        val scaleFactor = if (totalRotation % 180 == 0f) {
            min(width / intrinsicWidth, height / intrinsicHeight)
        } else {
            min(width / intrinsicHeight, height / intrinsicWidth)
        }
        rotationMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY)
        rotationMatrix.postTranslate((-(intrinsicWidth - width)) / 2F, (-(intrinsicHeight - height)) / 2F)
        imageMatrix = rotationMatrix
    }

    companion object {
        private const val KEY_ROTATION_ANGLE = "rotationDegree"
    }
}
