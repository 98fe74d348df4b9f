/*
 * Builds a styled alert dialog whose picture, header, title, body text and up to two buttons are
 * each shown only when supplied, and reports button taps to a listener before closing. newInstance
 * fills the fields and copies the serializable values into the arguments. onCreateDialog refills
 * the fields from the arguments if the system rebuilt the fragment, picks a layout by Type, binds
 * views in findViews and fills them in setupData. The context and listener live only in fields, so
 * a rebuilt instance has no listener. onDismiss passes the dismissal on to the hosting activity
 * when that activity listens for dismissals.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.views.ButtonView;

/**
 * Dialog configured only through newInstance, which sets plain fields and copies them to the
 * arguments; onCreateDialog restores them from the arguments when recreated and switches on type.
 */
public class ActionDialog extends DialogFragment implements View.OnClickListener {
    private boolean isAbleClickOutside = true;
    private String title;
    private String header;
    private CharSequence content;
    private String positiveButtonTitle;
    private String negativeButtonTitle;
    /**
     * Not put in the arguments, so it is null after the system rebuilds the fragment; a button tap
     * then only dismisses.
     */
    private ActionDialogListener listener;
    /**
     * Drawable resource ids where 0 means none: the action image is hidden for any value of 0 or
     * less, while a button icon is set for any nonzero id.
     */
    private int actionImageDrawable;
    private int positiveImageDrawable;
    private int negativeImageDrawable;
    /**
     * Null on a fragment rebuilt by the system until onCreateDialog reads it back, which is how
     * that method tells a fresh instance from a recreated one.
     */
    private Type type;

    private ImageView imgAction;
    private TextView tvHeader;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvSubContent;
    private ButtonView bvPositive;
    private ButtonView bvNegative;

    private Context context;

