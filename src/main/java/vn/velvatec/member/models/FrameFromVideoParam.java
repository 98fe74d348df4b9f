/*
 * Bundles a photo path string, a total video duration, and a width and height into one parameter
 * object. The four-argument constructor sets them all at once; after the empty constructor they
 * are set field by field through setters.
 */
package vn.velvatec.member.models;

public class FrameFromVideoParam {
    /**
     * Package-private, so other classes in this package can read and write these fields without
     * the accessors; the empty constructor leaves null and zeros.
     */
    String biometricPhotoPaths;
    int totalVideoDuration;
    int width;
    int height;

    public FrameFromVideoParam() {
    }

    public FrameFromVideoParam(String biometricPhotoPaths, int totalVideoDuration, int width, int height) {
        this.biometricPhotoPaths = biometricPhotoPaths;
        this.totalVideoDuration = totalVideoDuration;
        this.width = width;
        this.height = height;
    }

    public String getBiometricPhotoPaths() {
        return biometricPhotoPaths;
    }

    public void setBiometricPhotoPaths(String biometricPhotoPaths) {
        this.biometricPhotoPaths = biometricPhotoPaths;
    }

    public int getTotalVideoDuration() {
        return totalVideoDuration;
    }

    public void setTotalVideoDuration(int totalVideoDuration) {
        this.totalVideoDuration = totalVideoDuration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
