// Stand-in for the ImagePicker library's FileUriUtils: the file path behind a file or content Uri.
package com.github.dhaval2404.imagepicker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUriUtils {
    private FileUriUtils() {}

    /** File Uri: its path; content Uri: the provider's _data path, else a copy in the cache; null on failure. */
    public static String getRealPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            int column = c == null ? -1 : c.getColumnIndex("_data");
            String path = column >= 0 && c.moveToFirst() ? c.getString(column) : null;
            if (path != null && new File(path).canRead()) return path;
        } catch (RuntimeException e) {
            // some providers refuse the query; fall back to a copy
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