    /**
     * The AlertDialog made by the last onCreateDialog, kept so isShowing can query it directly.
     */
    private Dialog dialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each value is both set on the new instance and put in the arguments under the keys that
     * onCreateDialog reads back, so the two lists must change together; context and listener are
     * the only values held solely in fields.
     */
    public static ActionDialog newInstance(Context context, int actionImageDrawable, String header, String title,
                                           CharSequence content, String positiveButtonTitle,
                                           int pbImageDrawable, String negativeButtonTitle, int nbImageDrawable,
                                           ActionDialogListener listener, Type type) {
        ActionDialog dialog = new ActionDialog();
        dialog.context = context;
        dialog.type = type;
        dialog.actionImageDrawable = actionImageDrawable;
        dialog.header = header;
        dialog.title = title;
        dialog.content = content;
        dialog.positiveButtonTitle = positiveButtonTitle;
        dialog.positiveImageDrawable = pbImageDrawable;
        dialog.negativeButtonTitle = negativeButtonTitle;
        dialog.negativeImageDrawable = nbImageDrawable;
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putInt("actionImageDrawable", actionImageDrawable);
        args.putString("header", header);
        args.putString("title", title);
        args.putCharSequence("content", content);
        args.putString("positiveButtonTitle", positiveButtonTitle);
        args.putInt("positiveImageDrawable", pbImageDrawable);
        args.putString("negativeButtonTitle", negativeButtonTitle);
        args.putInt("negativeImageDrawable", nbImageDrawable);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Runs only when type was lost, which happens when the system rebuilt the fragment through
        // its no-arg constructor; on a fresh instance the fields already hold the same values, and
        // a missing int key reads back as 0, which hides the matching image.
        if (type == null && args != null) {
            type = (Type) args.getSerializable("type");
            actionImageDrawable = args.getInt("actionImageDrawable");
            header = args.getString("header");
            title = args.getString("title");
            content = args.getCharSequence("content");
            positiveButtonTitle = args.getString("positiveButtonTitle");
            positiveImageDrawable = args.getInt("positiveImageDrawable");
            negativeButtonTitle = args.getString("negativeButtonTitle");
            negativeImageDrawable = args.getInt("negativeImageDrawable");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Type must be non-null here, so the arguments must carry it on recreation.
        // CONFIRM_SELECT_COMPANY and REMOVE_PHOTO get their own layouts and every other value,
        // NORMAL included, uses the generic one; each layout must contain every id looked up in
        // findViews, since setupData uses them without null checks.
        switch (type) {
            case CONFIRM_SELECT_COMPANY:
                view = inflater.inflate(R.layout.dialog_action_select_org, null, false);
                break;
            case REMOVE_PHOTO:
                view = inflater.inflate(R.layout.dialog_action_remove_photo, null, false);
                break;
            default:
                view = inflater.inflate(R.layout.dialog_action, null, false);
        }
        // Views must be bound before setupData, which writes into them.
        findViews(view);
        setupData();

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Drops the window title and makes the decor background transparent so only the inflated
        // layout's own background shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        // Neither the back key nor a tap outside closes the dialog; it closes through the buttons
        // or when code dismisses it.
        setCancelable(false);
        this.dialog = dialog;
        return dialog;
    }

    private void findViews(View view) {
        this.imgAction = view.findViewById(R.id.img_action);
        this.tvHeader = view.findViewById(R.id.tv_header);
        this.tvTitle = view.findViewById(R.id.tv_title);
        this.tvContent = view.findViewById(R.id.tv_content);
        this.tvSubContent = view.findViewById(R.id.tv_sub_content);
        this.bvPositive = view.findViewById(R.id.bv_positive);
        this.bvNegative = view.findViewById(R.id.bv_negative);
    }

    private void setupData() {
        // A value of 0, the default when nothing was passed or read back, collapses the image with
        // GONE so it takes no space.
        if (this.actionImageDrawable > 0) {
            this.imgAction.setVisibility(View.VISIBLE);
            this.imgAction.setImageDrawable(getResources().getDrawable(this.actionImageDrawable));
        } else {
            this.imgAction.setVisibility(View.GONE);
        }

        // Null and empty strings are treated alike for every text and button: the view is
        // collapsed rather than shown blank.
        if (this.header == null || this.header.isEmpty()) {
            this.tvHeader.setVisibility(View.GONE);
        } else {
            this.tvHeader.setVisibility(View.VISIBLE);
            this.tvHeader.setText(this.header);
        }

        if (this.title == null || this.title.isEmpty()) {
            this.tvTitle.setVisibility(View.GONE);
        } else {
            this.tvTitle.setVisibility(View.VISIBLE);
            this.tvTitle.setText(this.title);
        }

        // content is a CharSequence so spans such as links survive; LinkMovementMethod makes those
        // links tappable and the transparent highlight hides the selection colour left after a
        // tap.
        if (this.content != null && this.content.length() != 0) {
            this.tvContent.setVisibility(View.VISIBLE);
            this.tvContent.setText(this.content);
            // setJustificationMode exists only from API 29, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tvContent.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
            }
            this.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            this.tvContent.setHighlightColor(Color.TRANSPARENT);
            // A long press copies the plain text, dropping any spans, and shows a confirmation;
            // returning true marks the long press as consumed.
            this.tvContent.setOnLongClickListener(v -> {
                MOVIMemberApp.getInstance().copyText(this.content.toString());
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.copied));
                return true;
            });
        } else {
            this.tvContent.setVisibility(View.GONE);
        }

        if (this.positiveButtonTitle == null || this.positiveButtonTitle.isEmpty()) {
            this.bvPositive.setVisibility(View.GONE);
        } else {
            this.bvPositive.setVisibility(View.VISIBLE);
            this.bvPositive.setContentText(this.positiveButtonTitle);
            // The icon is only switched on here and never off, so with an id of 0 it keeps
            // whatever visibility the layout gives it.
            if (positiveImageDrawable != 0) {
                this.bvPositive.setStartIconVisible(View.VISIBLE);
                this.bvPositive.setStartIconDrawable(positiveImageDrawable);
            }
        }

        if (this.negativeButtonTitle == null || this.negativeButtonTitle.isEmpty()) {
            this.bvNegative.setVisibility(View.GONE);
        } else {
            this.bvNegative.setVisibility(View.VISIBLE);
            this.bvNegative.setContentText(this.negativeButtonTitle);
            if (negativeImageDrawable != 0) {
                this.bvNegative.setStartIconVisible(View.VISIBLE);
                this.bvNegative.setStartIconDrawable(negativeImageDrawable);
            }
        }

        // Both listeners are set even on hidden buttons. ButtonView's listener takes no argument,
        // so each lambda passes its own button to onClick, keeping the click logic in one place.
        this.bvPositive.setOnClickListener(() -> ActionDialog.this.onClick(this.bvPositive));
        this.bvNegative.setOnClickListener(() -> ActionDialog.this.onClick(this.bvNegative));
    }

    public Type getType() {
        return this.type;
    }

    /**
     * False before onCreateDialog has run and after the dialog closes.
     */
    public boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    @Override
    public void onClick(View view) {
        // The listener is called before dismiss, so it runs while the dialog is still attached.
        if (view == this.bvPositive) {
            if (this.listener != null) this.listener.onPositiveButtonClick();
            this.dismiss();
        } else if (view == this.bvNegative) {
            if (this.listener != null) this.listener.onNegativeButtonClick();
            this.dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Passed on only when the hosting activity implements OnDismissListener, so the activity
        // can react to the dialog closing without registering a listener itself.
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface ActionDialogListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    public enum Type {
        CAPTURE_SOCIAL_ID_QR_CODE_PHOTO_MANUAL,
        CONFIRM_SELECT_COMPANY,
        REMOVE_PHOTO,
        RESET_PASSWORD_SUCCESSFULLY,
        NORMAL,
    }
}
