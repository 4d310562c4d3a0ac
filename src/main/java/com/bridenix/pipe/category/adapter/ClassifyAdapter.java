/*
 * Binds one category entry per row: it shows the entry's name and switches the row's selected look
 * from the entry's select flag.
 */
package com.bridenix.pipe.category.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bridenix.library.common.CommonAdapter;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.pipe.NetworkService.module.ClassifyChilds;
import com.bridenix.pipe.R;

import java.util.List;

public class ClassifyAdapter extends CommonAdapter<ClassifyChilds> {

    public ClassifyAdapter(Context context, List<ClassifyChilds> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ClassifyChilds classifyChilds) {

        String cname = classifyChilds.getCname();

        // A null or empty name leaves whatever text the row's content view already holds.
        if (cname != null && !cname.equals("")) {
            holder.setText(R.id.content, cname);
        }

        boolean select = classifyChilds.isSelect();
        TextView content;
        View view1 = holder.findView(R.id.view1);
        View view2 = holder.findView(R.id.view2);
        content = holder.findView(R.id.content);

        // The two branches keep exactly one of view1 and view2 visible. GONE also drops the hidden
        // view from layout, and the content view's selected state follows the flag.
        if (select) {

            content.setSelected(true);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
        } else {

            content.setSelected(false);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setItems(List<ClassifyChilds> items) {
        // Only delegates, so it replaces the list exactly as the base adapter does.
        super.setItems(items);
    }
}
