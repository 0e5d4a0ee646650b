/*
 * Fills the inherited query fields with a MediaStore album query for one storage volume. It
 * returns album id, album name, artist and album art, with no selection filter, sorted by album
 * name.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.provider.MediaStore.Audio;

import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

public class AlbumQueryArgs extends BaseListFragment.QueryArgs{
    private static final String[] ALBUM_PROJECTION = {
        Audio.Albums._ID,
        Audio.Media.ALBUM,
        Audio.Media.ARTIST,
        Audio.AlbumColumns.ALBUM_ART
    };

	public AlbumQueryArgs(int storageVolume) {
		super();

		uri = MusicContents.Audio.Albums.getContentUri(storageVolume);
		projection = ALBUM_PROJECTION;
		selection = null;
		selectionArgs = MusicContents.Query.DEFAULT_SELECTION_ARGS;
		// COLLATE LOCALIZED sorts names by the device locale's rules rather than by raw character
		// codes.
		orderBy = Audio.Media.ALBUM + " COLLATE LOCALIZED ASC";
	}
}
