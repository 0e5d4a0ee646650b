/*
 * Plain holder exposing one TextView and one ImageView as public mutable fields.
 */
package com.samsung.accessory.triathlonmgr;

import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder {
    public TextView text;
    public ImageView image;
}
