/*
 * Parses a recognition reply into a success flag, a message and a nested result holding face and
 * ID image data.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.velvatec.core.models.magento.FaceImage;
import vn.velvatec.core.models.magento.IdImage;

public class RecognizeResponse {

    @Expose @SerializedName("success")
    private boolean success;

    @Expose @SerializedName("message")
    private String message;

    @Expose @SerializedName("result")
    private Result result;

    /**
     * Defaults to false when the reply has no "success" key.
     */
    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }



    public class Result {

        @Expose @SerializedName("faceImage")
        private FaceImage faceImage;

        @Expose @SerializedName("idImage")
        private IdImage idImage;

        /**
         * Unlike its sibling fields it has neither Expose nor SerializedName, and it is the only
         * mutable field, written through setRawData.
         */
        private String rawData;

        public IdImage getIdImage() {
            return idImage;
        }

        public FaceImage getFaceImage() {
            return faceImage;
        }

        public String getRawData() {
            return rawData;
        }

        public void setRawData(String rawData) {
            this.rawData = rawData;
        }
    }
}
