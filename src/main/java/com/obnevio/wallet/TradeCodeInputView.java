/*
 * An EditText that suppresses its normal rendering and paints its own row of codeLength square
 * boxes. Each typed character, or "*" when hidden, is drawn centered in its box, and a blinking
 * vertical cursor sits in the next empty box. The constructor reads sizes and colors by index from
 * a styled-attribute array, falling back to dp defaults, and onMeasure sizes the view exactly to
 * that row. onTextChanged copies the text into text and inputLength and schedules a redraw, and
 * onDraw reads both. A CursorBlinker posted from the constructor keeps reposting itself, and each
 * draw flips its state.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.sync.SyncHelper;
import app.text.DrawingUtils;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class TradeCodeInputView extends AppCompatEditText {

    private int borderColor;
    private float borderWidth;
    /**
     * The initial 4 is replaced in the constructor by the attribute at index 4, whose default is
     * 6.
     */
    private int codeLength = 4;
    private int passwordColor;
    private float boxSize;
    private float boxGap;
    private float passwordSize;
    private float cursorWidth;
    private int cursorHeight;
    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private boolean pwdVisible = true;
    private TextChangeListener textChangeListener;
    /**
     * Mirrors text.length(). It chooses the box that gets the cursor and stops the cursor once
     * every box is filled.
     */
    private int inputLength = 0;
    /**
     * Cleared and refilled on every onDraw, so it always holds exactly codeLength rectangles for
     * the last frame.
     */
    private List<RectF> boxRects;

    /** 每 500ms 重绘一次，使光标闪烁 */
    private class CursorBlinker implements Runnable {

        /**
         * Flipped once per onDraw, not per run(), so any extra redraw also shifts the blink phase.
         */
        private boolean blinkOn = false;

        public boolean toggle() {
            blinkOn = !blinkOn;
            return blinkOn;
        }

        @Override
        public void run() {
            postInvalidate();
            // postDelayed here is the View's, so the loop keeps re-queuing this same Runnable
            // after each redraw request.
            postDelayed(this, 500);
        }
    }

    private CursorBlinker blinker;

    public TradeCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int defaultBorderColor = context.getResources().getColor(R.color.yxcommon_day_ffdedede);
        float defaultBorderWidth = DisplayUtil.dpToPx(context, 1.0F);
        float defaultBorderRadius = DisplayUtil.dpToPx(context, 2.0F);
        int defaultPasswordColor = context.getResources().getColor(R.color.yxcommon_day_ff333333_7);
        float defaultPasswordBoxRadius = DisplayUtil.dpToPx(context, 36.0F);
        float defaultPasswordWidth = DisplayUtil.dpToPx(context, 2.0F);
        float defaultTextSize = DisplayUtil.dpToPx(context, 36.0F);
        float defaultMargin = DisplayUtil.dpToPx(context, 10.0F);
        float defaultPasswordSize = DisplayUtil.dpToPx(context, 18.0F);
        // The numeric indices below are positions in SyncHelper.getCAPTCHAVIEW_ATTRS().
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs, SyncHelper.getCAPTCHAVIEW_ATTRS(), 0, 0);
        try {
            borderColor = mTypedArray.getColor(0, defaultBorderColor);
            borderWidth = mTypedArray.getDimension(2, defaultBorderWidth);
            // 圆角与圆点宽度属性只读取、不使用
            mTypedArray.getDimension(1, defaultBorderRadius);
            // An unset length attribute gives six boxes.
            codeLength = mTypedArray.getInt(4, 6);
            passwordColor = mTypedArray.getColor(3, defaultPasswordColor);
            mTypedArray.getDimension(9, defaultPasswordBoxRadius);
            mTypedArray.getDimension(5, defaultPasswordWidth);
            // Box edge length, 36 dp by default. It sets both box width and height and feeds every
            // x offset below.
            boxSize = mTypedArray.getDimension(8, defaultTextSize);
            boxGap = mTypedArray.getDimension(7, defaultMargin);
            passwordSize = mTypedArray.getDimension(6, defaultPasswordSize);
        } finally {
            mTypedArray.recycle();
        }
        cursorWidth = DisplayUtil.dpToPx(context, 1.0F);
        cursorHeight = DisplayUtil.dpToPx(context, 17.0F);

        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        cursorPaint.setColor(getResources().getColor(R.color.yxcommon_day_232293));
        cursorPaint.setStrokeWidth(cursorWidth);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        passwordPaint.setColor(passwordColor);
        passwordPaint.setTextSize(passwordSize);

        boxRects = new ArrayList<>();

        // new Handler() binds to the constructing thread's Looper, which is where the first
        // blinker run executes.
        Handler handler = new Handler();
        blinker = new CursorBlinker();
        handler.post(blinker);

        // Hides the native caret because onDraw paints its own cursor line.
        setCursorVisible(false);
    }

    /**
     * Sums each glyph width rounded up. For example, widths 7.2 and 6.1 give 8 + 7 = 15. Null or
     * empty text returns 0.
     */
    public int measureTextWidth(Paint paint, String text) {
        int width = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                width += (int) Math.ceil(widths[j]);
            }
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        boxRects.clear();

        int x = 0;
        int y = 0;

        // Each box's left edge is truncated to int as it advances. With boxSize 36.5 and boxGap
        // 10, lefts are 0, 46 and 92.
        for (int i = 0; i < codeLength; i++) {
            int left = x;
            int top = y;
            float right = left + boxSize;
            float bottom = top + boxSize;
            RectF rect = new RectF(left, top, right, bottom);
            boxRects.add(rect);
            // Zero radii give square corners.
            canvas.drawRoundRect(rect, 0, 0, borderPaint);
            x = (int) (left + boxSize + boxGap);
        }

        // The cast applies to boxSize before the division, so 36.5 gives 36 / 2 = 18 as the first
        // box's center.
        x = (int) boxSize / 2 + 0;
        if (pwdVisible) {
            for (int i = 0; i < text.length(); i++) {
                String character = text.substring(i, i + 1);
                int offset = 0;
                if (!TextUtils.isEmpty(character)) {
                    offset = measureTextWidth(passwordPaint, character) / 2;
                }
                // x - offset centers the glyph horizontally. The baseline boxSize/2 +
                // passwordSize/2 drops it by half the text size, e.g. 108/2 + 54/2 = 81.
                canvas.drawText(character, x - offset, boxSize / 2 + passwordSize / 2, passwordPaint);
                x = (int) (x + boxSize + boxGap);
            }
        } else {
            for (int i = 0; i < text.length(); i++) {
                String character = text.substring(i, i + 1);
                int offset = 0;
                if (!TextUtils.isEmpty(character)) {
                    offset = measureTextWidth(passwordPaint, "*") / 2;
                }
                // The extra 5.0F is raw pixels, lowering the asterisk, which sits high on its
                // baseline.
                canvas.drawText("*", x - offset, boxSize / 2 + passwordSize / 2 + 5.0F, passwordPaint);
                x = (int) (x + boxSize + boxGap);
            }
        }
        if (inputLength < codeLength) {
            // Every draw flips the blinker, including redraws caused by typing. Visibility
            // therefore alternates per frame rather than strictly per tick.
            if (blinker.toggle()) {
                int w = (int) boxSize;
                int h = cursorHeight;
                int startY = DrawingUtils.offsetToCenter(w, h, 2, 0);
                int startX = (int) boxSize / 2 + 0;
                // Moves the cursor to the center of box inputLength. For example, inputLength 2,
                // boxSize 36 and boxGap 10 give 18 + 72 + 20 = 110.
                startX += ((int) boxSize) * inputLength + ((int) boxGap) * inputLength;

                canvas.drawLine(startX, startY, startX, startY + h, cursorPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The incoming specs are overridden. For example, six 36-px boxes with a 10-px gap give
        // 216 + 50 = 266 wide and 36 high.
        int width = (int) boxSize * codeLength + ((int) boxGap) * (codeLength - 1) + 0 * 2;
        int height = (int) boxSize + 0 * 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textChangeListener != null) {
            // The listener runs before text and inputLength are updated, so it sees the new
            // CharSequence while the view's fields still hold the old state.
            textChangeListener.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
        this.text = text.toString();
        if (this.text.length() > 0) {
            inputLength = this.text.length();
        } else {
            inputLength = 0;
        }
        // postInvalidate schedules the redraw that shows the new characters and moves the cursor.
        postInvalidate();
    }

    /**
     * 设置边框颜色
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * 圆角未使用，仅触发重绘
     */
    public void setBorderRadius(float radius) {
        invalidate();
    }

    /**
     * 设置边框的宽度
     */
    public void setBorderWidth(float size) {
        this.borderWidth = size;
        borderPaint.setStrokeWidth(size);
        invalidate();
    }

    /**
     * 设置密码文字的颜色
     */
    public void setPasswordColor(int color) {
        this.passwordColor = color;
        passwordPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置密码长度
     */
    public void setPasswordLength(int length) {
        // Changes only the box count used by onDraw and onMeasure, then redraws.
        this.codeLength = length;
        invalidate();
    }

    /**
     * 圆角未使用，仅触发重绘
     */
    public void setPasswordRadius(float radius) {
        invalidate();
    }

    /**
     * 设置密码画笔的线宽
     */
    public void setPasswordWidth(float size) {
        passwordPaint.setStrokeWidth(size);
        invalidate();
    }

    /**
     * 设置是否明文显示，否则显示为 *
     */
    public void setPwdVisible(boolean pwdVisible) {
        // No redraw is requested here. The change appears on the next draw, which the blinker
        // triggers within one interval.
        this.pwdVisible = pwdVisible;
    }

    /**
     * 设置当前文字的变化监听
     */
    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /**
     * 设置当前文字的长度
     */
    public void setTextLength(int length) {
        // Same effect on codeLength as setPasswordLength, but posts the redraw instead of
        // invalidating directly.
        this.codeLength = length;
        postInvalidate();
    }

    /**
     * Receives the exact arguments of onTextChanged, before this view copies the text into its own
     * fields.
     */
    public interface TextChangeListener {
        void onTextChanged(CharSequence c, int start, int lengthBefore, int lengthAfter);
    }
}
