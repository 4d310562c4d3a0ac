/*
 * Places children left to right and starts a new row when the next child, with its horizontal
 * margins, would pass the content width. onMeasure measures each child and sums the row heights
 * and the widest row to size itself when the spec is not EXACTLY. onLayout reruns the same
 * wrapping on the measured sizes, stores the rows and their heights in the shared fields, then
 * stacks the rows top to bottom. Children must carry MarginLayoutParams, which the two generate
 * methods supply.
 */
package com.bridenix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ZSLXCFlowLayout extends ViewGroup {

    /**
     * This list and rowHeights are parallel and rebuilt on every onLayout: rowHeights[i] is the
     * tallest child height plus its vertical margins in rows[i].
     */
    private List<List<View>> rows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();

    public ZSLXCFlowLayout(Context context) {
        this(context, null);
    }

    public ZSLXCFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZSLXCFlowLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML children get MarginLayoutParams here, which the casts in onMeasure and onLayout
        // depend on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    /*
     * 布局
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> views = new ArrayList<>();

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            // 如果已经需要换行
            if (childW + lineWidth + childParams.leftMargin
                    + childParams.rightMargin > width) {
                // 记录这一行所有的View以及最大高度
                rowHeights.add(lineHeight);
                // 将当前行的childView保存，然后开启新的ArrayList保存下一行的childView
                rows.add(views);

                // This branch also runs for the first child when it alone is wider than the row,
                // which first records an empty, zero-height row. An oversize child then always
                // gets a row to itself, because the next child's test also exceeds the width.
                lineWidth = 0;// 重置行宽
                lineHeight = childH + childParams.topMargin
                        + childParams.bottomMargin;
                views = new ArrayList<>();
            }
            lineWidth += childW + childParams.leftMargin
                    + childParams.rightMargin;
            lineHeight = Math.max(lineHeight, childH + childParams.topMargin
                    + childParams.bottomMargin);
            views.add(child);
        }
        // 处理最后一行
        rowHeights.add(lineHeight);
        rows.add(views);

        // 设置子View的位置

        int left = getPaddingLeft();
        int top = getPaddingTop();
        // 获取行数
        int rowsCount = rows.size();

        for (int i = 0; i < rowsCount; i++) {
            // 当前行的所有的View
            views = rows.get(i);
            lineHeight = rowHeights.get(i);

            for (int j = 0; j < views.size(); j++) {
                View child = views.get(j);

                // 判断child的状态
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Example: with left padding 8, leftMargin 4, width 50 and rightMargin 4, the
                // child spans 12 to 62 and the next child starts at 8+58=66.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }

            left = getPaddingLeft();
            // Rows stack by their recorded height, so shorter children in a row sit at its top.
            top += lineHeight;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取viewGroup的宽和高
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //获取孩子的数量
        int childCount = this.getChildCount();
        //存储理论上其自己的长宽
        int width = 0;
        int height = 0;
        //每行的宽度
        int lineWidth = 0;
        int lineHeight = 0;

        for(int i = 0; i < childCount; i++){//获取每一个孩子
            //每一个孩子的宽高
            View child = this.getChildAt(i);
            //对测量

            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;

            int childHeight = child.getMeasuredHeight() + childParams.topMargin + childParams.bottomMargin;

            // The wrap test uses the spec size less padding, matching the limit onLayout uses.
            if(lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()){
                //累加累加最大高度
                height += lineHeight;
                //容器的宽度
                width = Math.max(width,lineWidth);

                lineWidth = childWidth;//换行，然后重置行宽

                lineHeight = childHeight;
            }else{
                lineHeight = Math.max(lineHeight,childHeight);

                lineWidth += childWidth;
            }

            // The last child closes its row here because no later child triggers a wrap; with no
            // children, width and height stay 0 and the size is padding only.
            if(i == childCount -1){
                //如果是最后一个条件
                height +=  lineHeight;

                width = Math.max(lineWidth,width);
            }
        }

        // EXACTLY keeps the spec size, while AT_MOST and UNSPECIFIED use content plus padding:
        // rows 40 and 30 high with 10 top and bottom padding give a height of 90.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : getPaddingLeft()+width+getPaddingRight()
                ,heightMode == MeasureSpec.EXACTLY ? heightSize : getPaddingTop()+height+getPaddingBottom());
    }
}
