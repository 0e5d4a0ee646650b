/*
 * Chooses a track query for a playlist list item. A negative id from AppConstants.ListItemId
 * selects a built-in list, and a positive id selects a user playlist. The most played, recently
 * played and recently added lists keep the base tracks URI and projection, and they add a row
 * limit plus raw provider columns. Favorites and user playlists switch to the playlist members
 * URI, the members' default order and a projection that adds the member audio id.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.content.Context;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;

import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppConstants;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

public class PlaylistTrackQueryArgs extends TrackQueryArgs {

	public static final String[] PLAYLIST_FAVORITE_PROJECTION = {
        Audio.Media._ID,
        Audio.Media.TITLE,
		Audio.Media.DATA,
		Audio.Media.ALBUM,
		Audio.Media.ARTIST,
		Audio.Media.ARTIST_ID,
		Audio.Media.ALBUM_ID,
		Audio.Media.SIZE,
		Audio.Media.DURATION,		
		Playlists.Members.AUDIO_ID,		
		"case when( lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN ('mp3','wav','wma','aac','m4a','asf', 'mp4')) then 1 else 0 end AS is_support_format"
	
    };
	public static final String[] PLAYLIST_TRACK_PROJECTION = {
        Audio.Media._ID,
        Audio.Media.TITLE,
		Audio.Media.DATA,
		Audio.Media.ALBUM,
		Audio.Media.ARTIST,
		Audio.Media.ARTIST_ID,
		Audio.Media.ALBUM_ID,
		Audio.Media.SIZE ,
		Audio.Media.DURATION, 
		Playlists.Members.AUDIO_ID,		
		"case when( lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN ('mp3','wav','wma','aac','m4a','asf', 'mp4')) then 1 else 0 end AS is_support_format"
	
    };
	
	public PlaylistTrackQueryArgs(Context context,long playlistId) {
		super();
        
        // The favorites list id is looked up twice. If the lookup is negative, no field changes
        // and the base all-tracks query stands.
        if(playlistId == AppConstants.ListItemId.FAVORITE_TRACKS){
            if(MusicContents.getFavoriteListId(context) >= 0){
    			uri = MusicContents.Audio.Playlists.Members.getContentUri(MusicContents.getFavoriteListId(context));
    			projection = PLAYLIST_FAVORITE_PROJECTION;
    			selection = Media.TITLE+" != ''";
    			orderBy = Playlists.Members.DEFAULT_SORT_ORDER;
            }
        }else if(playlistId == AppConstants.ListItemId.MOST_PLAYED){
			// The limit query parameter asks the provider for at most 50 rows, appended to the
			// base tracks URI.
			uri = uri.buildUpon().appendQueryParameter("limit", "50").build();
			// most_played and recently_played are raw column names, not MediaStore constants.
			selection = Media.TITLE+" != '' AND " + Media.IS_MUSIC + "=1 AND "
                + "most_played" + " != 0";
			orderBy = "most_played" + " DESC, "+Media.TITLE+" COLLATE LOCALIZED";
		}else if(playlistId == AppConstants.ListItemId.RECENTLY_PLAYED){
			uri = uri.buildUpon().appendQueryParameter("limit", "50").build();
            selection = Media.TITLE+" != '' AND " + Media.IS_MUSIC + "=1 AND "
                + "recently_played" + " != 0";
			orderBy = "recently_played" + " DESC";
		}else if(playlistId == AppConstants.ListItemId.RECENTLY_ADDED){
			// Recently added allows up to 900 rows, newest date_added first.
			uri = uri.buildUpon().appendQueryParameter("limit", "900").build();
			selection = Media.TITLE+" != '' AND " + Media.IS_MUSIC + "=1";
            // The removal-flag column is filtered only when AppFeatures' provider probe succeeds.
            if(AppFeatures.isSamsungDevice(context)){
                selection += " AND " + "recently_added_remove_flag" + " != 1";
            }
			orderBy = "date_added" + " DESC";
		}else if(playlistId > 0){
			uri = MusicContents.Audio.Playlists.Members.getContentUri(playlistId);
			projection = PLAYLIST_TRACK_PROJECTION;
			selection = Media.TITLE+" != ''";
			orderBy = Playlists.Members.DEFAULT_SORT_ORDER;
		}
	}
}
