/*
 * Shows a title-less progress dialog on a transparent background, with a message that can be set
 * before or after it appears.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import vn.velvatec.member.R;

public class ProgressDialog extends Dialog {

    private String progressMsg;
    private TextView tvProgress;

    public ProgressDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, which happens later in
        // onCreate. Touching outside the dialog does not close it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progress);
        tvProgress = findViewById(R.id.tv_progress);
        // Applies a message set before the first show, which was kept in progressMsg while
        // tvProgress was still null.
        tvProgress.setText(progressMsg);
    }

    public void setProgressMessage(String message) {
        progressMsg = message;
        if (tvProgress != null) {
            tvProgress.setText(message);
        }
    }

    public void setProgressMessage(int resId) {
        // Resolves the resource through the dialog's context, then takes the String path.
        setProgressMessage(getContext().getString(resId));
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            // A failure to show the dialog is ignored.
        }
    }
}
