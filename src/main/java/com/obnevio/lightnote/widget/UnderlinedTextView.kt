/*
 * TextView that paints a rounded background behind spans with CapsuleBackgroundDrawer, then an
 * underline under each visible line, and then the normal text on top. Room for the underline is
 * made twice. setLineSpacing adds the underline offset plus the stroke width to every line's extra
 * spacing, and onMeasure adds the same amount once to the measured height. Attributes are read by
 * index from ROUNDEDTEXTVIEW_ATTRS. baseLineSpacing keeps the caller's own spacing, so it can be
 * applied again whenever the offset or the stroke width changes.
 */
package com.obnevio.lightnote.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.obnevio.kollector.widget.capsule.CapsuleBackgroundDrawer
import com.obnevio.kollector.widget.capsule.TextRoundedBgAttributeReader
import com.obnevio.lightnote.R
import app.sync.ROUNDEDTEXTVIEW_ATTRS
import kotlin.NoWhenBranchMatchedException

class UnderlinedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    //下划线相对于基准位置的偏移距离
    private var underlineOffset = 0f
    //是否显示下划线
    private var underlineEnabled = true
    //下划线位置，0：相对于文字基线，1：相对于行底部
    private var underlinePosition = 0
    private val underlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = Rect()
    /**
     * Spacing as passed in by the caller, before the underline room is added.
     */
    private var baseLineSpacing = lineSpacingExtra
    private var backgroundPaint: Paint
    private val roundedBgRenderer: CapsuleBackgroundDrawer

    init {
        underlinePaint.style = Paint.Style.FILL
        backgroundPaint = Paint()
        backgroundPaint.isAntiAlias = true
        backgroundPaint.color = ContextCompat.getColor(context, R.color.yxcommon_day_f1faff)
        backgroundPaint.style = Paint.Style.FILL
        // One dp in pixels, used as the default stroke width.
        val paddingSize = context.resources.displayMetrics.density
        // By use, index 7 gives the color, 10 the offset, 9 the stroke width, 6 the position and 8
        // whether the underline is shown.
        val a = context.obtainStyledAttributes(attrs, ROUNDEDTEXTVIEW_ATTRS, defStyleAttr, 0)
        val underlineColor = a.getColor(7, currentTextColor)
        if (underlinePaint.color != underlineColor) {
            underlinePaint.color = underlineColor
            invalidate()
        }
        val underlineOffset = a.getDimension(10, 0.0f)
        if (this.underlineOffset != underlineOffset) {
            this.underlineOffset = underlineOffset
            // Applies the spacing again so that the new offset is added to every line.
            setLineSpacing(baseLineSpacing, 1f)
        }
        val underlineStrokeWidth = a.getDimension(9, paddingSize * 1)
        if (underlinePaint.strokeWidth != underlineStrokeWidth) {
            underlinePaint.strokeWidth = underlineStrokeWidth
            setLineSpacing(baseLineSpacing, 1f)
        }
        underlinePosition = a.getInt(6, 0)
        underlineEnabled = a.getBoolean(8, true)
        val reader = TextRoundedBgAttributeReader(context, attrs)
        this.roundedBgRenderer = CapsuleBackgroundDrawer(
            reader.horizontalPadding,
            reader.verticalPadding,
            reader.leftDrawable,
            reader.middleDrawable,
            reader.rightDrawable,
            reader.extraDrawable
        )
        // Recycled only after every indexed value has been read.
        a.recycle()
    }

    /**
     * Background and underlines are drawn before super.onDraw, so the text covers them.
     */
    override fun onDraw(canvas: Canvas) {
        val totalLine = maxLines
        if (this.text is Spanned && this.layout != null) {
            this.roundedBgRenderer.draw(canvas, this.text as Spanned, this.layout, totalLine)
        }
        if (underlineEnabled) {
            val text = this.text
            if (text != null && text.length != 0) {
                // Underlines are drawn at most on maxLines lines.
                val realLineCount = Math.min(lineCount, maxLines)
                val layout = layout
                val spacingAdd = lineSpacingExtra
                val spacingMultiplier = lineSpacingMultiplier
                // setLineSpacing always sets the multiplier to 1, so this equals the extra
                // spacing, underline room included.
                val lineSpace = spacingAdd * spacingMultiplier
                for (i in 0 until realLineCount) {
                    if (layout != null) {
                        // getLineBounds returns line i's baseline y and fills bounds with the
                        // line's rectangle.
                        val lineBounds = getLineBounds(i, bounds)
                        val isLastLine = i == realLineCount - 1
                        val start = layout.getLineStart(i)
                        // Starts at the first character's x plus the left compound padding and
                        // ends at the line's right bound.
                        val lineLeft = layout.getPrimaryHorizontal(start) + compoundPaddingLeft
                        val lineRight = bounds.right.toFloat()
                        // Position 0 uses baseline plus offset: baseline 40 and offset 6 give 46.
                        // Position 1 uses the bottom plus offset, minus the extra spacing on all
                        // but the last line: bottom 80, offset 6 and space 10 give 76, or 86 on
                        // the last line. Any other value throws.
                        val lineTop = when (underlinePosition) {
                            0 -> (lineBounds + underlineOffset).toFloat()
                            1 -> (bounds.bottom + underlineOffset
                                    - (if (isLastLine) 0f else lineSpace)).toFloat()
                            else -> throw NoWhenBranchMatchedException("")
                        }
                        val lineBottom = lineTop + underlinePaint.strokeWidth

                        canvas.drawRect(lineLeft, lineTop, lineRight, lineBottom, underlinePaint)
                    }
                }
            }
        }

        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Offset 6 and stroke 3 give 9.5, truncated to 9 extra pixels.
        setMeasuredDimension(
            measuredWidth,
            measuredHeight + (underlineOffset + underlinePaint.strokeWidth + 0.5f).toInt()
        )
    }

    /**
     * 0 places the underline at the baseline and 1 at the line bottom; any other value makes
     * onDraw throw. The new value shows on the next draw.
     */
    fun setLinePosition(position: Int){
        this.underlinePosition = position
    }

    /**
     * Keeps the caller's spacing but applies it with underline room and a multiplier of 1, so mult
     * is dropped: add 4, offset 6 and stroke 3 give 13.
     */
    override fun setLineSpacing(add: Float, mult: Float) {
        this.baseLineSpacing = add
        super.setLineSpacing(
            add + underlineOffset + underlinePaint.strokeWidth,
            1f
        )
    }
}
