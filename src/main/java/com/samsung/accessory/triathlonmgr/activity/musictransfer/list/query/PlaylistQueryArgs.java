/*
 * Queries playlists on external storage by id and name, sorted by name. Two lists are dropped by
 * name: the fixed "Reorder playlist" and the favorites list whose name the caller passes in.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.provider.MediaStore.Audio.Playlists;

import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;

public class PlaylistQueryArgs extends BaseListFragment.QueryArgs{
	public static final String[] PLAYLIST_PROJECTION = {
        Playlists._ID,
        Playlists.NAME
    };
	
	public PlaylistQueryArgs(String FavoriteListName) {
		super();
		uri = Playlists.EXTERNAL_CONTENT_URI;
		projection = PLAYLIST_PROJECTION;
		selection = Playlists.NAME+"!= ? AND "+Playlists.NAME+"!= ?";
		String ReorderListName = "Reorder playlist";
		// The order of the values matches the two ? placeholders, and a playlist matching either
		// name is excluded.
		selectionArgs = new String[] {ReorderListName,FavoriteListName};
		orderBy = Playlists.NAME + " COLLATE LOCALIZED ASC";
	}
	
}
