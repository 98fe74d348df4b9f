/*
 * Shows a titleless, non-cancelable dialog with an optional image, header, title and content, plus
 * an optional countdown line. All values come from newInstance. onCreateDialog inflates the
 * layout, then fills it through findViews and then setupData, before building the AlertDialog.
 * When time is positive, setupData starts the counter runnable on handler. The runnable rewrites
 * the countdown line once a second and, once the count drops below zero, notifies the listener and
 * dismisses. onDestroyView removes any pending tick.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class SetPasswordSuccessfullyActionDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private Type type;
    private Dialog dialog;

    private boolean isAbleClickOutside = true;

    private int actionImageDrawable;
    private String header;
    private String title;
    private CharSequence content;
    private CharSequence subContent;


    private ImageView imgAction;
    private TextView tvHeader;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvSubContent;

    /**
     * Seconds left in the countdown; a value of 0 or less means no countdown runs.
     */
    private int time;
    /**
     * Created along with the fragment, so ticks run on the looper of the thread that constructs
     * it.
     */
    private Handler handler = new Handler();
    /**
     * Each tick lowers the count, then either finishes or shows the new value and posts the next
     * tick one second later. With time 3 the line shows 3, then 2, 1 and 0 at one-second steps. At
     * about four seconds time becomes -1, the listener fires and the dialog closes.
     */
    private final Runnable counter = new Runnable() {
        @Override
        public void run() {
            time --;
            if (time < 0) {
                // The listener hears only about the countdown ending, and it hears before the
                // dialog is dismissed. Other ways of closing do not call it.
                if (listener != null) {
                    listener.onDismiss();
                }
                dialog.dismiss();
            } else {
                tvSubContent.setText(HtmlCompat.fromHtml(getString(R.string.system_will_direct_after_seconds, String.valueOf(time)), HtmlCompat.FROM_HTML_MODE_LEGACY));
                handler.postDelayed(this, 1000);
            }
         }
    };

    private SetPasswordSuccessfullyDialogListener listener;


    public interface SetPasswordSuccessfullyDialogListener {
        void onDismiss();
    }

    public static SetPasswordSuccessfullyActionDialog newInstance(Context context, int actionImageDrawable, String header, String title, CharSequence content, CharSequence subContent, int time, SetPasswordSuccessfullyDialogListener listener, Type type) {
        SetPasswordSuccessfullyActionDialog setPasswordSuccessfullyActionDialog = new SetPasswordSuccessfullyActionDialog();
        setPasswordSuccessfullyActionDialog.context = context;
        setPasswordSuccessfullyActionDialog.type = type;
        setPasswordSuccessfullyActionDialog.actionImageDrawable = actionImageDrawable;
        setPasswordSuccessfullyActionDialog.header = header;
        setPasswordSuccessfullyActionDialog.title = title;
        setPasswordSuccessfullyActionDialog.content = content;
        setPasswordSuccessfullyActionDialog.subContent = subContent;
        setPasswordSuccessfullyActionDialog.time = time;
        setPasswordSuccessfullyActionDialog.listener = listener;
        return setPasswordSuccessfullyActionDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_action_reset_password_successfully, null, false);
        // Views are found and filled before builder.setView, so the countdown starts when the
        // dialog is created, not when it is shown.
        findViews(view);
        setupData();
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Back presses and outside touches cannot close the dialog, so only the countdown or the
        // caller's own dismiss can close it.
        setCancelable(false);
        this.dialog = dialog;
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removes any queued tick, so none runs after the view is torn down and touches
        // tvSubContent or dismisses.
        handler.removeCallbacks(counter);
        super.onDestroyView();
    }

    private void findViews(View view) {
        imgAction = view.findViewById(R.id.img_action);
        tvHeader = view.findViewById(R.id.tv_header);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        tvSubContent = view.findViewById(R.id.tv_sub_content);
    }

    private void setupData() {

        // actionImageDrawable is a drawable resource id; a value of 0 or less hides the image.
        if (actionImageDrawable > 0) {
            imgAction.setVisibility(View.VISIBLE);
            imgAction.setImageDrawable(getResources().getDrawable(actionImageDrawable));
        } else {
            imgAction.setVisibility(View.GONE);
        }

        if (header != null && !header.isEmpty()) {
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(header);
        } else {
            tvHeader.setVisibility(View.GONE);
        }

        if (title != null && !title.isEmpty()) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // content is a CharSequence so spans such as links are kept. LinkMovementMethod makes them
        // tappable, and the transparent highlight hides the tint shown on tap.
        if (content != null && content.length() != 0) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                tvContent.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }

            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setHighlightColor(Color.TRANSPARENT);

            // A long press copies the content's plain text through the app-wide helper and
            // confirms with a snackbar. Returning true marks the long click as handled.
            tvContent.setOnLongClickListener(view -> {
                MOVIMemberApp.getInstance().copyText(content.toString());
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.copied));
                return true;
            });
        } else {
            tvContent.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            tvSubContent.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        tvSubContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvSubContent.setHighlightColor(Color.TRANSPARENT);

        // The first value is shown at once and the first tick is posted one second later. With
        // time 0 or less, the sub-content line keeps whatever text the layout gives it.
        if (time > 0) {
            tvSubContent.setText(HtmlCompat.fromHtml(getString(R.string.system_will_direct_after_seconds, String.valueOf(time)), HtmlCompat.FROM_HTML_MODE_LEGACY));

            handler.postDelayed(counter, 1000);
        }
    }

    /**
     * Lets the caller tell which case this dialog was opened for.
     */
    public Type getType() {
        return type;
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View view) {

    }

    public enum Type {
        CAPTURE_SOCIAL_ID_QR_CODE_PHOTO_MANUAL,
        CONFIRM_SELECT_COMPANY,
        REMOVE_PHOTO, RESET_PASSWORD_SUCCESSFULLY
    }

}
