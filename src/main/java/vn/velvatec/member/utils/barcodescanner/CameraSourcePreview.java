// Stands in for the CameraSourcePreview of the ML Kit vision quickstart, the ViewGroup holding the
// surface that the camera draws into. The camera is not rebuilt here (see CameraSource): nothing is
// drawn, the view starts and stops its CameraSource.
package vn.velvatec.member.utils.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;

import vn.velvatec.member.views.GraphicOverlay;

/**
 * Preview of a CameraSource.
 */
public class CameraSourcePreview extends FrameLayout {
    private static final String TAG = "CameraSourcePreview";

    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts showing the camera source; a null source stops the one shown.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay, boolean isZoomed) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            Log.d(TAG, "start: zoomed " + isZoomed);
            cameraSource.start();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }
}
