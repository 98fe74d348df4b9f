// Stands in for the BarcodeScannerProcessor of the ML Kit vision quickstart, which runs ML Kit's
// barcode scanner (com.google.mlkit:barcode-scanning, not served) over camera frames. The frames of
// the stand-in CameraSource are the text of the code in front of the camera: each becomes one
// Barcode of barcode-scanning-common (built over a BarcodeSource, as the scanner builds it), kept
// when its format is one of the requested formats, and goes to the listener.
package vn.velvatec.member.views.barcodescanner;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.utils.barcodescanner.VisionImageProcessor;

/**
 * Scans frames for barcodes of the given formats (all formats by default) and reports every
 * processed frame to the listener, with an empty list when nothing was found.
 */
public class BarcodeScannerProcessor implements VisionImageProcessor {
    private static final String TAG = "BarcodeProcessor";

    private final BarcodeScannerProcessorListener listener;
    private final int barcodeFormat;
    private boolean isShutdown;

    public BarcodeScannerProcessor(Context context, BarcodeScannerProcessorListener listener) {
        this(context, listener, Barcode.FORMAT_ALL_FORMATS);
    }

    public BarcodeScannerProcessor(Context context, BarcodeScannerProcessorListener listener, int barcodeFormat) {
        this.listener = listener;
        this.barcodeFormat = barcodeFormat;
    }

    @Override
    public void processFrame(String rawValue) {
        if (isShutdown) {
            return;
        }
        List<Barcode> barcodes = new ArrayList<>();
        try {
            Barcode barcode = new Barcode(new ScannedBarcodeSource(rawValue));
            if (barcodeFormat == Barcode.FORMAT_ALL_FORMATS || (barcode.getFormat() & barcodeFormat) != 0) {
                barcodes.add(barcode);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Barcode detection failed " + e);
            if (listener != null) {
                listener.onFailure(e);
            }
            return;
        }

        if (barcodes.isEmpty()) {
            Log.d(TAG, "No barcode has been detected");
        }
        if (listener != null) {
            listener.onSuccess(barcodes);
        }
    }

    @Override
    public void stop() {
        isShutdown = true;
    }

    public interface BarcodeScannerProcessorListener {
        void onSuccess(List<Barcode> barcodes);

        void onFailure(Exception e);
    }

    /**
     * A QR code read from the camera: its raw and display value are the text, its value type is
     * plain text (structured contents such as contacts or Wi-Fi are not parsed), and no position
     * is known.
     */
    private static class ScannedBarcodeSource implements BarcodeSource {
        private final String rawValue;

        ScannedBarcodeSource(String rawValue) {
            this.rawValue = rawValue;
        }

        @Override
        public int getFormat() {
            return Barcode.FORMAT_QR_CODE;
        }

        @Override
        public int getValueType() {
            return Barcode.TYPE_TEXT;
        }

        @Override
        public Rect getBoundingBox() {
            return null;
        }

        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return null;
        }

        @Override
        public Barcode.Sms getSms() {
            return null;
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return null;
        }

        @Override
        public String getDisplayValue() {
            return rawValue;
        }

        @Override
        public String getRawValue() {
            return rawValue;
        }

        @Override
        public byte[] getRawBytes() {
            return rawValue != null ? rawValue.getBytes(StandardCharsets.UTF_8) : null;
        }

        @Override
        public Point[] getCornerPoints() {
            return null;
        }
    }
}
