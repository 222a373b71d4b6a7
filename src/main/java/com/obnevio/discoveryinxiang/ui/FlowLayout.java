/*
 * Arranges visible children left to right in rows, starting a new row when the next child's width
 * plus horizontal margins would pass the available width, with verticalSpacing between rows.
 * onMeasure walks the children to measure each one and sums the row heights into the view's
 * height. onLayout repeats the same wrapping walk over the measured sizes to place each child and
 * refills lineCounts with the number of children per row. Children marked GONE are skipped in both
 * passes.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.sync.SyncHelper;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * Children per row, rebuilt on every onLayout pass; the final row is appended after the loop,
     * so the list holds at least one entry once layout has run.
     */
    private List<Integer> lineCounts;
    /**
     * Gap in pixels added between rows, read from styled attribute index 2; it stays 0 when the
     * attribute is absent.
     */
    private int verticalSpacing = 0;
    /**
     * Read from styled attribute index 1; only onMeasure reads it, as a gate for re-measuring a
     * child against the width left in its row.
     */
    private int horizontalSpacing = 0;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new ArrayList<>();
        lineCounts = new ArrayList<>();
        // The attribute set comes from SyncHelper; recycle must follow the reads so the TypedArray
        // goes back to the pool.
        TypedArray a = context.obtainStyledAttributes(attrs, SyncHelper.getFLOWLAYOUT_ATTRS());
        verticalSpacing = a.getDimensionPixelSize(2, 0);
        horizontalSpacing = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning MarginLayoutParams lets children inflated from XML keep their layout_margin
        // values, which both passes add to each child's size.
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Measures a child with widthUsed and heightUsed counted as taken space; margin params go
     * through measureChildWithMargins, which subtracts padding and margins itself, while other
     * params get the padding added here by hand.
     */
    private void measureChildInFlow(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
                                    int heightUsed) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        } else {
            final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                    getPaddingLeft() + widthUsed + getPaddingRight(), lp.width);
            final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                    getPaddingTop() + heightUsed + getPaddingBottom(), lp.height);
            measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Wraps the default params so a child added without params still carries margin fields for
        // the instanceof checks in both passes.
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Places children by their measured sizes, starting each row at the left padding; totalWidth
     * begins with both paddings, so the row test compares against the full view width. Example:
     * width 300, padding 10 per side, children 100 wide without margins: totalWidth goes 20, 120,
     * 220, and the third child gives 320 > 300, so it opens a second row.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int parentLeft = paddingLeft;
        int parentTop = paddingTop;
        int limitWidth = right - left;
        int totalWidth = paddingLeft + paddingRight;
        lineCounts.clear();
        int lineHeight = 0;
        int sumChild = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int visibility = child.getVisibility();
            if (visibility == View.GONE) {
                continue;
            }
            int childLeft = 0;
            int childRight = 0;
            int childTop = 0;
            int childBottom = 0;
            int childHorizontalMargin = 0;
            int childVerticalMargin = 0;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                childLeft = parentLeft + marginLayoutParams.leftMargin;
                childRight = parentLeft + marginLayoutParams.leftMargin + childWidth;
                childTop = parentTop + marginLayoutParams.topMargin;
                childBottom = parentTop + marginLayoutParams.topMargin + childHeight;
                childHorizontalMargin = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                childVerticalMargin = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            } else {
                childLeft = parentLeft;
                childRight = childLeft + childWidth;
                childTop = parentTop;
                childBottom = childTop + childHeight;
            }
            int desireWidth = childWidth + childHorizontalMargin;
            int desireHeight = childHeight + childVerticalMargin;
            // The wrap test counts the child's margins but not horizontalSpacing; on a wrap the
            // coordinates computed above are redone against the new row origin.
            if (totalWidth + desireWidth > limitWidth) {
                // 开启新的一行
                lineCounts.add(sumChild);
                // 重新计算父控件的上下左右边距。
                parentTop += (lineHeight + verticalSpacing);
                parentLeft = paddingLeft;
                // 还原所有变量。
                sumChild = 0;
                totalWidth = paddingLeft + paddingRight;
                lineHeight = 0;
                // 重新计算子控件的上下左右边距。
                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                    childLeft = parentLeft + marginLayoutParams.leftMargin;
                    childRight = parentLeft + marginLayoutParams.leftMargin + childWidth;
                    childTop = parentTop + marginLayoutParams.topMargin;
                    childBottom = parentTop + marginLayoutParams.topMargin + childHeight;
                } else {
                    childLeft = parentLeft;
                    childRight = childLeft + childWidth;
                    childTop = parentTop;
                    childBottom = childTop + childHeight;
                }
            }
            // 子控件布局。
            child.layout(childLeft, childTop, childRight, childBottom);
            // 修改变量。
            sumChild++;
            // Row height is the tallest child plus its vertical margins, so the next row starts at
            // parentTop + lineHeight + verticalSpacing.
            lineHeight = Math.max(lineHeight, desireHeight);
            totalWidth += desireWidth;
            parentLeft += desireWidth;
        }
        // 最后一行也计入
        lineCounts.add(sumChild);
    }

    /**
     * Width is always the spec size; totalDesireHeight holds the top of the current row and is
     * passed as heightUsed, so each child is measured against the height still left below it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int currentLineHeight = 0;
        int limitWidth = MeasureSpec.getSize(widthMeasureSpec);
        int limitHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int limitHeight = MeasureSpec.getSize(heightMeasureSpec);
        int totalDesireWidth = paddingLeft + paddingRight;
        // 当前行顶部位置（含上边距）
        int totalDesireHeight = paddingTop;
        // 遍历所有子控件
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int visibility = child.getVisibility();
            if (visibility == View.GONE) {
                continue;
            }
            // 准备些许变量，
            int childHorizontalMargin = 0;
            int childVerticalMargin = 0;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                childHorizontalMargin = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                childVerticalMargin = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            }
            // The first measurement uses no width, so the child reports its width as if it had the
            // whole row.
            measureChildInFlow(child, widthMeasureSpec, 0, heightMeasureSpec, totalDesireHeight);
            int childWidth = child.getMeasuredWidth();
            // 放不下但剩余宽度足够时，按剩余宽度重新测量
            if (horizontalSpacing >= 0 && totalDesireWidth + childWidth + childHorizontalMargin > limitWidth) {
                if (horizontalSpacing + totalDesireWidth + childHorizontalMargin <= limitWidth) {
                    measureChildInFlow(child, widthMeasureSpec, totalDesireWidth, heightMeasureSpec, totalDesireHeight);
                    childWidth = child.getMeasuredWidth();
                }
            }
            int childHeight = child.getMeasuredHeight();
            int currentDesireWidth = childWidth + childHorizontalMargin;
            int currentDesireHeight = childHeight + childVerticalMargin;
            // This uses the width from the second measurement when there was one; a child that
            // still overflows closes the row, and the next row starts at the left padding.
            if ((totalDesireWidth + currentDesireWidth) > limitWidth) {
                // 不停计算子控件所需的宽高值，到达上限则纵向累加高度，重新计算。
                totalDesireHeight += (currentLineHeight + verticalSpacing);
                totalDesireWidth = paddingLeft + paddingRight;
                currentLineHeight = 0;
            }
            currentLineHeight = Math.max(currentLineHeight, currentDesireHeight);
            totalDesireWidth += currentDesireWidth;
        }

        // 如果指定高度生效，使用指定高度。否则取累计值。
        int height = limitHeightMode != MeasureSpec.EXACTLY ? (totalDesireHeight + currentLineHeight + paddingBottom)
                : limitHeight;
        // Example: top padding 10, rows 40 and 30 tall, verticalSpacing 8, bottom padding 10 give
        // 10 + 40 + 8 = 58 before the last row, then 58 + 30 + 10 = 98; an EXACTLY spec uses its
        // own height instead.
        setMeasuredDimension(limitWidth, height);
    }
}
