/*
 * Explains how to photograph the document and asks for camera and storage permissions as soon as
 * it opens. SocialDocOCRInstructionActivityPermissionsDispatcher makes the request and calls back
 * into the permission methods here. Continue always closes the screen, but it reports RESULT_OK
 * only outside explanation mode and only when both permissions are granted.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import vn.velvatec.member.R;

public class SocialDocOCRInstructionActivity extends BaseActivity {

    private ImageView imgBack;
    private TextView tvScreenTitle;
    private Button btnContinue;
    private int position;
    private int requestCode;
    private Boolean isOnlyCapture;
    private boolean isInstruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_doc_ocr_instruction);
        // True when opened from the camera screen's help button. The continue label then changes
        // and no result is set.
        isInstruction = getIntent().getBooleanExtra("Instruction", false);
        findViews();
        setData();
    }

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvScreenTitle = findViewById(R.id.tv_screen_title);
        btnContinue = findViewById(R.id.btn_continue);

        imgBack.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    private void setData() {
        SocialDocOCRInstructionActivityPermissionsDispatcher.askForCapturePhotoWithPermissionCheck(this);
        tvScreenTitle.setText(getString(R.string.ocr_instruction_title));

        if (isInstruction) {
            btnContinue.setText(R.string.i_understood);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            // Permissions are checked again here rather than remembered, so a grant made later in
            // system settings still counts.
            if (!isInstruction && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_OK);
            }
            // Finishes even without the permissions, and the caller then receives the default
            // cancelled result.
            finish();
        } else if (v == imgBack) {
            onBackPressed();
        }
    }

    public void askForCapturePhoto() {

    }

    /**
     * Called after a denial the system still lets the app ask about, and it simply asks again.
     */
    public void showDeniedCapturePhoto() {
        SocialDocOCRInstructionActivityPermissionsDispatcher.askForCapturePhotoWithPermissionCheck(this);
    }

    /**
     * Called when the permissions can no longer be requested by dialog. It offers a button that
     * opens this app's page in system settings instead.
     */
    public void showNeverAskCapturePhoto() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setMessage(R.string.dialog_message_enable_camera)
                .setNegativeButton(R.string.enable_camera, (dialogInterface, i) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setCancelable(true)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher needs every result, because it filters by its own request code.
        SocialDocOCRInstructionActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);

    }

    @Override
    public String getScreenName() {
        return "SocialDocOCRInstructionScreen";
    }
}
