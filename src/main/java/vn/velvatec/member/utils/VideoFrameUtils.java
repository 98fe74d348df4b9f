/*
 * Runs Utils.getFrameFromVideo off the main thread and hands the resulting list of frame paths to
 * a listener once it finishes.
 */
package vn.velvatec.member.utils;

import android.os.AsyncTask;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.models.FrameFromVideoParam;

public class VideoFrameUtils extends AsyncTask<FrameFromVideoParam, Void, List<String>> {

    public VideoFrameUtilsListener listener;

    public interface VideoFrameUtilsListener {
        void onCompleted(List<String> frameList);
    }

    public VideoFrameUtils(VideoFrameUtilsListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(FrameFromVideoParam... frameFromVideoParams) {
        return Utils.getFrameFromVideo(frameFromVideoParams[0].getBiometricPhotoPaths(),
                frameFromVideoParams[0].getTotalVideoDuration(),
                frameFromVideoParams[0].getWidth(),
                frameFromVideoParams[0].getHeight());
    }

    @Override
    protected void onPostExecute(List<String> framePhotoPaths) {
        // Runs on the main thread after the background work; listener must be non-null.
        listener.onCompleted(framePhotoPaths);
    }
}
