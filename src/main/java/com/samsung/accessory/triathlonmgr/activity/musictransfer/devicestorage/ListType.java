/*
 * Adapter modes: plain list, or EDIT with row checkboxes.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

enum ListType {
    LIST,
    EDIT;
}
