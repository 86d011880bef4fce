// Part of the camera stand-in: an ImageReader that receives the JPEGs the stand-in capture session
// aims at its surface, raises onImageAvailable for each, and hands them out from acquireNextImage.
package stubs.camera;

import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(ImageReader.class)
public class ShadowShotImageReader extends ShadowImageReader {
    private static final Map<Surface, ImageReader> READERS = Collections.synchronizedMap(new WeakHashMap<>());
    @RealObject private ImageReader reader;
    private final Queue<Image> images = new ConcurrentLinkedQueue<>();

    @Implementation
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        READERS.put(surface, reader);
        return surface;
    }

    @Implementation
    protected Image acquireNextImage() {
        return images.poll();
    }

    /** Puts a JPEG of the reader's size into the reader behind target, if target is one's. */
    static void deliverJpeg(Surface target) {
        ImageReader reader = READERS.get(target);
        if (reader == null) {
            return;
        }
        ShadowShotImageReader shadow = Shadow.extract(reader);
        shadow.images.add(new JpegImage(ShotPicture.jpeg(reader.getWidth(), reader.getHeight()),
                reader.getWidth(), reader.getHeight()));
        // Posting a frame to the reader's surface raises onImageAvailable on the reader's handler.
        Canvas canvas = target.lockCanvas(null);
        target.unlockCanvasAndPost(canvas);
    }

    /** A JPEG image: one plane holding the compressed bytes. */
    static class JpegImage extends Image {
        private final ByteBuffer data;
        private final int width, height;
        private final long timestamp = System.nanoTime();

        JpegImage(byte[] jpeg, int width, int height) {
            this.data = ByteBuffer.wrap(jpeg);
            this.width = width;
            this.height = height;
        }

        @Override public int getFormat() { return android.graphics.ImageFormat.JPEG; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return data; }
            }};
        }
    }
}
