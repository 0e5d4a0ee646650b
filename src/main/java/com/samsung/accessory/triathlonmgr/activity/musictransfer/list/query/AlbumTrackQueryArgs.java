/*
 * Narrows the inherited track query to one album by appending an album id clause to the base
 * selection, and orders the tracks by track number.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.provider.MediaStore.Audio;

public class AlbumTrackQueryArgs extends TrackQueryArgs{
	public AlbumTrackQueryArgs(String albumId) {
		super();
		// Search query
		StringBuilder query = new StringBuilder(selection);
		// The album id is written into the SQL text itself rather than bound as a selection
		// argument.
		selection = query.append(" AND " + Audio.Media.ALBUM_ID + "= " + albumId).toString();
		orderBy = Audio.Media.TRACK;
	}

}
