/*
 * Callback with a single method, invoked once an asynchronous file deletion has finished.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

interface DeleteFilesAyncTaskFinishedCallback {
    void onDeleteFilesAyncTaskFinished();
}
