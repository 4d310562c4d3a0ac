/*
 * Holds the views of one cart row, which CartAdapter finds once and stores as the row's tag, along
 * with the row's checked flag.
 */
package com.bridenix.pipe.shoppingcart.adapter;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
        public boolean  checked;
        public ImageView checkBox;
        public ImageView productImage;
        public TextView nameText;
        public TextView modelText; // 规格
        public TextView priceText;
        public EditText numberEdit;
        public ImageView addButton;
        public ImageView reduceButton;
    }
