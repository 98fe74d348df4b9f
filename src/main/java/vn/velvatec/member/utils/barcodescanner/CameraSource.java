// Stands in for the CameraSource of the ML Kit vision quickstart, which opens the device camera and
// feeds its frames to an ML Kit frame processor. The camera is a device and is not rebuilt here: no
// camera is opened. A test or the start command hands over the text of the code held in front of
// the camera, with setNextScan(String) (each value is seen once) or the system property
// "barcodescanner.scan" (seen on every start); a started source passes it to its frame processor
// on the main thread.
package vn.velvatec.member.utils.barcodescanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

import vn.velvatec.member.views.GraphicOverlay;

/**
 * Camera source for the live scan screens. Started and stopped by CameraSourcePreview; facing 0 is
 * the back camera, 1 the front one.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";
    /**
     * Text of a code that every started source sees once the queue is empty, for the start command.
     */
    public static final String SCAN_PROPERTY = "barcodescanner.scan";

    private static final Deque<String> nextScans = new ArrayDeque<>();
    /**
     * The started source, if any. Like the camera itself, one source is open at a time.
     */
    private static CameraSource openSource;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int facing = 0;
    private VisionImageProcessor frameProcessor;
    private boolean started;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        Log.d(TAG, "CameraSource for " + activity.getClass().getSimpleName());
    }

    /**
     * Puts the text of a code in front of the camera. A started source sees it at once; otherwise
     * the next source that starts does.
     */
    public static void setNextScan(String rawValue) {
        CameraSource source;
        synchronized (CameraSource.class) {
            if (rawValue == null) {
                return;
            }
            nextScans.addLast(rawValue);
            source = openSource;
        }
        if (source != null) {
            source.postNextFrame();
        }
    }

    /**
     * Drops the codes not seen yet.
     */
    public static synchronized void clearScans() {
        nextScans.clear();
    }

    private static synchronized String takeNextScan() {
        String rawValue = nextScans.pollFirst();
        return rawValue != null ? rawValue : System.getProperty(SCAN_PROPERTY);
    }

    public synchronized void setFacing(int facing) {
        if (facing != 0 && facing != 1) {
            throw new IllegalArgumentException("Invalid camera: " + facing);
        }
        this.facing = facing;
    }

    /**
     * Replaces the frame processor; the previous one is stopped.
     */
    public void setMachineLearningFrameProcessor(VisionImageProcessor processor) {
        synchronized (this) {
            if (frameProcessor != null) {
                frameProcessor.stop();
            }
            frameProcessor = processor;
        }
        postNextFrame();
    }

    /**
     * Opens the camera and starts handing frames to the processor. A source that was stopped or
     * released can be started again.
     */
    CameraSource start() {
        synchronized (this) {
            if (started) {
                return this;
            }
            started = true;
        }
        synchronized (CameraSource.class) {
            if (openSource != null && openSource != this) {
                openSource.stop();
            }
            openSource = this;
        }
        Log.d(TAG, "start: " + (facing == 1 ? "front" : "back") + " camera");
        postNextFrame();
        return this;
    }

    /**
     * Closes the camera; frames not yet processed are dropped.
     */
    void stop() {
        synchronized (this) {
            started = false;
            mainHandler.removeCallbacksAndMessages(null);
        }
        synchronized (CameraSource.class) {
            if (openSource == this) {
                openSource = null;
            }
        }
    }

    /**
     * Stops the camera and the frame processor.
     */
    public void release() {
        stop();
        synchronized (this) {
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
        }
    }

    /**
     * Hands the next code in front of the camera, if any, to the processor on the main thread.
     */
    private void postNextFrame() {
        final VisionImageProcessor processor;
        synchronized (this) {
            if (!started || frameProcessor == null) {
                return;
            }
            processor = frameProcessor;
        }
        final String rawValue = takeNextScan();
        if (rawValue == null) {
            return;
        }
        mainHandler.post(() -> {
            synchronized (this) {
                if (!started || frameProcessor != processor) {
                    return;
                }
            }
            processor.processFrame(rawValue);
        });
    }
}
