// Stand-in for Google Play services Vision's Detector (play-services-vision, not served in a form
// that fits): takes frames from CameraSource, finds items in them and hands each frame's items to
// the processor set on it, on the thread that delivered the frame.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    /** Finds the items in one frame; the array is empty when there are none. */
    protected abstract SparseArray<T> detect(Bitmap frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        return true;
    }

    /** Releases the processor; frames that arrive after this are dropped. */
    public synchronized void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    synchronized void receiveFrame(Bitmap frame) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }
}
