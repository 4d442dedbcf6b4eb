/*
 * Draws a PIN entry as a row of rounded squares, one per character slot, on top of
 * SNSBaseFieldView, which supplies the field count, widths, paints, text, hint and cursor helpers.
 * The corner radius comes from styled attributes during construction and triggers a redraw when
 * changed. For each slot, onDraw derives a square from the slot width minus half the gap on each
 * side, centred vertically. It paints the background, the border, then the character or hint, the
 * cursor in the first empty slot, and finally the base class's per-field overlay.
 */
package com.ixrevan.sns.core.widget.pincode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.common.AppInfo

internal class SNSSquarePinField(context: Context, attr: AttributeSet) : SNSBaseFieldView(context, attr) {

    /**
     * Gap of 5 dp, in pixels, between the square's top and bottom and the cursor's ends.
     */
    private val highlightInset: Int = AppInfo.dpToPx(5)

    /**
     * Doubles as the x and y corner radius. With 0 the corners are sharp.
     */
    internal var cornerRadius: Float = 0f // Use for fields shape
        set(value) {
            field = value
            invalidate()
        }

    init {
        // Values come from the attribute set, then the theme's squarePinFieldStyle, then
        // SNSSquarePinFieldStyle.
        applyStyleAttributes(attr, R.attr.squarePinFieldStyle, R.style.SNSSquarePinFieldStyle)
    }

    private fun applyStyleAttributes(attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
        context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.SNSSquarePinField,
            defStyleAttr,
            defStyleRes
        ).apply {
            try {
                // Falls back to the current value, 0f, when the attribute is absent. The finally
                // block recycles the TypedArray even if the read throws.
                cornerRadius = getDimension(R.styleable.SNSSquarePinField_cornerRadius, cornerRadius)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // With zero fields, nothing is drawn.
        val numFields = numberOfFields
        if (numFields > 0) {
            /**
             * All fields are square in PIN mode
             */

            (0 until numFields).forEach { i ->
                val leftXPosition: Float = singleFieldWidth * i +
                        (if (distanceInBetween == -1f) defaultDistanceInBetween else distanceInBetween) / 2
                // A distanceInBetween of -1f means the default gap is used. For example, with a
                // width of 100 and a gap of 20, slot 1 spans 110 to 190, a side of 80.
                val rightXPosition: Float = singleFieldWidth * i + singleFieldWidth -
                        (if (distanceInBetween == -1f) defaultDistanceInBetween else distanceInBetween) / 2
                // Integer division, so a height of 121 gives 60.
                val centerY: Float = (height / 2).toFloat()
                val rectLeft: Float = leftXPosition
                // Top and bottom sit half the square's width from the centre. A centre of 60 and a
                // side of 80 give 20 to 100.
                val rectTop: Float = centerY - (rightXPosition - leftXPosition) / 2
                val rectRight: Float = rightXPosition
                val rectBottom: Float = centerY + (rightXPosition - leftXPosition) / 2
                // The baseline goes below the middle by the line thickness plus a quarter of the
                // text size. With the square at 20 to 100, a thickness of 2 and a size of 40, it
                // is 60 + 2 + 10 = 72.
                val textYPosition: Float = rectTop + (rectBottom - rectTop) / 2 + lineThickness +
                        (textPaint.textSize / 4)

                //draw the text and hint
                val text: Char? = getCharAt(i)
                // Null when the hint is shorter than this index.
                val hint: Char? = getHint()?.getOrNull(i)

                //draw correct background according to focus
                drawRoundedField(
                    canvas,
                    rectLeft,
                    rectTop,
                    rectRight,
                    rectBottom,
                    fieldBgPaint
                )
                // Focus is checked for the whole view, so while it is focused, every square gets
                // the highlight border, not only the current one.
                if (isFieldHighlightEnabled()) {
                    if (hasFocus()) {
                        //Paint the box with focus
                        drawRoundedField(
                            canvas,
                            rectLeft,
                            rectTop,
                            rectRight,
                            rectBottom,
                            highlightPaint
                        )
                    } else {
                        drawRoundedField(
                            canvas,
                            rectLeft,
                            rectTop,
                            rectRight,
                            rectBottom,
                            fieldPaint
                        )
                    }
                } else {
                    drawRoundedField(canvas, rectLeft, rectTop, rectRight, rectBottom, fieldPaint)
                }

                if (text != null) {
                    canvas?.drawText(text.toString(), rectLeft + ((rectRight - rectLeft) / 2), textYPosition, textPaint)
                }

                if (isHintVisible() && hint != null) {
                    canvas?.drawText(hint.toString(), rectLeft + ((rectRight - rectLeft) / 2), textYPosition, hintPaint)
                }

                //Draw a small vertical line cursor according to the focus
                if (hasFocus() && i == (getText()?.length ?: 0) && shouldDrawCursor()) {
                    // Drawn only in the slot whose index equals the text length, the first empty
                    // one. With 4 fields and "12", that is slot 2; a full entry gets no cursor.
                    drawCursor(
                        canvas,
                        rectLeft + (rectRight - rectLeft) / 2,
                        rectTop + (highlightInset + highLightThickness),
                        rectBottom - (highlightInset + highLightThickness),
                        highlightPaint
                    )
                }

                // The base class decides from the index and text length whether this highlight
                // overlay is drawn. The x bounds equal rectLeft and rectRight.
                drawFieldAt(i, getText()?.length) {
                    drawRoundedField(
                        canvas,
                        leftXPosition,
                        rectTop,
                        rightXPosition,
                        rectBottom,
                        highlightPaint
                    )
                }
            }
        }
    }

    /**
     * Both corner radii use cornerRadius. With a null canvas, nothing is drawn.
     */
    private fun drawRoundedField(canvas: Canvas?, left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
        canvas?.drawRoundRect(
            left,
            top,
            right,
            bottom,
            cornerRadius,
            cornerRadius,
            paint
        )
    }
}
