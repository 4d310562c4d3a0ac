/*
 * Backs CommonAdapter.getView. get either inflates a new row whose tag is its holder, or recovers
 * the holder from a recycled row's tag. findView caches lookups by id, so each id is searched once
 * per row.
 */
package com.bridenix.library.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder for list adapters: inflates the row once, keeps itself as the row's tag and caches
 * the views found in it.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot false the parent's layout params are used, but adding the row to the
        // parent is left to the list.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled row must have been made here, since its tag is cast to the holder; position
        // is not used.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public void setText(int id, String text) {
        TextView textView = findView(id);
        textView.setText(text);
    }
}
