/*
 * Base for a code entry built on an edit text, with one character per field. The platform
 * background and cursor are removed, input is numeric, and its length is capped at the field
 * count; subclasses paint the fields with the paints and helpers held here. Measuring makes the
 * view one field tall, and the drawing helpers decide which field gets the cursor or the outline.
 * Once the text reaches the field count the complete listener is called, and the soft keyboard is
 * hidden only if the listener returns true.
 */
package com.ixrevan.sns.core.widget.pincode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.common.AppInfo

/**
 * Edit text that takes a code of [numberOfFields] characters, one per field; subclasses draw the
 * fields. When the last field is filled the text-complete listener gets the code.
 */
internal abstract class SNSBaseFieldView(context: Context, attr: AttributeSet) : AppCompatEditText(context, attr) {

    /**
     * Defaults to four fields; setNumberOfFields changes it together with the length filter, so
     * the two stay equal.
     */
    private var fieldCount = 4
    private var onTextComplete: ((String) -> Boolean)? = null

    val numberOfFields: Int get() = fieldCount

    /** Width of one field with its share of the gap, set when measured. */
    protected var singleFieldWidth = 0

    /** Gap between fields; -1f uses [defaultDistanceInBetween]. */
    protected var distanceInBetween = -1f
    /**
     * Zero until the first measure pass, so before then the default gap is zero too.
     */
    protected val defaultDistanceInBetween: Float get() = singleFieldWidth / 5f

    protected val lineThickness = AppInfo.dpToPx(1).toFloat()
    protected val highLightThickness = AppInfo.dpToPx(2).toFloat()

    /**
     * Property initialisers run after the superclass constructor has read the attributes, so these
     * paints take the view's text size and colours at that point. Later changes to those values do
     * not reach the paints.
     */
    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = this@SNSBaseFieldView.textSize
        color = currentTextColor
    }
    /**
     * Copies the text paint, keeping its centring and size, and changes only the colour to the
     * hint colour.
     */
    protected val hintPaint = Paint(textPaint).apply { color = currentHintTextColor }
    protected val fieldPaint = strokePaint(lineThickness, ContextCompat.getColor(context, R.color.sns_pin_field))
    protected val highlightPaint = strokePaint(highLightThickness, ContextCompat.getColor(context, R.color.sns_pin_highlight))
    protected val fieldBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }

    init {
        background = null
        inputType = InputType.TYPE_CLASS_NUMBER
        isCursorVisible = false
        filters = arrayOf(InputFilter.LengthFilter(fieldCount))
        // Runs after every edit. A shorter code does nothing, and a missing listener counts as not
        // handled, so the keyboard stays up.
        doAfterTextChanged { text ->
            if (text != null && text.length == fieldCount && onTextComplete?.invoke(text.toString()) == true) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }

    fun setNumberOfFields(count: Int) {
        fieldCount = count
        // Resets the filter so input stops at the new count, and requestLayout makes onMeasure
        // recompute the field width.
        filters = arrayOf(InputFilter.LengthFilter(count))
        requestLayout()
    }

    /**
     * [listener] gets the full code; returning true hides the keyboard.
     */
    fun setOnTextCompleteListener(listener: (String) -> Boolean) {
        onTextComplete = listener
    }

    /** Fields are as tall as they are wide. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Each field is as tall as it is wide. A 400 px width with 4 fields gives 100 px fields
        // and a 400 x 100 view, with a default gap of 20 px; zero fields gives zero height instead
        // of a division by zero.
        singleFieldWidth = if (fieldCount > 0) width / fieldCount else 0
        setMeasuredDimension(width, singleFieldWidth)
    }

    /**
     * Null past the end of the text, which marks an empty field.
     */
    protected fun getCharAt(index: Int): Char? = text?.getOrNull(index)

    /** Off: only the field taking the next character is outlined, through [drawFieldAt]. */
    protected fun isFieldHighlightEnabled(): Boolean = false

    protected fun isHintVisible(): Boolean = text.isNullOrEmpty()

    /** The platform cursor is hidden; the subclass draws this one in the next empty field. */
    protected fun shouldDrawCursor(): Boolean = true

    protected fun drawCursor(canvas: Canvas?, x: Float, y1: Float, y2: Float, paint: Paint) {
        canvas?.drawLine(x, y1, x, y2, paint)
    }

    /**
     * Runs [draw] for the field that takes the next character while the view has focus.
     */
    protected fun drawFieldAt(index: Int, textLength: Int?, draw: () -> Unit) {
        // A null length counts as empty text, so field 0 is drawn. With text "12" only index 2
        // passes, and nothing is drawn while the view lacks focus.
        if (hasFocus() && index == (textLength ?: 0)) draw()
    }

    private fun strokePaint(width: Float, color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = width
        this.color = color
    }
}
