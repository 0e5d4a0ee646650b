/*
 * Restricts the base track query to one artist id and orders the results by album name, then album
 * id, then track number.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.provider.MediaStore.Audio;

public class ArtistTrackQueryArgs extends TrackQueryArgs{
	public ArtistTrackQueryArgs(String artistId) {
		super();
		// Search query
		StringBuilder query = new StringBuilder(selection);
		selection = query.append(" AND " + Audio.Media.ARTIST_ID + "= " + artistId).toString();
		// Album id breaks ties between albums that share a name, so their tracks do not
		// interleave.
		orderBy = Audio.Media.ALBUM + " COLLATE LOCALIZED ASC, "+Audio.Media.ALBUM_ID + ", " +Audio.Media.TRACK;
	}

}
