/*
 * Groups the music transfer feature's shared constants in nested interfaces: menu, command and
 * error codes, view alpha levels, list item ids, dialog action names, extra and preference keys.
 * It also holds small value classes for a track, a track being sent and a playlist.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {
	public static final String LIST_ITEM_COUNT_DURATION_DISTANCE = "   ";

	public static final int UNDEFINED = -1;

	public interface Menus {
		int IDLE = 1;
		int TRANSFER = 3;
		int CANCEL = 4;
	}

	public interface CommandType{
		int SEND = 1;
		int SAVE = 2;
	}
	/**
	 * Alpha levels from 0 to 1 for list text: full, dimmed, and a lighter dim for select-all.
	 */
	public interface ViewAlpha{
	    float TEXT_NORMAL=1.0f;
        float TEXT_DIM=0.37f;
        float SELECTALL_DIM=0.6f;
	}
	public interface SavedInstanceState {
		String TAB_ID = "saved_instance_state_tab_id";
	}

  /**
   * Negative ids mark list rows that are not MediaStore playlists. PlaylistTrackQueryArgs treats
   * only positive ids as user playlists.
   */
  public interface ListItemId {
    long USER_PLAYLIST_HEADER = -16;

    long DEFAULT_PLAYLIST_HEADER = -15;
    long DEFAULT_PLAYLIST_BASE_ID = -10;
    /**
     * Built-in list ids count down from the base: -14, -13, -12 and -11. They never collide with
     * the header ids -15 and -16 or with positive playlist ids.
     */
    long RECENTLY_ADDED = DEFAULT_PLAYLIST_BASE_ID - 4;
    long RECENTLY_PLAYED = DEFAULT_PLAYLIST_BASE_ID - 3;
    long MOST_PLAYED = DEFAULT_PLAYLIST_BASE_ID - 2;
    long FAVORITE_TRACKS = DEFAULT_PLAYLIST_BASE_ID - 1;
    }

  public interface BundleArgs {
    String TITLE = "args_title";
    String IS_SELECT_ENALBED = "args_is_select_enabled";
    String KEY_WORD = "args_key_word";
    }

  public interface ErrorMsg {
    int UNABLE = 1;
    int FAIL = 2;
    int CANCEL = 3;
    int FILE_NAME_IN_USE = 4;
    }

  public interface Action {
        interface Dialog {
            /**
             * Every dialog action is this prefix plus a suffix, so changing the prefix changes all
             * action strings that senders and receivers must agree on.
             */
            String PREFIX = "com.samsung.accessory.triathlonmgr.activity.music.";

            String SHOW_PREPARING = PREFIX + "action_show_preparing_dialog";

            String SHOW_LOW_MEMORY_MANUAL = PREFIX + "action_show_low_memory_manual_dialog";

            String SHOW_LOW_MEMORY_AUTO = PREFIX + "action_show_low_memory_auto_dialog";

            String SHOW_FAILED = PREFIX + "action_show_failed_dialog";

            String SHOW_DUPLICATE_TRACK = PREFIX + "action_duplicate_track_dialog";

            String SHOW_INIT_FAILED = PREFIX + "action_show_init_failed_dialog";

            String SHOW_FILE_SEND = PREFIX + "action_show_send_dialog";

            String DISMISS_FILE_SEND = PREFIX + "action_dismiss_send_dialog";

            String SHOW_UNSUPPORT_FORMAT_FILE_CHECK =
                PREFIX + "action_show_unformat_file_check_dialog";

            String SHOW_PLAYLIST_CHECK = PREFIX + "action_playlist_check_dialog";
        }
    }

  public interface Extra {
    String CHECKED_ITEM_IDS = "extra_checekd_item_ids";
    }

  public interface Key {
        String PREFERENCES = "preferences_music_transfer_picker";

      interface SpinnnerInfo {
        String LIST_TYPE = "music_spinner_list_type";
        }

      interface FileTransferInfo {
        String LIST_TYPE = "music_transfer_list_type";
        String KEYWORD = "music_transfer_keyword";
        }

      interface Verison {
        String MANUAL_DUPLICATE_CHECK = "music_manual_duplicate_check_version";
        String AUTO_TRANSFER = "music_auto_transfer_version";
        }
    }

	/**
	 * A plain mutable holder for one track's file name, size, title and album id.
	 */
	public static class Track { 
	    public static final String FILENAME = "filename";
	    public static final String SIZE = "size";
	    public static final String TITLE = "title";
	    public static final String ALBUMID = "albumid";

	    public long mAlbumId;
	    public String mFilename;
	    public long mSize;
	    public String mTitle;

	    /**
	     * Leaves the strings null and the numeric fields zero.
	     */
	    public Track() {

	    }

	    public Track(String mfileName, long msize, String mtitle, long malbumid) {
	        mFilename = mfileName;
	        mSize = msize;
	        mTitle = mtitle;
	        mAlbumId = malbumid;
	    }

	}

    public static class SendTrack {

        /**
         * A boxed Long, so unlike Track's primitive album id this can be null.
         */
        public Long mAlbumId;
        public String mTrackTitle;
        public String mTransferStatus;

        public SendTrack(String title, Long albumId, String transferStatus) {
            mTrackTitle = title;
            mAlbumId = albumId;
            mTransferStatus = transferStatus;
        }
    }
	
	public static class Playlist { 
	    public static final String ID = "id";
	    public static final String LIST = "list";
	    public static final String NAME = "playlistName";

	    public String mId;
	    public String mName;
	    public List<Track> marTrack;
	    /**
	     * Stores the numeric id as its decimal string, so 7 becomes "7", and leaves the track list
	     * null.
	     */
	    public Playlist(long id, String name) {
	    	mId = Long.toString(id);
	        mName = name;
	        marTrack = null;
	    }

	    /**
	     * Copies the given tracks into a new list, so later changes to the caller's list are not
	     * seen. A null argument yields an empty list, and mId stays null.
	     */
	    public Playlist(String name, List<Track> arTrack) {
	        mName = name;
	        marTrack = new ArrayList<Track>();
	        if (arTrack != null)
	        {
	            marTrack.addAll(arTrack);
	        }
	    }

	    public String getName() {
	        return mName;
	    }

	}
}
