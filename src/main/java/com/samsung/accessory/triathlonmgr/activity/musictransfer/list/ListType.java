/*
 * Packs list kinds into int codes. The low bits hold a ContentType number, and higher bits flag a
 * tab list (bit 16) or a track list (bit 20).
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

public interface ListType {

    public interface ListMeta {
        public static final int TAB = 1 << 16;
        public static final int TRACK = TAB << 4;
    }

    /**
     * ALL_TRACK sets both flags: 1048576 | 65536 | 1 = 1114113.
     */
    public static final int ALL_TRACK = ListMeta.TRACK | ListMeta.TAB | ContentType.ALL;
    public static final int ALBUM = ListMeta.TAB | ContentType.ALBUM;
    public static final int ARTIST = ListMeta.TAB | ContentType.ARTIST;
    public static final int PLAYLIST = ListMeta.TAB | ContentType.PLAYLIST;
    public static final int FOLDER = ListMeta.TAB | ContentType.FOLDER;
    /**
     * Track lists for a chosen item carry only the track flag. For example, ALBUM_TRACK = 1048576
     * | 2 = 1048578, while ALBUM = 65536 | 2 = 65538.
     */
    public static final int ALBUM_TRACK = ListMeta.TRACK | ContentType.ALBUM;
    public static final int ARTIST_TRACK = ListMeta.TRACK | ContentType.ARTIST;
    public static final int PLAYLIST_TRACK = ListMeta.TRACK | ContentType.PLAYLIST;
    public static final int FOLDER_TRACK = ListMeta.TRACK | ContentType.FOLDER;

    public interface ContentType {
        public static final int ALL = 1;
        public static final int ALBUM = 2;
        public static final int ARTIST = 3;
        public static final int PLAYLIST = 4;
        public static final int FOLDER = 7;
    }



}
