/*
 * Takes a selfie with a CameraKit view, crops it to a square, mirrors it left to right, shows it
 * for approval and saves it as a JPEG image. The camera view is driven by this activity's
 * lifecycle callbacks, and permission results are forwarded to it. A shutter click reaches
 * onClick, which captures a frame. The capture callback builds the preview and rebinds the approve
 * and discard buttons: approve writes the mirrored image and finishes with RESULT_OK, and discard
 * goes back to the live camera.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camerakit.CameraKitView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import vn.velvatec.core.CoreActivity;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class SelfieCameraKitActivity extends CoreActivity{

    private CameraKitView cameraKitView;
    private ImageView photoBtn;
    private FrameLayout cameraLayout;
    private FrameLayout previewLayout;
    private ImageView previewImg;
    private ImageView okPicture;
    private ImageView delPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_kit);

        cameraKitView = findViewById(R.id.camera);
        photoBtn = findViewById(R.id.photo_btn);
        photoBtn.setOnClickListener(this);
        cameraLayout = findViewById(R.id.camera_layout);
        previewLayout = findViewById(R.id.preview_layout);
        previewImg = findViewById(R.id.preview_image);
        okPicture = findViewById(R.id.ok_picture);
        delPicture = findViewById(R.id.delete_picture);

        // Until the first capture these buttons also route to onClick; each capture gives them new
        // listeners bound to that photo.
        okPicture.setOnClickListener(this);
        delPicture.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        cameraKitView.onResume();
    }

    @Override
    protected void onPause() {
        // The camera is paused before the activity's own pause and stopped before its own stop,
        // the reverse of the order used when resuming and starting.
        cameraKitView.onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraKitView.onStart();
    }

    @Override
    protected void onStop() {
        cameraKitView.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the camera view gets the outcome of the permission requests it makes.
        cameraKitView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The image arrives later, in onImage, on the callback's thread.
        cameraKitView.captureImage(new CameraKitView.ImageCallback() {
            @Override
            public void onImage(CameraKitView cameraKitView, final byte[] photoByte) {
                try{

                    // The crop target is a square as wide as the screen, centred vertically in
                    // screen coordinates. Example: on a 1080x1920 screen, top = 960 - 540 = 420,
                    // and the square is 1080 by 1080 starting at the left edge.
                    int cropTop  = MOVIMemberApp.getInstance().getScreenHeight()/2 - MOVIMemberApp.getInstance().getScreenWidth()/2;
                    int cropLeft = 0;
                    int cropHeight = MOVIMemberApp.getInstance().getScreenWidth();
                    int cropWidth = MOVIMemberApp.getInstance().getScreenWidth();

                    int maxWidth = Math.round(cropLeft + cropWidth);
                    int maxHeight = Math.round(cropHeight);
                    int top = Math.round(cropTop);
                    int left = Math.round(cropLeft);

                    Bitmap bitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);

                    // The size is capped by the photo's own size, and the height is then clamped
                    // to the width so the crop is never taller than it is wide.
                    int width = Math.min(maxWidth, bitmap.getWidth());
                    int height = Math.min(maxHeight, bitmap.getHeight());

                    if (height > width) {
                        // use width as the default length
                        height = width;
                    }

                    // Once height is at most width, a positive top always makes the first test
                    // true. So whenever the photo is wider than the cap (for example 1440 wide
                    // against 1080), the whole photo is used without cropping.
                    if (height - top < width && width < bitmap.getWidth()) {
                        left = 0;
                        top = 0;
                        height = bitmap.getHeight();
                        width = bitmap.getWidth();
                    }

                    Bitmap croppedBitmap = null;
                    // Cropping happens only when the rectangle lies inside the bitmap. Example: a
                    // 720x1280 photo on the screen above crops 720x720 from y = 420, ending at
                    // 1140, which fits. Otherwise croppedBitmap stays null and the error below is
                    // shown.
                    if(left + width <= bitmap.getWidth() && top+height <= bitmap.getHeight()) {
                        croppedBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
                    }

                    Matrix m = new Matrix();
                    // A horizontal scale of -1 flips the crop left to right.
                    m.preScale(-1, 1);
                    final Bitmap mirroredBitmap = croppedBitmap == null ? null : Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), m, false);
                    if(mirroredBitmap != null){
                        cameraLayout.setVisibility(View.GONE);
                        previewLayout.setVisibility(View.VISIBLE);
                        previewImg.setImageBitmap(mirroredBitmap);
                        okPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // Encoded at JPEG quality 100 before deciding where to write the
                                // bytes.
                                mirroredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                byte[] bytes = out.toByteArray();
                                try{

                                    // From Android 10 (Q) the bytes go to a content URI from
                                    // AppUtils through the content resolver; older versions write
                                    // to a file path. The result intent carries no data, so the
                                    // saved location is known only through AppUtils.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                        Uri uri = AppUtils.createImageUri(getBaseContext(), true);
                                        OutputStream outputStream = getBaseContext().getContentResolver().openOutputStream(uri);
                                        // With a null stream nothing is written, but the screen
                                        // still finishes with RESULT_OK.
                                        if (null != outputStream) {
                                            try {
                                                outputStream.write(bytes);
                                            } finally {
                                                outputStream.close();
                                            }
                                        }
                                    } else {
                                        File imageFile = AppUtils.createImageFile(true);
                                        FileOutputStream fos = new FileOutputStream(imageFile.getPath());
                                        try {
                                            fos.write(bytes);
                                        } finally {
                                            fos.close();
                                        }
                                    }

                                    Intent data = new Intent();
                                    setResult(RESULT_OK, data);
                                    finish();
                                }catch (Exception e){
                                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                                }

                            }
                        });
                        delPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Discarding just swaps the layouts back; nothing is captured
                                // again until the shutter is pressed.
                                cameraLayout.setVisibility(View.VISIBLE);
                                previewLayout.setVisibility(View.GONE);

                            }
                        });

                    }else{
                        MOVIMemberApp.getInstance().showMessageDialog(getResources().getString(R.string.can_not_create_image));
                    }

                }catch (Exception e){
                    // A decode or crop failure is logged and shown as a message, and the camera
                    // layout stays in view.
                    e.printStackTrace();
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
            }
        });

    }

}
