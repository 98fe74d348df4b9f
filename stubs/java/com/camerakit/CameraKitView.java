// Stands in for com.camerakit:camerakit (CameraKitView): a local stand-in, because the library is
// not served. The camera is a device and is not rebuilt: a capture hands over the bytes of a photo
// that a test or the start command supplies, or else a JPEG rendered from this view.
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The photo source, in order: the images queued with {@link #setNextImage(byte[])} (each used
 * once), then the file given with {@link #setImageFile(File)} or the system property
 * {@code camerakit.image} (used for every capture), then a JPEG of what this view draws.
 */
public class CameraKitView extends FrameLayout {

    private static final String TAG = "CameraKitView";
    /** Path of a photo file that every capture hands over, for the start command. */
    public static final String IMAGE_PROPERTY = "camerakit.image";

    private static final Deque<byte[]> nextImages = new ArrayDeque<>();
    private static File imageFile;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 0 is the back camera, 1 the front one. */
    private int facing;
    private boolean opened;

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    public CameraKitView(Context context) {
        super(context);
        init();
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.DKGRAY);
        setWillNotDraw(false);
    }

    /** Queues a photo for the next capture (of any view). */
    public static synchronized void setNextImage(byte[] jpeg) {
        if (jpeg != null) {
            nextImages.addLast(jpeg);
        }
    }

    /** A photo file handed over by every capture once the queue is empty; null clears it. */
    public static synchronized void setImageFile(File file) {
        imageFile = file;
    }

    /** Drops the queued photos and the photo file. */
    public static synchronized void clearImages() {
        nextImages.clear();
        imageFile = null;
    }

    public void onStart() {
        opened = true;
    }

    public void onResume() {
        opened = true;
    }

    public void onPause() {
        opened = false;
    }

    public void onStop() {
        opened = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "permission result " + requestCode);
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    /**
     * Hands the photo over on the main thread, as a capture finishes after the call.
     */
    public void captureImage(final ImageCallback callback) {
        if (callback == null) {
            return;
        }
        final byte[] jpeg = takePhoto();
        Log.d(TAG, "capture (facing " + facing + ", opened " + opened + "): " + jpeg.length + " bytes");
        mainHandler.post(() -> callback.onImage(CameraKitView.this, jpeg));
    }

    private byte[] takePhoto() {
        File file;
        synchronized (CameraKitView.class) {
            byte[] next = nextImages.pollFirst();
            if (next != null) {
                return next;
            }
            file = imageFile;
        }
        if (file == null && System.getProperty(IMAGE_PROPERTY) != null) {
            file = new File(System.getProperty(IMAGE_PROPERTY));
        }
        if (file != null) {
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                Log.d(TAG, "cannot read " + file + ": " + e.getMessage());
            }
        }
        return renderView();
    }

    private byte[] renderView() {
        int width = getWidth() > 0 ? getWidth() : 640;
        int height = getHeight() > 0 ? getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
