// Stand-in for the ImagePicker library's activity: picks an image with the system picker, scales it to
// the max size, compresses it as JPEG under the size limit into the cache and returns its file Uri.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri picked = data.getData();
        new Thread(() -> {
            Uri result = null;
            try {
                result = Uri.fromFile(process(picked));
            } catch (IOException e) {
                // reported as a cancel below
            }
            Uri uri = result;
            runOnUiThread(() -> {
                if (uri != null) setResult(RESULT_OK, new Intent().setData(uri));
                else setResult(RESULT_CANCELED);
                finish();
            });
        }).start();
    }

    private File process(Uri uri) throws IOException {
        Intent in = getIntent();
        int maxW = in.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxH = in.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        int maxKb = in.getIntExtra(ImagePicker.EXTRA_MAX_KB, 0);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream s = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(s, null, opts);
        }
        int w = opts.outWidth, h = opts.outHeight;
        if (w <= 0 || h <= 0) throw new IOException("not an image: " + uri);
        float scale = 1f;
        if (maxW > 0 && maxH > 0) scale = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
        opts = new BitmapFactory.Options();
        int sample = 1;
        while (sample * 2 * scale <= 1f) sample *= 2;
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream s = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(s, null, opts);
        }
        if (bitmap == null) throw new IOException("cannot decode " + uri);
        int outW = Math.max(1, Math.round(w * scale)), outH = Math.max(1, Math.round(h * scale));
        if (bitmap.getWidth() != outW || bitmap.getHeight() != outH) {
            bitmap = Bitmap.createScaledBitmap(bitmap, outW, outH, true);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (maxKb > 0 && out.size() > maxKb * 1024 && quality > 0);

        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream f = new FileOutputStream(file)) {
            out.writeTo(f);
        }
        return file;
    }
}
