/*
 * Image view that can stroke a rounded-rectangle border over its image, with colour, width and
 * corner radius read once from the BorderImageView styleable. The border is drawn only while
 * setShowBorder(true) is in effect, using the size recorded in onSizeChanged.
 */
package com.obnevio.album.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.obnevio.lightnote.R

class BorderImageView : AppCompatImageView {
    
    constructor(context: Context) : this(context, null, 0)
    
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle) {
        // Attributes are read by raw styleable index, and missing ones default to a transparent
        // colour and zero width and radius.
        context.obtainStyledAttributes(attrs, R.styleable.BorderImageView).apply {
            borderColor = getColor(0, Color.TRANSPARENT)
            borderWidth = getDimensionPixelSize(2, 0)
            cornerRadius = getDimensionPixelSize(1, 0)
            recycle()
        }
        
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = borderWidth.toFloat()
        }
    }
    
    private val borderPaint: Paint
    private var borderColor: Int = 0
    private var borderWidth: Int = 0
    private var cornerRadius: Int = 0
    private var width: Int = 0
    private var height: Int = 0
    
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The stroke is centred on the path, so the rect is inset by half the width to keep it
        // inside the view: width 4 on a 100x50 view gives (2, 2, 98, 48).
        if (showBorder) {
            canvas?.drawRoundRect(
                    borderWidth / 2F,
                    borderWidth / 2F,
                    width - borderWidth / 2F,
                    height - borderWidth / 2F,
                    cornerRadius.toFloat(),
                    cornerRadius.toFloat(), borderPaint)
        }
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
    }
    
    private var showBorder: Boolean = false
    
    /**
     * Only stores the flag, so the change shows at the next draw.
     */
    fun setShowBorder(show: Boolean) {
        showBorder = show
    }
}
