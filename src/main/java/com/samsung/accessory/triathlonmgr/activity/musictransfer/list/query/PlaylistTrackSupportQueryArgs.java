/*
 * Extends the playlist track query so that it returns only music with a non-empty title and a
 * supported file extension. It can also exclude files under a recordings folder. It appends to
 * whatever selection the playlist constructor produced and replaces the selection arguments
 * entirely.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;

import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

public class PlaylistTrackSupportQueryArgs extends PlaylistTrackQueryArgs{
	
	public PlaylistTrackSupportQueryArgs(Context context,long playlistId, boolean isGearVoiceRecordVisible) {
		super(context,playlistId);
		// Search query
		StringBuilder query = new StringBuilder(selection);
		if(isGearVoiceRecordVisible){
		selection = query.append(" AND "
                + Media.TITLE+" != ''"
                + " AND " + Media.IS_MUSIC + "=1 AND "
                + " lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN (?,?,?,?,?,?,?) ").toString();
        // SUPPORT_SELECTION_ARGS must supply exactly seven values, one for each IN placeholder.
        selectionArgs = MusicContents.FileFormat.SUPPORT_SELECTION_ARGS;
        } else {
		// Also exclude the Gear voice recordings folder
		selection = query.append(" AND "
                + Media.TITLE+" != ''"
                + " AND " + Media.IS_MUSIC + "=1 AND "
                + " lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN (?,?,?,?,?,?,?) "
                + " AND " + Media.DATA + " NOT LIKE ?").toString();
        // Seven extensions fill the seven IN placeholders, and the last value fills the NOT LIKE
        // placeholder. Its trailing % matches any path under that folder on external storage.
        selectionArgs = new String[] {
                "mp3",
                "wav",
                "wma",
                "aac",
                "m4a",
                "asf",
                "mp4",
                Environment.getExternalStorageDirectory().getAbsolutePath()+"/Sound/Gear/%"};
        }
	}

	
}
