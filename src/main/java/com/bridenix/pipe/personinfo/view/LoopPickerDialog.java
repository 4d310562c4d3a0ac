/*
 * Turns a caller-supplied Dialog, whose layout holds cancel and submit views and a LoopView, into
 * a single-column picker. The constructor binds those views and fills a non-looping wheel from the
 * items array. Scrolling updates selectedItem through onItemSelected. Submit passes that value to
 * the ItemSelectListener before dismissing, while cancel only dismisses.
 */
package com.bridenix.pipe.personinfo.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bridenix.pipe.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.loopview.LoopView;
import kankan.wheel.loopview.OnItemSelectedListener;

/**
 * 一页滚动
 */

public class LoopPickerDialog implements View.OnClickListener, OnItemSelectedListener {
    private Dialog dialog;
    private TextView cancelView, submitView;
    private LoopView loopView;
    private String[] items;
    /**
     * Starts as items[0], so submitting without scrolling returns the first entry; stays null when
     * items is null or empty.
     */
    private String selectedItem;
    private ItemSelectListener listener;

    public LoopPickerDialog(Dialog dialog, String[] items, ItemSelectListener listener) {
        this.dialog = dialog;
        this.items = items;
        this.listener = listener;
        initViews();
        setupLoopView();
    }

    public LoopPickerDialog(Dialog dialog, String[] items, String title, ItemSelectListener listener) {
        this.dialog = dialog;
        this.items = items;
        this.listener = listener;
        initViews();
        setupLoopView();
        // Only this constructor sets a title, so a layout used with it must also contain an
        // R.id.title TextView.
        TextView textView = (TextView) this.dialog.findViewById(R.id.title);
        textView.setText(title);
    }

    /**
     * 初始化控件
     */

    private void initViews() {
        cancelView = (TextView) dialog.findViewById(R.id.cancle);
        submitView = (TextView) dialog.findViewById(R.id.submit);
        loopView = (LoopView) dialog.findViewById(R.id.loop_type);
        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        loopView.setListener(this);
    }

    /**
     * 初始化滚动条
     */

    private void setupLoopView() {
        if (items != null && items.length > 0) {
            List<String> strings = new ArrayList<>();
            for (String item : items) {
                strings.add(item);
            }
            loopView.setNotLoop();  //不循环
            loopView.setFirst(true);
            loopView.setItems(strings);
            loopView.setInitPosition(0);
            selectedItem = items[0];//不滚动直接确定时，选中的是第一项
            loopView.setTextSize(15);
        }
    }

    @Override
    public void onItemSelected(int index, LoopView view) {
        // The wheel's index indexes items directly, which works because setItems received the same
        // entries in the same order.
        selectedItem = items[index];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle:
                dialog.dismiss();
                break;
            case R.id.submit:
                // The listener runs before dismiss; with a null listener, submit just closes the
                // dialog.
                if (listener != null)
                    listener.onItemSelected(selectedItem);
                dialog.dismiss();
                break;
        }
    }

    /**
     * 滚动选择条目
     */
    public interface ItemSelectListener {
        void onItemSelected(String item);
    }

}
