/*
 * Maps plain file paths to Storage Access Framework DocumentFile objects on the external storage
 * documents provider. The path's volume becomes a tree root: primary: for paths under primary
 * external storage, or the volume name for /storage/<volume>/ paths. The remainder is walked one
 * name at a time with findFile. isPermittedRoot tells whether that root can be both read and
 * written.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

public class DocumentFileUtil {
    private final static String TAG = "DocumentFileUtil";
    /**
     * Primary external storage root; paths under it map to the primary volume.
     */
    private final static String PRIMARY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final static String STORAGE_PATH = "/storage/";
    private final static String STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private final static String PRIMARY = "primary";
    private final static String PATH_TREE = "tree";

    /**
     * For /storage/1EDA-1508/music/a.mp3 it looks up music and then a.mp3 under the tree root
     * 1EDA-1508:. Returns null when the root, the relative path or any segment is not found.
     */
    public static DocumentFile fromPath(Context context, String filePath) {
        DocumentFile curDocFile = null;
        DocumentFile rootDocFile = getRootDocumentFile(context, filePath);
        if(rootDocFile != null) {
            String docPath = getDocumentPath(filePath);
            if(docPath != null) {
                String[] sDoc = docPath.split("/");
                curDocFile = rootDocFile;
                for(String doc : sDoc) {
                    curDocFile = curDocFile.findFile(doc);
                    if(curDocFile == null)
                        break;
                }
            }
        }
        return curDocFile;
    }

    public static DocumentFile getRootDocumentFile(Context context, String filePath) {
        String root = null;

        // Primary is tested first, so a path under the primary root is never treated as a
        // /storage/ volume, even when it also begins with /storage/.
        if(filePath.startsWith(PRIMARY_PATH)) {
            root = PRIMARY + ":";
        } else if(filePath.startsWith(STORAGE_PATH)) {
            // The first segment after /storage/ is the volume name, for example 1EDA-1508 from
            // /storage/1EDA-1508/music.
            String[] sPath = filePath.replaceFirst(STORAGE_PATH, "").split("/");
            root = sPath[0] + ":";
        } else {
            return null;
        }

        // Builds a content URI for the external storage documents provider with the path
        // tree/<volume>:. fromTreeUri wraps it without checking access, and isPermittedRoot does
        // that check.
        Uri rootUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(STORAGE_AUTHORITY).appendPath(PATH_TREE).appendPath(root).build();

        return DocumentFile.fromTreeUri(context, rootUri);
    }

    /**
     * Strips the primary root and one following slash, or /storage/<volume>/. /storage/1EDA-1508
     * with nothing after the volume gives null, as does any other prefix.
     */
    public static String getDocumentPath(String filePath) {
        String docPath = null;

        if(filePath.startsWith(PRIMARY_PATH)) {
            String path = filePath.replaceFirst(PRIMARY_PATH, "");
            if(path != null && path.length() > 0 && path.startsWith("/"))
                path = path.replaceFirst("/", "");
             docPath = path;
        } else if(filePath.startsWith(STORAGE_PATH)) {
            String path = filePath.replaceFirst(STORAGE_PATH, "");
            int index = path.indexOf('/');
            if(index > 0) {
                path = path.substring(index + 1);
                docPath = path;
            }
        }

        return docPath;
    }

    /**
     * True only when the volume root resolves and reports both read and write access.
     */
    public static boolean isPermittedRoot(Context context, String filePath){
        DocumentFile testFile = getRootDocumentFile(context, filePath);
        return (testFile != null && testFile.canRead() && testFile.canWrite());
    }
}
