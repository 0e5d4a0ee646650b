/*
 * Declares one callback, onDrop, which receives from and to positions.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

public interface OnDropListener {
    public void onDrop(int from, int to);
}
