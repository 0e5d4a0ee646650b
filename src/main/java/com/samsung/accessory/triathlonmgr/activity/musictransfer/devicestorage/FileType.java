/*
 * Categories a storage entry can be: folder, music or other.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

enum FileType {
    FOLDER,
    MUSIC,
    OTHERS;
}
