/*
 * Takes one photo with CameraKitView, crops it, shows the crop for confirmation, and on confirm
 * writes it as a JPEG to a new image location before finishing with RESULT_OK. The activity
 * lifecycle and permission callbacks are passed to the camera view. Capturing swaps the camera
 * layout for the preview layout and rebinds the confirm and delete buttons to that crop. Delete
 * returns to the camera for another shot.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class DocumentCameraKitActivity extends CoreActivity {
    private CameraKitView cameraKitView;
    private FrameLayout cameraLayout;
    private FrameLayout previewLayout;
    private ImageView previewImg;
    /**
     * All three buttons start with this activity as their click listener, so any of them triggers
     * a capture until a capture rebinds confirm and delete.
     */
    private ImageView photoBtn, okPicture, delPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_camera_kit);

        cameraKitView = findViewById(R.id.camera);
        photoBtn = findViewById(R.id.photo_btn);
        photoBtn.setOnClickListener(this);

        cameraLayout = findViewById(R.id.camera_layout);
        previewLayout = findViewById(R.id.preview_layout);
        previewImg = findViewById(R.id.preview_image);
        okPicture = findViewById(R.id.ok_picture);
        delPicture = findViewById(R.id.delete_picture);

        okPicture.setOnClickListener(this);
        delPicture.setOnClickListener(this);

        // back camera
        cameraKitView.setFacing(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera view depends on these forwarded lifecycle calls; each one runs after the
        // matching super call.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission outcome so the camera view can open or stay closed.
        cameraKitView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any click routed here starts a capture, whichever view was tapped.
        cameraKitView.captureImage(new CameraKitView.ImageCallback() {
            @Override
            public void onImage(CameraKitView cameraKitView, final byte[] photoByte) {
                try {
                    Uri mPhotoUri = AppUtils.createImageUri(getBaseContext(), false);
                    // A null Uri from the helper stops the flow with the "cannot create photo
                    // file" dialog before any decoding.
                    if (mPhotoUri != null) {

                        Bitmap temp = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
                        // A photo no wider than the screen is replaced by a full-size copy of
                        // itself before cropping.
                        if(temp.getWidth() <= MOVIMemberApp.getInstance().getScreenWidth())
                            temp = Bitmap.createBitmap(temp,0,0,temp.getWidth(),temp.getHeight(), null,true);

                        int widthTemp = temp.getWidth();
                        int heightTemp = temp.getHeight();

                        // The crop is at most screen width on each side, no larger than the photo,
                        // and its height never exceeds its width. With a 1080-wide screen, a
                        // 3000x4000 photo gives 1080x1080 and an 800x600 photo gives 800x600.
                        int widthCrop = MOVIMemberApp.getInstance().getScreenWidth();
                        int heightCrop = MOVIMemberApp.getInstance().getScreenWidth();
                        widthCrop = Math.min(widthCrop, widthTemp);
                        heightCrop = Math.min(heightCrop, heightTemp);

                        if(heightCrop > widthCrop) heightCrop = widthCrop;

                        // The origin is the photo size minus the crop size, anchoring the crop at
                        // the bottom-right corner; the 3000x4000 example starts at (1920, 2920).
                        final Bitmap croppedBitmap = Bitmap.createBitmap(temp,
                                temp.getWidth() - widthCrop,
                                temp.getHeight() - heightCrop,
                                widthCrop,
                                heightCrop );

                        if(croppedBitmap != null){
                            cameraLayout.setVisibility(View.GONE);
                            previewLayout.setVisibility(View.VISIBLE);

                            previewImg.setImageBitmap(croppedBitmap);

                            // Rebinding confirm here ties it to this particular crop; each new
                            // capture rebinds it again.
                            okPicture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // Encodes as JPEG at quality 100.
                                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    byte[] croppedByteArray = stream.toByteArray();

                                    try{
                                        // From Android 10 the bytes go through the content
                                        // resolver to a new Uri; earlier versions write to a file
                                        // path. Each stream is closed in a finally block, even
                                        // when the write fails.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            Uri out = AppUtils.createImageUri(DocumentCameraKitActivity.this.getBaseContext(), true);

                                            OutputStream fOutputStream = DocumentCameraKitActivity.this.getBaseContext().getContentResolver().openOutputStream(out);
                                            if (fOutputStream != null) {
                                                try {
                                                    fOutputStream.write(croppedByteArray);
                                                } finally {
                                                    fOutputStream.close();
                                                }
                                            }

                                        } else {
                                            File imageTemp = AppUtils.createImageFile(true);
                                            FileOutputStream fOutput = new FileOutputStream(imageTemp.getPath());
                                            try {
                                                fOutput.write(croppedByteArray);
                                            } finally {
                                                fOutput.close();
                                            }
                                        }

                                        // The result intent has no extras, so only RESULT_OK
                                        // signals that an image was written.
                                        Intent returnIntent = new Intent();
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    }
                                    catch(Exception e){
                                        // A failed save keeps the preview on screen and shows the
                                        // error, so confirm can be tapped again.
                                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                                    }
                                }
                            });

                            delPicture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Returns to the live camera; the next capture replaces the
                                    // preview and both button bindings.
                                    cameraLayout.setVisibility(View.VISIBLE);
                                    previewLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                        else{
                            MOVIMemberApp.getInstance().showMessageDialog(getResources().getString(R.string.can_not_create_image));
                        }
                    } else {
                        MOVIMemberApp.getInstance().showMessageDialog(getResources().getString(R.string.can_not_create_photo_file));
                    }
                } catch (Exception e) {
                    // Any failure while decoding or cropping is logged and shown in a dialog, and
                    // the camera view stays up.
                    e.printStackTrace();
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
            }
        });
    }
}
