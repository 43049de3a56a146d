/*
 * Robolectric shadow for ImageDecoder that adds the file-descriptor form of nCreate, which the
 * image viewer's file decode reaches on SDK 35. It wraps the descriptor in a FileInputStream and
 * hands it to the stream form with a 16 KiB buffer. The length argument is not used.
 */
package com.almevik.videorecorderforwhatscall;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/** Host's part: SDK 35 decodes a file through nCreate(fd, length, ...), which Robolectric lacks. */
@Implements(ImageDecoder.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
