/*
 * Builds a MediaStore artist query for one storage volume, returning artist id, name and album and
 * track counts, sorted by artist name. The projection depends on AppFeatures' provider probe: when
 * it succeeds, an extra album id column is requested.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.content.Context;
import android.provider.MediaStore.Audio;

import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

public class ArtistQueryArgs extends BaseListFragment.QueryArgs{
	private static final String[] ARTIST_PROJECTION_SAMSUNG =  
    {
		Audio.Artists._ID,
		Audio.Artists.ARTIST,
		Audio.Artists.NUMBER_OF_ALBUMS,
		Audio.Artists.NUMBER_OF_TRACKS,
		Audio.Media.ALBUM_ID
    };
	
    private static final String[] ARTIST_PROJECTION =  	// In case Non-Samsung Device.
    {
		Audio.Artists._ID,
		Audio.Artists.ARTIST,
		Audio.Artists.NUMBER_OF_ALBUMS,
		Audio.Artists.NUMBER_OF_TRACKS
    };
	public ArtistQueryArgs(Context context, int storageVolume) {
		super();
		
		uri = MusicContents.Audio.Artists.getContentUri(storageVolume);
		// The probe runs a content query on every call, so each construction costs one provider
		// round trip.
		projection = AppFeatures.isSamsungDevice(context)? ARTIST_PROJECTION_SAMSUNG : ARTIST_PROJECTION; 
		selection = null;
		selectionArgs = MusicContents.Query.DEFAULT_SELECTION_ARGS;
		orderBy = Audio.Artists.ARTIST + " COLLATE LOCALIZED ASC";
	}
}
