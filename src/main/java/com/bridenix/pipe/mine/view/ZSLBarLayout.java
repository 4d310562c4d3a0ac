/*
 * Builds a row of text tabs and tracks which one is selected. setText inflates one tab per string,
 * tags each label with its position and highlights position 0. A click listener then recolours the
 * old and new tabs and reports the new position through SelectListener. Both selection fields
 * start at 0, which matches the first-tab highlight.
 */
package com.bridenix.pipe.mine.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridenix.pipe.R;

public class ZSLBarLayout extends LinearLayout {

    private int selectedIndex = 0;

    private int lastSelectedIndex = 0;

    private SelectListener listener;

    private Context context;

    public ZSLBarLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ZSLBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ZSLBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ZSLBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * 设置选择监听
     */
    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * A new instance is made for each tab label, but all of them read and write the outer layout's
     * two selection fields.
     */
    class TabClickListener implements OnClickListener {

        //根据父布局以及它当前一个位置，获取到它
        public <T extends View> T getChildView(int index) {
            //当前的布局
            return (T) getChildAt(index);
        }

        //根据指定的值获取布局里面某个控件
        public <T extends View> T findChildView(View parent, int resId) {
            return (T) parent.findViewById(resId);
        }

        @Override
        public void onClick(View v) {
            // The tag is the position set in setText. Only the label view carries a listener, so
            // clicks elsewhere on a tab are not handled here.
            selectedIndex = (int) v.getTag();
            // Tapping the tab already selected skips the recolouring and the callback. For
            // example, with tab 0 selected, tapping 2 paints tab 2 red, resets tab 0 and reports
            // 2; tapping 2 again does nothing.
            if (selectedIndex != lastSelectedIndex) {
                View lastBottomView = null;
                TextView lastTextView = null;

                View currentBottomView = null;
                TextView currentTextView = null;

                // Child positions must equal the tag positions, and each tab's root must be a
                // RelativeLayout for this cast to succeed.
                RelativeLayout lastTab = getChildView(lastSelectedIndex);//先知道上一个点击的位置
                lastBottomView = findChildView(lastTab, R.id.bottom_view);//根据布局里面某一个控件，将控件找到
                lastTextView = findChildView(lastTab, R.id.content);//上一次选中的文字

                RelativeLayout currentTab = getChildView(selectedIndex);//当前选中的是哪一个控件
                currentBottomView = findChildView(currentTab, R.id.bottom_view);//根据current布局里面也要找到控件
                currentTextView = findChildView(currentTab, R.id.content);//找到当前选中控件里面的文字

                currentBottomView.setBackgroundColor(ContextCompat.getColor(context, R.color.text_red));
                lastBottomView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                currentTextView.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                lastTextView.setTextColor(ContextCompat.getColor(context, R.color.textColor_three));


                if (listener != null) {
                    listener.onSelected(selectedIndex);
                }
            }
            // Updated on every click so the next tap knows which tab to reset.
            lastSelectedIndex = selectedIndex;
        }
    }


    public void setText(int layoutId, int textSize, int rightMargin, boolean containBottom, String... text) {
        for (int index = 0; index < text.length; index++) {
            // Each tab is inflated from the same layout without attaching it, then added once its
            // parameters and label are set.
            View tabView = LayoutInflater.from(context).inflate(R.layout.layout_order_top_select, this, false);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.rightMargin = rightMargin;
            tabView.setLayoutParams(lp);
            TextView textView = (TextView) tabView
                    .findViewById(R.id.content);
            View bottomView = tabView.findViewById(R.id.bottom_view);
            // When false, the underline keeps the visibility it was inflated with. The first tab's
            // underline colour is set either way.
            if (containBottom) {
                bottomView.setVisibility(VISIBLE);
            }
            if (index == 0) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                bottomView.setBackgroundColor(ContextCompat.getColor(context, R.color.text_red));
            }

            textView.setText(text[index]);
            textView.setTextSize(textSize);
            // onClick reads this position tag back as the selected index.
            textView.setTag(index);
            textView.setOnClickListener(new TabClickListener());
            addView(tabView);
        }
    }

    public interface SelectListener {
        public void onSelected(int index);
    }
}
