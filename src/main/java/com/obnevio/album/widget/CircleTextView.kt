/*
 * Text view that paints a filled circle behind its text, centred and as large as fits, when a
 * non-transparent circle colour is set in XML.
 */
package com.obnevio.album.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.lightnote.R

/**
 * @description TextView 支持以自身中心的最大内切圆作为背景
 */
class CircleTextView : AppCompatTextView {
    
    constructor(context: Context) : this(context, null, 0)
    
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        context.obtainStyledAttributes(attrs, R.styleable.CircleTextView).apply {
            circleColor = getColor(0, Color.TRANSPARENT)
            paint.color = circleColor
            recycle()
        }
    }
    
    /**
     * Initialised before the constructor body runs, so the constructor can set its colour.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var circleColor: Int = 0
    private var radius: Float = 0F
    
    override fun onDraw(canvas: Canvas?) {
        // Drawn before super.onDraw so the text lands on top of the circle.
        if (circleColor != Color.TRANSPARENT) {
            canvas?.drawCircle(
                    width / 2F,
                    height / 2F,
                    radius,
                    paint
            )
        }
        super.onDraw(canvas)
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Half the shorter side, so 120x80 gives radius 40.
        radius = if (w > h) h / 2F else w / 2F
    }
}
