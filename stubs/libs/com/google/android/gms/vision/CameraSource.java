// Stand-in for Google Play services Vision's CameraSource (play-services-vision, not served in a
// form that fits). The camera is a device: this one takes its frames from a picture file whose
// path is in the system property "vision.camera.picture" (the device runner sets it, and may
// change it while the camera runs). Between start and stop, a thread of its own reads the picture
// about four times a second, shows it on the preview surface and hands it to the detector.
// a() stops the camera (the stop of the library, under its shrunk name, as the callers use it).
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraSource {
    private static final String PICTURE_PROPERTY = "vision.camera.picture";
    private static final long FRAME_INTERVAL_MILLIS = 250;

    private final Detector<?> detector;
    private volatile Thread frameThread;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** The frames keep the picture's own size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }

    public synchronized CameraSource start(final SurfaceHolder holder) throws IOException {
        if (frameThread != null) {
            return this;
        }
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (frameThread == Thread.currentThread()) {
                    Bitmap frame = readPicture(System.getProperty(PICTURE_PROPERTY));
                    if (frame != null) {
                        showPreview(holder, frame);
                        detector.receiveFrame(frame);
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraSource");
        frameThread.setDaemon(true);
        frameThread.start();
        return this;
    }

    public synchronized void a() {
        Thread thread = frameThread;
        frameThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** The picture's bytes are read first, so no file descriptor reaches the decoder. */
    private static Bitmap readPicture(String path) {
        if (path == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
    }

    private static void showPreview(SurfaceHolder holder, Bitmap frame) {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
