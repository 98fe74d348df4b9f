// The overlay of the ML Kit vision quickstart, on which detections are drawn over the camera
// preview. The stand-in camera (utils.barcodescanner.CameraSource) produces no frames to draw on, so
// here it is a plain, empty View.
package vn.velvatec.member.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay placed over a CameraSourcePreview.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
