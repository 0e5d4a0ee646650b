/*
 * Restricts the base track query to one folder's bucket id. It swaps in a projection that carries
 * the file display name instead of the title, and sorts by that name.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.provider.MediaStore.Audio;

public class FolderTrackQueryArgs extends TrackQueryArgs{
	public static final String[] FOLDER_TRACK_PROJECTION = 
	{
		Audio.Media._ID,
		Audio.Media.DISPLAY_NAME,
		Audio.Media.DATA,
		Audio.Media.ALBUM,
		Audio.Media.ARTIST,
		Audio.Media.ARTIST_ID,
		Audio.Media.ALBUM_ID,
		Audio.Media.SIZE,
		Audio.Media.DURATION ,
		"case when( lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN ('mp3','wav','wma','aac','m4a','asf', 'mp4')) then 1 else 0 end AS is_support_format"
	};
	public FolderTrackQueryArgs(String folderId) {
		super();
		StringBuilder query = new StringBuilder(selection);
		projection = FOLDER_TRACK_PROJECTION;
		// The folder id is written into the SQL text rather than bound as an argument.
		selection = query.append(" AND " + "bucket_id" + "= " + folderId).toString();
		orderBy = Audio.Media.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	}
}
