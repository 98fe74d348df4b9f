/*
 * Logs each EGL error code for the current thread in hex, then throws once if any code was found.
 */
package vn.velvatec.core.utils;

import android.opengl.EGL14;
import android.util.Log;

public class AV_GLUtil {
    /**
     * Checks for EGL errors.
     */
    public static void checkEglError(String msg) {
        boolean failed = false;
        int error;
        // Each eglGetError call returns the current code and clears it, so the loop ends at
        // EGL_SUCCESS.
        while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            Log.e("TAG", msg + ": EGL error: 0x" + Integer.toHexString(error));
            failed = true;
        }
        if (failed) {
            throw new RuntimeException("EGL error encountered (see log)");
        }
    }
}
