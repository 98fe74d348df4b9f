package vn.velvatec.member.utils;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.camera.view.PreviewView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import vn.velvatec.member.MOVIMemberApp;

/**
 * Focus helpers for the CameraX screens, and the front camera, video size and output file for the
 * MediaRecorder screen.
 */
public class CameraHelper {
    private static final String TAG = CameraHelper.class.getSimpleName();
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * After this many seconds a centre focus is cancelled and the camera goes back to its
     * continuous autofocus.
     */
    private static final long AUTO_FOCUS_CANCEL_SECONDS = 2;
    /**
     * How far a size's aspect ratio may be from the preview's and still count as matching.
     */
    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * Focuses on the centre of the preview without any touch. A tap-to-focus listener set earlier
     * on the same view is removed, since it belongs to a camera that has been unbound.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void autoFocusCameraX(PreviewView previewView, androidx.camera.core.Camera camera) {
        if (previewView == null || camera == null) {
            return;
        }
        previewView.setOnTouchListener(null);
        // Posted so the view has its size when the centre point is computed.
        previewView.post(() -> {
            MeteringPoint point = previewView.getMeteringPointFactory()
                    .createPoint(previewView.getWidth() / 2f, previewView.getHeight() / 2f);
            FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                    .setAutoCancelDuration(AUTO_FOCUS_CANCEL_SECONDS, TimeUnit.SECONDS)
                    .build();
            Log.d(TAG, "autoFocusCameraX: focus on the centre of the preview");
            camera.getCameraControl().startFocusAndMetering(action);
        });
    }

    /**
     * Focuses where the user lifts the finger on the preview.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void tapToFocusCameraX(PreviewView previewView, androidx.camera.core.Camera camera) {
        if (previewView == null || camera == null) {
            return;
        }
        previewView.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    MeteringPoint point = previewView.getMeteringPointFactory().createPoint(event.getX(), event.getY());
                    FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).build();
                    Log.d(TAG, "tapToFocusCameraX: focus on " + event.getX() + ", " + event.getY());
                    camera.getCameraControl().startFocusAndMetering(action);
                    view.performClick();
                    return true;
                default:
                    return false;
            }
        });
    }

    /**
     * Opens the first front-facing camera. Throws a RuntimeException when the device has none or
     * the camera cannot be opened.
     */
    public static Camera getDefaultFrontFacingCameraInstance() {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        throw new RuntimeException("No front-facing camera");
    }

    /**
     * Picks the video size, among those the preview also supports, whose aspect ratio matches a
     * w x h view (in either orientation) and whose short side is closest to the view's. Without a
     * matching ratio the closest short side wins. The preview sizes are used when the camera
     * reports no separate video sizes. With no view size yet (0), the largest size is taken.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes,
                                                  List<Camera.Size> previewSizes, int w, int h) {
        List<Camera.Size> videoSizes = supportedVideoSizes != null ? supportedVideoSizes : previewSizes;
        if (videoSizes == null || videoSizes.isEmpty()) {
            return null;
        }

        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        if (shortSide <= 0) {
            Camera.Size largest = null;
            for (Camera.Size size : videoSizes) {
                if (isPreviewSize(size, previewSizes)
                        && (largest == null || size.width * size.height > largest.width * largest.height)) {
                    largest = size;
                }
            }
            return largest != null ? largest : videoSizes.get(0);
        }
        double targetRatio = (double) longSide / shortSide;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : videoSizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            int diff = Math.abs(Math.min(size.width, size.height) - shortSide);
            if (diff < minDiff && isPreviewSize(size, previewSizes)) {
                optimalSize = size;
                minDiff = diff;
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : videoSizes) {
                int diff = Math.abs(Math.min(size.width, size.height) - shortSide);
                if (diff < minDiff && isPreviewSize(size, previewSizes)) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }

        // No video size is also a preview size: the closest video size is used anyway.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : videoSizes) {
                int diff = Math.abs(Math.min(size.width, size.height) - shortSide);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }
        return optimalSize;
    }

    private static boolean isPreviewSize(Camera.Size size, List<Camera.Size> previewSizes) {
        return previewSizes == null || previewSizes.contains(size);
    }

    /**
     * A new file in the app's external pictures (type 1, "IMG_....jpg") or movies (type 2,
     * "VID_....mp4") folder. Returns null when external storage is not mounted, the folder
     * cannot be created, or the type is unknown. Names use a one-second timestamp.
     */
    public static File getOutputMediaFile(int type) {
        if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            return null;
        }
        String directory;
        String prefix;
        String suffix;
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                directory = Environment.DIRECTORY_PICTURES;
                prefix = "IMG_";
                suffix = ".jpg";
                break;
            case MEDIA_TYPE_VIDEO:
                directory = Environment.DIRECTORY_MOVIES;
                prefix = "VID_";
                suffix = ".mp4";
                break;
            default:
                return null;
        }

        File mediaStorageDir = MOVIMemberApp.getInstance().getExternalFilesDir(directory);
        if (mediaStorageDir == null) {
            return null;
        }
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(TAG, "Failed to create directory " + mediaStorageDir);
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir, prefix + timeStamp + suffix);
    }
}
