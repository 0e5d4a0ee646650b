/*
 * Defines the base track query: audio rows flagged as music with a non-empty title, read from the
 * app's tracks URI and ordered by title. Subclasses start from these fields, then append to the
 * selection or swap the projection and URI.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.provider.MediaStore.Audio;

import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppConstants;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

public class TrackQueryArgs extends BaseListFragment.QueryArgs{
    /**
     * The expression takes the extension. Deleting dots from _data gives a character set, and
     * rtrim strips trailing characters in that set back to the last dot. Removing that prefix
     * turns /m/a.MP3 into MP3, which lowercases to mp3, giving 1.
     */
    public static final String[] TRACK_PROJECTION = {
        Audio.Media._ID,
        Audio.Media.TITLE,
        Audio.Media.DATA,
        Audio.Media.ALBUM,
        Audio.Media.ARTIST,
        Audio.Media.ARTIST_ID,
        Audio.Media.ALBUM_ID,
        Audio.Media.SIZE,
        Audio.Media.DURATION,
        // 1 when the file extension is a supported format, otherwise 0
        "case when( lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN ('mp3','wav','wma','aac','m4a','asf', 'mp4')) then 1 else 0 end AS is_support_format"
    };
    public TrackQueryArgs() {
		super();
		
		uri = MusicContents.Audio.Tracks.CONTENT_URI;
		projection = TRACK_PROJECTION;
		selection = Audio.Media.TITLE + " != '' AND "
                + Audio.Media.IS_MUSIC + "=1";
		selectionArgs = MusicContents.Query.DEFAULT_SELECTION_ARGS;
		orderBy = AppConstants.Track.TITLE + " COLLATE LOCALIZED ASC";
	}
}
