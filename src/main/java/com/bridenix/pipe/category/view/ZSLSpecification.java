/*
 * Flow layout that lines its children up left to right and starts a new row whenever the next
 * child, with its horizontal margins, would pass the available width. onMeasure walks the children
 * to find the widest row and the sum of row heights, and reports them through resolveSize.
 * onLayout repeats the same wrapping on the final width, stores the rows and their heights, and
 * places each child row by row. Children need MarginLayoutParams, which generateLayoutParams
 * supplies for children inflated from XML.
 */
package com.bridenix.pipe.category.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bridenix.library.view.ZSLXCFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ZSLSpecification extends ZSLXCFlowLayout {

    public ZSLSpecification(Context context) {
        this(context, null);
    }

    public ZSLSpecification(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZSLSpecification(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 存储所有的View，按行记录
     */
    private List<List<View>> rows = new ArrayList<>();
    /**
     * 记录每一行的最大高度
     */
    private List<Integer> rowHeights = new ArrayList<>();
    /**
     * 所有行高度之和
     */
    public int totalHeight = 0;

    /**
     * Lets XML children carry margins; both passes cast child params to MarginLayoutParams.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Rows are rebuilt on every layout, so rows and rowHeights always describe the latest pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 清空
        rows.clear();
        rowHeights.clear();
        // 当前ViewGroup的宽度
        int viewWidth = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> views = new ArrayList<>();
        int cCount = getChildCount();

        // 遍历所有的孩子
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果已经需要换行
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > viewWidth) {
                // The current row is full, so it is stored with its height and a new row opens at
                // this child's height plus vertical margins.
                rowHeights.add(lineHeight);
                // 记录当前行的Views
                rows.add(views);
                lineWidth = 0;// 重置行宽
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                views = new ArrayList<View>();
            }
            // Example: at width 300 with tags 120 wide plus 9 right margin, rows fill 129, then
            // 258, and a third tag would need 387 and wraps.
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            views.add(child);
        }
        // 处理最后一行
        rowHeights.add(lineHeight);
        // The last row is always added, so a layout with no children still holds one empty row of
        // height 0.
        rows.add(views);

        int childLeft = 0;
        int childTop = 0;
        // 得到总行数
        int rowCnt = rows.size();

        // 遍历所有的行
        for (int i = 0; i < rowCnt; i++) {
            // 当前行的所有的View
            views = rows.get(i);
            lineHeight = rowHeights.get(i);
            // 遍历所有的View
            for (int j = 0; j < views.size(); j++) {
                View child = views.get(j);
                // Gone children get no position, but they still counted toward wrapping above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // 计算childView的left,top,right,bottom
                int ll = childLeft + lp.leftMargin;
                int tt = childTop + lp.topMargin;
                int rr = ll + child.getMeasuredWidth();
                int bb = tt + child.getMeasuredHeight();
                // 进行子View进行布局
                child.layout(ll, tt, rr, bb);

                // Advances by the child's full footprint, including both margins.
                childLeft += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            childLeft = 0;
            // Each row is as tall as its tallest child plus margins.
            childTop += lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of the spec is used as the wrapping limit, whatever its mode.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        /**
         * 记录如果是wrap_content，设置的宽和高
         */
        int width = 0;
        int height = 0;

        int cCount = getChildCount();

        int lineWidth = 0;
        int lineHeight = 0;

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // Each child is measured against the parent specs and wrapped by the same rule
            // onLayout uses.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 得到当前子View的lp
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // 当前子空间实际占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // 当前子空间实际占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            /**
             * 如果加入当前childView，超出最大宽度，则的到目前最大宽度给width，类加高度 给height
             */
            if (lineWidth + childWidth > sizeWidth) {
                width = Math.max(width, lineWidth);
                // 重新开启新行，开始记录
                lineWidth = childWidth;
                // 叠加当前高度
                height += lineHeight;
                // 开启记录下一行的高度
                lineHeight = childHeight;
            } else
            // 否则累加值lineWidth,lineHeight取最大高度
            {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // 如果是最后一个，则将当前记录的最大宽度给width，累加当前高度给height
            if (i == cCount - 1) {
                // The last child closes the final row; with no children, width and height stay 0.
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        // Sums the heights recorded by the latest onLayout, which runs after measuring, so the
        // value describes the preceding layout pass.
        totalHeight = 0;
        for (int i = 0; i < rowHeights.size(); i++) {
            totalHeight += rowHeights.get(i);
        }
        // resolveSize keeps an exact spec, caps the wrap size at an at-most spec, and otherwise
        // uses the computed size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize
                (height, heightMeasureSpec));
    }
}
