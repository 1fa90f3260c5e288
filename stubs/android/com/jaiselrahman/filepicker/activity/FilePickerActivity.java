// Stand-in for the FilePicker library's activity (com.jaiselrahman.filepicker.activity): picks files with the
// system picker, copies them into the cache and returns them as MediaFiles under MEDIA_FILES.
package com.jaiselrahman.filepicker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends Activity {
    public static final String CONFIGS = "CONFIGS";
    public static final String MEDIA_FILES = "MEDIA_FILES";
    private static final int PICK = 1;

    private Configurations configs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configs = getIntent().getParcelableExtra(CONFIGS);
        if (configs == null) configs = new Configurations.Builder().build();
        if (savedInstanceState == null) {
            String type = !configs.isShowVideos() ? "image/*" : configs.isShowImages() ? "*/*" : "video/*";
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, configs.getMaxSelection() != 1), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(() -> {
            ArrayList<MediaFile> files = new ArrayList<>();
            for (Uri uri : uris) {
                if (configs.getMaxSelection() > 0 && files.size() >= configs.getMaxSelection()) break;
                File copy = copyToCache(uri, files.size());
                if (copy == null) continue;
                if (copy.length() == 0 && configs.isSkipZeroSizeFiles()) {
                    copy.delete();
                    continue;
                }
                files.add(new MediaFile(copy.getPath()));
            }
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(MEDIA_FILES, files));
                finish();
            });
        }).start();
    }

    private File copyToCache(Uri uri, int index) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File copy = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + index + (ext == null ? "" : "." + ext));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return copy;
        } catch (IOException e) {
            copy.delete();
            return null;
        }
    }
}
