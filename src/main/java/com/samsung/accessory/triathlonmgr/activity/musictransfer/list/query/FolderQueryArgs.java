/*
 * Builds a query for the folders that hold audio on one storage volume. It returns row id, file
 * path, bucket id, a converted display name and album id, sorted by bucket display name. The
 * localized device storage label is passed as the only selection argument.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

import android.content.res.Resources;
import android.provider.MediaStore.Audio;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

public class FolderQueryArgs extends BaseListFragment.QueryArgs{

	private static final String[] FOLDER_PROJECTION = 
    {
    	Audio.Media._ID,
    	Audio.Media.DATA,
    	"bucket_id",
    	MusicContents.Audio.Folders.CONVERTED_BUCKET_DISPLAY_NAME,
    	Audio.Media.ALBUM_ID
    };
	
	public FolderQueryArgs(Resources res, int storageVolume) {
		super();
		uri = MusicContents.Audio.Folders.getContentUri(storageVolume);
		projection = FOLDER_PROJECTION;
		selection = null;
        selectionArgs = new String[] {res.getString(R.string.device_storage)};
        orderBy = "bucket_display_name COLLATE LOCALIZED ASC";
		
	}

}
