/*
 * Loads album art for list rows on a background thread and keeps decoded bitmaps in one shared
 * in-memory cache keyed by album id. Callers use getAlbumArtBitmap, which returns a cached bitmap
 * at once or returns null after placing a placeholder ArtDrawable on the view and starting a task.
 * The drawable holds a weak link back to its task. When the task finishes, it caches its result
 * and draws it only if the view still points at that same task, so a recycled row never shows
 * another album's art.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.samsung.accessory.triathlonmgr.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ArtWorkTask extends AsyncTask<Object, Void, Bitmap> {
    private static final float CACHE_PERCENTAGE = 0.3f;
    /**
     * Cache budget in bytes, 30% of the maximum heap; for a 256 MB heap this is round(268435456 *
     * 0.3) = 80530637 bytes.
     */
    private static final int CACHE_SIZE = Math.round(Runtime.getRuntime().maxMemory() * CACHE_PERCENTAGE);
    private static final String TAG = "Triathlon_ArtWorkTask";
    private static final Uri sAlbumUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Static, so the cache is shared by every task and every list on the process.
     */
    private static LruCache<Long, Bitmap> mAlbumCache = new LruCache<Long, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(Long key, Bitmap bitmap) {
            // Sizes entries in bytes so they match the byte budget in CACHE_SIZE.
            return bitmap.getByteCount();
        }
    };
    private long mAlbumArtId;
    /**
     * Held weakly so a pending task does not keep a discarded view alive.
     */
    private WeakReference<ImageView> mArtView;
    private Bitmap mDefaultBitmap;

    public ArtWorkTask(ImageView view, long albumArtId, Bitmap defaultBitmap) {
        this.mArtView = new WeakReference<>(view);
        this.mAlbumArtId = albumArtId;
        this.mDefaultBitmap = defaultBitmap;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Thread.currentThread().setName("AST:ArtWorkTask");
        // Expects params as {Context, Long album id}, the order passed by execute in
        // getAlbumArtBitmap.
        return getAlbumArt((Context) params[0], ((Long) params[1]).longValue());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task passes null on, so the cache gets the default bitmap and the view is
        // left alone.
        if (isCancelled()) {
            bitmap = null;
        }
        updateAlbumArtCache(Long.valueOf(this.mAlbumArtId), bitmap);
        if (this.mArtView != null && bitmap != null) {
            ImageView imageView = this.mArtView.get();
            // The view may have been reused for another album since this task started; only the
            // task its drawable links to may draw.
            ArtWorkTask artWorkTask = getArtWorkTask(imageView);
            if (this == artWorkTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Only fills an empty slot. A failed load stores the default bitmap, so later lookups for that
     * id return the default and start no new task.
     */
    private void updateAlbumArtCache(Long key, Bitmap bitmap) {
        if (mAlbumCache.get(key) == null) {
            if (bitmap == null) {
                bitmap = this.mDefaultBitmap;
            }
            mAlbumCache.put(key, bitmap);
        }
    }

    private static ArtWorkTask getArtWorkTask(ImageView imageView) {
        Drawable drawable;
        if (imageView != null && (drawable = imageView.getDrawable()) != null && (drawable instanceof ArtDrawable)) {
            ArtDrawable artDrawable = (ArtDrawable) drawable;
            return artDrawable.getArtWorkTask();
        }
        return null;
    }

    /**
     * Returns null whenever the art is not cached yet; the image then arrives asynchronously, so
     * callers must only set a non-null result.
     */
    public static Bitmap getAlbumArtBitmap(Context context, ImageView imageView, long albumId, Bitmap defaultBitmap) {
        Bitmap bitmap = mAlbumCache.get(Long.valueOf(albumId));
        if (bitmap == null) {
            ArtWorkTask artWorkTask = getArtWorkTask(imageView);
            if (!isArtTaskRunning(artWorkTask, albumId)) {
                ArtWorkTask artWorkTask2 = new ArtWorkTask(imageView, albumId, defaultBitmap);
                // The placeholder shows the default bitmap and ties the view to the new task for
                // later checks.
                ArtDrawable artDrawable = new ArtDrawable(context.getResources(), defaultBitmap, artWorkTask2);
                imageView.setImageDrawable(artDrawable);
                artWorkTask2.execute(context, Long.valueOf(albumId));
            }
        }
        return bitmap;
    }

    /**
     * A task already loading the same non-zero id is left running. Any other task still bound to
     * the view is cancelled because the row now wants a different album. Id 0 never counts as
     * running.
     */
    private static boolean isArtTaskRunning(ArtWorkTask artWorkTask, long albumId) {
        if (artWorkTask != null) {
            if (artWorkTask.mAlbumArtId != 0 && artWorkTask.mAlbumArtId == albumId) {
                return true;
            }
            artWorkTask.cancel(true);
        }
        return false;
    }

    private static Bitmap getAlbumArt(Context context, long albumArtId) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap decodeFileDescriptor;
        ContentResolver contentResolver = context.getContentResolver();
        Uri withAppendedId = ContentUris.withAppendedId(sAlbumUri, albumArtId);
        if (withAppendedId == null) {
            return null;
        }
        int dimension = (int) context.getResources().getDimension(R.dimen.list_album_art_size);
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(withAppendedId, "r");
            if (parcelFileDescriptor == null) {
                Log.e(TAG, "getAlbumart - fd is null");
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, halving the cache cost of each image.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = false;
            // The first pass reads only the image size, so getInSampleSize can choose a
            // subsampling factor before any pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            options.inSampleSize = getInSampleSize(dimension, options);
            options.inJustDecodeBounds = false;
            decodeFileDescriptor = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            // After the second pass, outWidth and outHeight hold the subsampled size. Anything not
            // exactly dimension by dimension is stretched to a square of that size, and the aspect
            // ratio is not kept.
            if (decodeFileDescriptor != null && (options.outWidth != dimension || options.outHeight != dimension)) {
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeFileDescriptor, dimension, dimension, true);
                // createScaledBitmap may hand back the same object when no scaling happens;
                // recycling it then would destroy the result.
                if (createScaledBitmap != decodeFileDescriptor) {
                    decodeFileDescriptor.recycle();
                }
                decodeFileDescriptor = createScaledBitmap;
            }
            return decodeFileDescriptor;
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return null;
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e5) {
                }
            }
        }
    }

    // Largest power-of-two subsampling that keeps the image at least the target size
    private static int getInSampleSize(int dimension, BitmapFactory.Options options) {
        int sample = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        if (width >= dimension * 2 || height >= dimension * 2) {
            // floor(log(dim/max)/log(0.5)) is floor(log2(max/dim)). For 1000x600 with dimension
            // 100 this gives floor(3.32) = 3, so the sample is 8 and the decode is 125x75. Only
            // the longer side is compared with the target.
            return (int) Math.pow(2.0d, (int) Math.floor(Math.log((double) dimension / Math.max(width, height)) / Math.log(0.5d)));
        }
        return sample;
    }

    /**
     * Placeholder drawable that records which task owns the view it is set on.
     */
    private static class ArtDrawable extends BitmapDrawable {
        private final WeakReference<ArtWorkTask> mArtWorkTask;

        public ArtDrawable(Resources resources, Bitmap bitmap, ArtWorkTask task) {
            super(resources, bitmap);
            this.mArtWorkTask = new WeakReference<>(task);
        }

        public ArtWorkTask getArtWorkTask() {
            return this.mArtWorkTask.get();
        }
    }
}
