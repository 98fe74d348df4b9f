/*
 * Shows the biometrics instruction screen and, as soon as it opens, requests the record-audio
 * permission through BiometricsInstructionActivityPermissionsDispatcher. The dispatcher calls back
 * into askForBiometrics, showDeniedBiometrics or showNeverAskBiometrics depending on the user's
 * answer. The start button closes the screen and reports RESULT_OK only outside instruction mode
 * and only when the permission is held.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.app.Activity;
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

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class BiometricsInstructionActivity extends BaseActivity {

    /**
     * Comes from the "Instruction" extra. When it is true, the button reads as an acknowledgement
     * and closing never reports success.
     */
    private boolean isInstruction;

    private ImageView imgBack, btnOpenVideoInstruction;
    private TextView tvScreenTitle;
    private Button btnStartBiometricsDetection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometrics_instruction);

        isInstruction = getIntent().getBooleanExtra("Instruction", false);

        findViews();
        setData();
    }

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvScreenTitle = findViewById(R.id.tv_screen_title);
        btnOpenVideoInstruction = findViewById(R.id.btn_open_video_instruction);
        btnStartBiometricsDetection = findViewById(R.id.btn_start_biometrics_detection);

        imgBack.setOnClickListener(this);
        btnOpenVideoInstruction.setOnClickListener(this);
        btnStartBiometricsDetection.setOnClickListener(this);
    }

    private void setData() {
        // The permission request starts every time the screen opens, before the title is set.
        BiometricsInstructionActivityPermissionsDispatcher.askForBiometricsWithPermissionCheck(this);
        tvScreenTitle.setText(getString(R.string.biometrics_instruction_title));

        if (isInstruction) {
            btnStartBiometricsDetection.setText(R.string.i_understood);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnOpenVideoInstruction) {
            MOVIMemberApp.getInstance().startActivityForResult(PlayMediaActivity.class, 58);
        } else if (v == btnStartBiometricsDetection) {
            // Without RESULT_OK the caller gets the default cancelled result, which tells it the
            // permission is missing or the screen was only an instruction.
            if (!isInstruction && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                setResult(Activity.RESULT_OK);
            finish();
        } else if (v == imgBack) {
            onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A plain denial asks again straight away, so the request repeats until it is granted or the
     * user blocks further prompts.
     */
    public void showDeniedBiometrics() {
        BiometricsInstructionActivityPermissionsDispatcher.askForBiometricsWithPermissionCheck(this);
    }

    /**
     * Once prompts are blocked, the way forward is the app's system settings page, opened as a new
     * task. If it cannot be opened, the failure is only logged.
     */
    public void showNeverAskBiometrics() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setMessage(R.string.dialog_message_enable_audio)
                .setNegativeButton(R.string.enable_audio, (dialog, button) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                })
                .setCancelable(true)
                .show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    // Called once the record audio permission is granted
    public void askForBiometrics() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher turns the system's answer into a call to askForBiometrics
        // or to one of the show methods.
        BiometricsInstructionActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public String getScreenName() {
        return "BiometricsInstructionScreen";
    }
}
