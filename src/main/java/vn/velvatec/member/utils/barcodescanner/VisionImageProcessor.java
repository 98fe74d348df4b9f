// Stands in for the frame-processor interface of the ML Kit vision quickstart. The camera and
// ML Kit's scanner are not rebuilt here, so a "frame" is the text of a code already in front of
// the camera, handed over by CameraSource.
package vn.velvatec.member.utils.barcodescanner;

/**
 * Receives what the camera source sees, until stopped.
 */
public interface VisionImageProcessor {

    /**
     * Processes one frame: the raw value of the code in front of the camera.
     */
    void processFrame(String rawValue);

    /**
     * Stops processing; frames that arrive later are ignored.
     */
    void stop();
}
