// Stand-in for the FilePicker library's Configurations (com.jaiselrahman.filepicker.config): picker options.
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurations implements Parcelable {
    private final boolean showImages;
    private final boolean showVideos;
    private final int maxSelection;
    private final boolean skipZeroSizeFiles;

    private Configurations(boolean showImages, boolean showVideos, int maxSelection, boolean skipZeroSizeFiles) {
        this.showImages = showImages;
        this.showVideos = showVideos;
        this.maxSelection = maxSelection;
        this.skipZeroSizeFiles = skipZeroSizeFiles;
    }

    public boolean isShowImages() { return showImages; }

    public boolean isShowVideos() { return showVideos; }

    /** 0 or less: no limit. */
    public int getMaxSelection() { return maxSelection; }

    public boolean isSkipZeroSizeFiles() { return skipZeroSizeFiles; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showImages ? 1 : 0);
        dest.writeInt(showVideos ? 1 : 0);
        dest.writeInt(maxSelection);
        dest.writeInt(skipZeroSizeFiles ? 1 : 0);
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            return new Configurations(in.readInt() == 1, in.readInt() == 1, in.readInt(), in.readInt() == 1);
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };

    public static class Builder {
        private boolean showImages = true;
        private boolean showVideos;
        private int maxSelection;
        private boolean skipZeroSizeFiles;

        /** The system picker needs no storage permission, so there is nothing to check. */
        public Builder setCheckPermission(boolean checkPermission) { return this; }

        public Builder setShowImages(boolean showImages) { this.showImages = showImages; return this; }

        public Builder setShowVideos(boolean showVideos) { this.showVideos = showVideos; return this; }

        /** The system picker offers no camera here. */
        public Builder enableImageCapture(boolean enable) { return this; }

        public Builder setMaxSelection(int maxSelection) { this.maxSelection = maxSelection; return this; }

        public Builder setSkipZeroSizeFiles(boolean skip) { this.skipZeroSizeFiles = skip; return this; }

        public Configurations build() {
            return new Configurations(showImages, showVideos, maxSelection, skipZeroSizeFiles);
        }
    }
}
