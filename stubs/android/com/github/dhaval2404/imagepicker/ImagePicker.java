// Stand-in for the ImagePicker library (com.github.dhaval2404.imagepicker): the builder the app calls.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    static final int REQUEST_CODE = 2404;
    static final String EXTRA_MAX_KB = "imagepicker.maxKb";
    static final String EXTRA_MAX_WIDTH = "imagepicker.maxWidth";
    static final String EXTRA_MAX_HEIGHT = "imagepicker.maxHeight";

    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    /** No crop screen here: the whole picture is kept. */
    public ImagePicker crop() {
        return this;
    }

    public ImagePicker compress(int maxSizeKb) {
        intent.putExtra(EXTRA_MAX_KB, maxSizeKb);
        return this;
    }

    public ImagePicker maxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public void start() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
