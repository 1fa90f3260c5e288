/*
 * Shadows ImageDecoder so that a decode from a file descriptor, on SDK 34 and later, is turned
 * into the parent shadow's stream decode of the same descriptor.
 */
package com.syveto.Merchant;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/** Robolectric's legacy ImageDecoder lacks API 35's file decoder (ImageView.setImageURI on a file): it reads the file as a stream. */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
        // The length argument is not used; the stream reads the descriptor to its end through an
        // 8192-byte buffer.
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }
}
