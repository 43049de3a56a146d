/*
 * Robolectric shadow for ImageReader's surface images that gives each image one plane, so that
 * code reading plane 0 gets a writable pixel buffer. The requested plane count, format and usage
 * are ignored.
 */
package com.almevik.videorecorderforwhatscall;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/** The display's part: Robolectric's reader images have no planes, so each gets one RGBA plane. */
@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowPlanesImage extends ShadowImageReader.ShadowSurfaceImage {
    @RealObject
    Object image;

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
        // SurfacePlane is a private inner class, so reflection with setAccessible is needed, and
        // its constructor takes the enclosing image first.
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> plane = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
        plane.setAccessible(true);
        Object planes = Array.newInstance(planeClass, 1);
        // The row stride is width × 4 and the pixel stride is 4, an RGBA layout. The direct buffer
        // is width × height × 4 bytes, so a 1080 × 1920 image gets 8,294,400 bytes.
        Array.set(planes, 0, plane.newInstance(image, getWidth() * 4, 4, ByteBuffer.allocateDirect(getWidth() * getHeight() * 4)));
        return planes;
    }
}
