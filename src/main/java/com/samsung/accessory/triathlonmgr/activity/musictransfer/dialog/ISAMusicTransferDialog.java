/*
 * Contract for music transfer dialogs that carry an integer type tag.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.dialog;

public interface ISAMusicTransferDialog {
    void setType(int type);
    int getType();
}
