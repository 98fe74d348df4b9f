/*
 * Captures one or two identity-card photos with a CameraKit view and returns where they were
 * saved. Any click routed to onClick starts a capture. The capture callback decodes the JPEG
 * bytes, trims and centre-crops them, and swaps the camera layout for a preview. The confirm
 * button re-encodes the crop and writes it to a target created for that capture: a content Uri
 * from Android Q on, a File on older versions. It then appends the location to currentPhotoPath
 * and, depending on okCapture and captureSize, either finishes with RESULT_OK or returns to the
 * camera for the other side.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.camerakit.CameraKitView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import vn.velvatec.core.CoreActivity;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class SocialIdCameraKitActivity extends CoreActivity {

    private ImageView photoBtn;
    private CameraKitView cameraKitView;

    private FrameLayout cameraLayout;
    private FrameLayout previewLayout;
    private ImageView previewImg;
    private ImageView okPicture;
    private ImageView delPicture;

    private TextView title;

    /**
     * Counts confirmed photos in this session. It goes up on each confirm and is rolled back when
     * the first of two saves fails, so a retry still counts as the first photo.
     */
    private int okCapture = 0;
    /**
     * Number of photos to collect, read from the "captureSize" extra with a default of 2. Values
     * below 2 finish after the first confirmed photo; any other value finishes after the second.
     */
    private int captureSize;

    /**
     * Saved photo locations in confirm order, returned to the caller under "photoPaths". On
     * Android Q and later these are content Uri strings; below Q they are "file:"-prefixed
     * absolute paths.
     */
    private ArrayList<String> currentPhotoPath = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_id_camera_kit);

        captureSize = getIntent().getIntExtra("captureSize", 2);
        cameraKitView = findViewById(R.id.camera);

        photoBtn = findViewById(R.id.photo_btn);
        photoBtn.setOnClickListener(this);

        cameraLayout = findViewById(R.id.camera_layout);
        previewLayout = findViewById(R.id.preview_layout);
        previewImg = findViewById(R.id.preview_image);
        okPicture = findViewById(R.id.ok_picture);
        delPicture = findViewById(R.id.delete_picture);

        title = findViewById(R.id.title);

        okPicture.setOnClickListener(this);
        delPicture.setOnClickListener(this);

        // A single-capture session asks for the back side straight away. A two-capture session
        // starts with the front side and switches the prompt to the back after the first confirm.
        if (captureSize == 1) {
            title.setText(getResources().getString(R.string.please_position_back));
        } else {
            title.setText(getResources().getString(R.string.please_position_front));
        }

        cameraKitView.setFacing(0);
    }

    /**
     * Each lifecycle callback is forwarded to the camera view after super, so the view starts and
     * stops its camera in step with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraKitView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraKitView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraKitView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cameraKitView.onStop();
    }

    /**
     * Permission results are passed on to the camera view so it sees the outcome of permission
     * requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraKitView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * There is no check on which view was clicked. photo_btn, and the ok and delete buttons until
     * a capture replaces their listeners, all start a new capture here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The callback receives the captured JPEG bytes. A new output target is created for every
        // capture, and the confirm lambda installed below writes to the target of the photo it
        // previews.
        cameraKitView.captureImage((cameraKitView, capturedImage) -> {
            // From Android Q on, the photo is written through the ContentResolver to a Uri from
            // AppUtils. Older versions write to a File directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Uri imageUri = AppUtils.createImageUri(getBaseContext(), false);
                    if (imageUri != null) {
                        // trim 12.5% from each edge
                        Bitmap srcBmp = BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.length);

                        // Trimming happens only when the decoded width fits within the screen
                        // width. For example, 1000x800 on a 1080-wide screen gives offsets 125 and
                        // 100 and a 750x600 bitmap, while a 3000x4000 frame is left as is.
                        if (srcBmp.getWidth() <= MOVIMemberApp.getInstance().getScreenWidth()) {
                            int horizontalOffset = (int) (srcBmp.getWidth() * 0.125);
                            int verticalOffset = (int) (srcBmp.getHeight() * 0.125);
                            srcBmp = Bitmap.createBitmap(srcBmp, horizontalOffset, verticalOffset, srcBmp.getWidth() - (2 * horizontalOffset), srcBmp.getHeight() - (2 * verticalOffset), null, true);
                        }

                        //crop bitmap
                        int srcW = srcBmp.getWidth();
                        int srcH = srcBmp.getHeight();
                        // Both crop limits come from the screen width, and maxH is then capped at
                        // maxW. The crop is therefore at most screen-width square and never taller
                        // than it is wide.
                        int dwsMaxW = MOVIMemberApp.getInstance().getScreenWidth();
                        int dwsMaxH = MOVIMemberApp.getInstance().getScreenWidth();

                        int maxW = Math.min(dwsMaxW, srcW);
                        int maxH = Math.min(dwsMaxH, srcH);

                        if (maxH > maxW)
                            maxH = maxW;

                        // Centred crop. A 3000x4000 frame with screen width 1080 gives maxW 1080,
                        // maxH 1080 and origin (960, 1460). The trimmed 750x600 case gives origin
                        // (0, 0) and keeps the whole bitmap.
                        Bitmap croppedBitmap = Bitmap.createBitmap(srcBmp, srcW / 2 - maxW / 2, srcH / 2 - maxH / 2, maxW, maxH);

                        if (croppedBitmap != null) {
                            //region preview
                            cameraLayout.setVisibility(View.GONE);
                            previewLayout.setVisibility(View.VISIBLE);
                            previewImg.setImageBitmap(croppedBitmap);

                            // The confirm listener is replaced on every capture, so only the
                            // latest crop and its target are saved. The crop is re-encoded as JPEG
                            // at quality 100 before writing.
                            okPicture.setOnClickListener(v -> {
                                okCapture++;

                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                byte[] byteArray = out.toByteArray();

                                // With captureSize below 2, the first confirm saves the photo and
                                // returns its single path.
                                if (captureSize < 2) {
                                    try {
                                        // If openOutputStream returns null, the write is skipped
                                        // but the Uri is still recorded and returned.
                                        try (OutputStream output = getBaseContext().getContentResolver().openOutputStream(imageUri)) {
                                            if (output != null) {
                                                output.write(byteArray);
                                            }
                                        }
                                        currentPhotoPath.add(imageUri.toString());

                                        Intent res = new Intent();
                                        res.putStringArrayListExtra("photoPaths", currentPhotoPath);
                                        setResult(RESULT_OK, res);
                                        finish();
                                    } catch (Exception ex) {
                                        MOVIMemberApp.getInstance().showMessageDialog(ex.getMessage());
                                    }
                                } else if (okCapture < 2) {
                                    //region save image
                                    try {
                                        // This is the first of two photos (okCapture is now 1).
                                        // The photo is saved, the camera is shown again and the
                                        // prompt switches to the back side; the activity stays
                                        // open.
                                        try (OutputStream output = getBaseContext().getContentResolver().openOutputStream(imageUri)) {
                                            if (output != null) {
                                                output.write(byteArray);
                                            }
                                        }
                                        currentPhotoPath.add(imageUri.toString());

                                        cameraLayout.setVisibility(View.VISIBLE);
                                        previewLayout.setVisibility(View.GONE);

                                        title.setText(getResources().getString(R.string.please_position_back));
                                    } catch (Exception ex) {
                                        // Undoing the increment keeps the next confirm in this
                                        // branch, so a failed first save can be retried.
                                        okCapture--;
                                        MOVIMemberApp.getInstance().showMessageDialog(ex.getMessage());
                                    }
                                    //endregion
                                } else {
                                    //region save image
                                    try {
                                        // Reached once okCapture is 2 or more in a two-photo
                                        // session. It saves the second photo and returns both
                                        // paths together.
                                        try (OutputStream output = getBaseContext().getContentResolver().openOutputStream(imageUri)) {
                                            if (output != null) {
                                                output.write(byteArray);
                                            }
                                        }
                                        currentPhotoPath.add(imageUri.toString());

                                        Intent res = new Intent();
                                        res.putStringArrayListExtra("photoPaths", currentPhotoPath);
                                        setResult(RESULT_OK, res);
                                        finish();
                                    } catch (Exception ex) {
                                        MOVIMemberApp.getInstance().showMessageDialog(ex.getMessage());
                                    }
                                    //endregion
                                }
                            });

                            // Discards the preview and returns to the camera without saving or
                            // changing okCapture. The next capture installs both listeners again.
                            delPicture.setOnClickListener(v -> {
                                cameraLayout.setVisibility(View.VISIBLE);
                                previewLayout.setVisibility(View.GONE);
                            });
                            //endregion
                        } else {
                            MOVIMemberApp.getInstance().showMessageDialog(getResources().getString(R.string.can_not_create_image));
                        }
                    } else {
                        MOVIMemberApp.getInstance().showMessageDialog(getResources().getString(R.string.can_not_create_photo_file));
                    }
                } catch (Exception ex) {
                    // Any failure while decoding, cropping or creating the Uri ends up here and is
                    // shown in a dialog. This includes a null bitmap from decodeByteArray, which
                    // fails at getWidth.
                    ex.printStackTrace();
                    MOVIMemberApp.getInstance().showMessageDialog(ex.getMessage());
                }
            } else {
                // Uses the same trimming, cropping and confirm logic as the Q branch. The only
                // differences are that it writes through a FileOutputStream to the File from
                // AppUtils.createImageFile and records paths with a "file:" prefix.
                try {
                    // Create an image file
                    File imageFile = AppUtils.createImageFile(false);

                    // trim 12.5% from each edge
                    Bitmap srcBmp = BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.length);

                    if (srcBmp.getWidth() <= MOVIMemberApp.getInstance().getScreenWidth()) {
                        int horizontalOffset = (int) (srcBmp.getWidth() * 0.125);
                        int verticalOffset = (int) (srcBmp.getHeight() * 0.125);
                        srcBmp = Bitmap.createBitmap(srcBmp, horizontalOffset, verticalOffset, srcBmp.getWidth() - (2 * horizontalOffset), srcBmp.getHeight() - (2 * verticalOffset), null, true);
                    }

                    //crop bitmap
                    int srcW = srcBmp.getWidth();
                    int srcH = srcBmp.getHeight();
                    int dwsMaxW = MOVIMemberApp.getInstance().getScreenWidth();
                    int dwsMaxH = MOVIMemberApp.getInstance().getScreenWidth();

                    int maxW = Math.min(dwsMaxW, srcW);
                    int maxH = Math.min(dwsMaxH, srcH);

                    if (maxH > maxW)
                        maxH = maxW;

                    Bitmap croppedBitmap = Bitmap.createBitmap(srcBmp, srcW / 2 - maxW / 2, srcH / 2 - maxH / 2, maxW, maxH);

                    if (croppedBitmap != null) {
                        cameraLayout.setVisibility(View.GONE);
                        previewLayout.setVisibility(View.VISIBLE);
                        previewImg.setImageBitmap(croppedBitmap);

                        okPicture.setOnClickListener(v -> {
                            okCapture++;

                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            byte[] byteArray = out.toByteArray();

                            if (captureSize < 2) {
                                try {
                                    try (FileOutputStream output = new FileOutputStream(imageFile.getPath())) {
                                        output.write(byteArray);
                                    }
                                    // The "file:" prefix makes every entry a Uri string, matching
                                    // the content Uri strings stored on Android Q and later.
                                    currentPhotoPath.add("file:" + imageFile.getAbsolutePath());

                                    Intent res = new Intent();
                                    res.putStringArrayListExtra("photoPaths", currentPhotoPath);
                                    setResult(RESULT_OK, res);
                                    finish();
                                } catch (Exception ex) {
                                    MOVIMemberApp.getInstance().showMessageDialog(ex.getMessage());
                                }
                            } else if (okCapture < 2) {
                                //region save image
                                try {
                                    try (FileOutputStream output = new FileOutputStream(imageFile.getPath())) {
                                        output.write(byteArray);
                                    }
                                    currentPhotoPath.add("file:" + imageFile.getAbsolutePath());

                                    cameraLayout.setVisibility(View.VISIBLE);
                                    previewLayout.setVisibility(View.GONE);

                                    title.setText(getResources().getString(R.string.please_position_back));
                                } catch (Exception ex) {
                                    // As in the Q branch, rolling back the count lets a failed
                                    // first save be confirmed again.
                                    okCapture--;
                                    MOVIMemberApp.getInstance().showMessageDialog(ex.getMessage());
                                }
                                //endregion
                            } else {
                                //region save image
                                try {
                                    try (FileOutputStream output = new FileOutputStream(imageFile.getPath())) {
                                        output.write(byteArray);
                                    }
                                    currentPhotoPath.add("file:" + imageFile.getAbsolutePath());

                                    Intent res = new Intent();
                                    res.putStringArrayListExtra("photoPaths", currentPhotoPath);
                                    setResult(RESULT_OK, res);
                                    finish();
                                } catch (Exception ex) {
                                    MOVIMemberApp.getInstance().showMessageDialog(ex.getMessage());
                                }
                                //endregion
                            }
                        });

                        delPicture.setOnClickListener(v -> {
                            cameraLayout.setVisibility(View.VISIBLE);
                            previewLayout.setVisibility(View.GONE);
                        });
                    } else {
                        MOVIMemberApp.getInstance().showMessageDialog(getResources().getString(R.string.can_not_create_image));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MOVIMemberApp.getInstance().showMessageDialog(ex.getMessage());
                }
            }
        });
    }

    /**
     * Names a .jpg temp file after the current timestamp inside the public DCIM/Camera directory.
     * createTempFile inserts generated characters between prefix and suffix, so two files made in
     * the same second get different names. It throws IOException if the file cannot be created
     * there.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        return File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
    }
}
