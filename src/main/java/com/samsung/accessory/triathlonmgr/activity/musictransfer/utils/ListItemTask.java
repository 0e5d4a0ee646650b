/*
 * Template for per-row background lookups in the music lists. execute takes a Long key, and the
 * subclass turns it into a query cursor. processTask reads the cursor off the UI thread, and the
 * cursor is then closed. handleTaskResult receives the result on the UI thread.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

public abstract class ListItemTask<T extends ListItemTask.TaskResult> extends AsyncTask<Object, Void, T> {
    private final Context mContext;
    private final View mItemView;

    protected static class TaskResult {
        public long mAlbumId;
        public Bitmap mBitmap;

        public TaskResult() {
            this.mBitmap = null;
            // -1 marks that no album was found; subclasses test for it before loading art.
            this.mAlbumId = -1L;
        }
    }

    protected abstract void handleTaskResult(T t);

    protected abstract Cursor onSetQueryCursor(long key);

    protected abstract T processTask(Cursor cursor);

    public ListItemTask(Context context, View itemView) {
        this.mContext = context;
        this.mItemView = itemView;
    }

    protected Context getContext() {
        return this.mContext;
    }

    protected View getItemView() {
        return this.mItemView;
    }

    @Override
    protected final T doInBackground(Object... params) {
        Thread.currentThread().setName("AST:Music-ListItemTask");
        // The key must be passed as a boxed Long in the first execute argument.
        Long valueOf = (Long) params[0];
        Cursor cursor = onSetQueryCursor(valueOf.longValue());
        try {
            return processTask(cursor);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // Skips handling when there is no row view or processTask returned null.
        if (this.mItemView != null && result != null) {
            handleTaskResult(result);
        }
    }
}
