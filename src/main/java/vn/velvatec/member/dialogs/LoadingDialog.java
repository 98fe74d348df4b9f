/*
 * Shows a transparent, untitled loading dialog with a rotating image plus optional loading text
 * and message. Constructors only store values and set window options. onCreate inflates the
 * layout, looks up the views and applies the stored values. onStart then starts the rotation.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import vn.velvatec.member.R;

public class LoadingDialog extends Dialog {

    private ImageView imgLoading;

    private String message;
    private String content;
    private View layoutDialog;
    /**
     * A drawable resource id passed to setImageResource; 0 keeps the layout's own image.
     */
    private int imageUrl;

    private TextView tvLoadingContent;
    private TextView tvMessage;

    /**
     * Every constructor removes the title, clears the window background and blocks cancelling on
     * outside taps; they differ only in which values they store.
     */
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.message = message;
    }

    public LoadingDialog(Context context, String loadingContent, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.content = loadingContent;
        this.message = message;
    }

    public LoadingDialog(Context context, int imageUrl, String loadingContent, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.imageUrl = imageUrl;
        this.content = loadingContent;
        this.message = message;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        findViews();
        setContent();
    }

    private void findViews() {
        layoutDialog = findViewById(R.id.layout_dialog);
        imgLoading = findViewById(R.id.img_loading);
        tvLoadingContent = findViewById(R.id.tv_loading_content);
        tvMessage = findViewById(R.id.tv_message);
    }


    /**
     * Rotates half a turn about the image centre each second, linearly and without end. It needs
     * imgLoading, so it only works after onCreate.
     */
    public void startAnimation() {
        RotateAnimation anim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        imgLoading.startAnimation(anim);
    }

    /**
     * Must run after findViews because it uses the looked-up views. A null or empty string hides
     * its TextView rather than leaving blank space.
     */
    public void setContent() {
        if(imageUrl != 0){
            imgLoading.setImageResource(imageUrl);
        }

        if (content != null && !content.isEmpty()) {
            tvLoadingContent.setVisibility(View.VISIBLE);
            tvLoadingContent.setText(content);
        } else {
            tvLoadingContent.setVisibility(View.GONE);
        }

        if (message != null && !message.isEmpty()) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        // Redraws the container after the visibility changes above.
        layoutDialog.invalidate();
    }

    /**
     * Runs after onCreate each time the dialog starts, so the animation restarts whenever the
     * dialog is shown again.
     */
    @Override
    public void onStart() {
        startAnimation();
    }

    /**
     * Any exception thrown while showing is swallowed, so callers cannot tell from this call
     * whether the dialog appeared.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            // Failures to show the dialog are ignored
        }
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }
}
