/*
 * Album list adapter that changes nothing in BaseListAdapter's view setup or binding; its Builder
 * only supplies self() and a build() that returns an AlbumListAdapter, so chained setters keep the
 * Builder type.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter;

import android.app.Fragment;

/*
 * Adapter to bind each album(album name and album art)
 */
public class AlbumListAdapter extends BaseListAdapter {
    public static class Builder extends BaseListAdapter.AbsBuilder<Builder> {
        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public AlbumListAdapter build() {
            return new AlbumListAdapter(this);
        }
    }

    public AlbumListAdapter(Builder builder) {
        super(builder);
    }
}
