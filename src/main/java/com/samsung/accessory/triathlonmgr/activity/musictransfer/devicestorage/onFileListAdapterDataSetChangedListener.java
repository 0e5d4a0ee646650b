/*
 * Callback with a single notification that a file list adapter's data set changed.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

interface onFileListAdapterDataSetChangedListener{
	void onFileListAdapterDataSetChanged();
}
