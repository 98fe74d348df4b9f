/*
 * Shows a title and rich content in a themed bottom sheet with a back icon, with the sheet height
 * fixed once the dialog is shown. The factory stores the context, texts and listener in fields.
 * onViewCreated finds the views and then fills them. Tapping back notifies the listener's negative
 * callback before dismissing.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class LearnMoreFullDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private String title;
    private CharSequence content;

    private TextView tvHeaderTitle;
    private TextView tvContent;
    private ImageView ivBack;

    /**
     * Used only to size the sheet in the show listener.
     */
    private Context context;

    private BottomActionDialogListener listener;

    public LearnMoreFullDialog() {
    }

    /**
     * All values are plain fields rather than fragment arguments, so they are present only on
     * instances made here.
     */
    public static LearnMoreFullDialog newInstance(Context context, String title, CharSequence content, BottomActionDialogListener listener) {
        LearnMoreFullDialog fragment = new LearnMoreFullDialog();
        fragment.context = context;
        fragment.title = title;
        fragment.content = content;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_learn_more_full, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setupData();
    }

    /**
     * The style is set here, before onCreateDialog builds the dialog, so that the custom
     * bottom-sheet theme applies to it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        int theme = R.style.CustomBottomSheetDialogTheme;
        setStyle(style, theme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Fix the sheet height once it is shown
        dialog.setOnShowListener(dialogInterface -> {
            // The cast holds because the superclass creates a BottomSheetDialog.
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            AppUtils.setupFixedHeight(context, bottomSheetDialog);
        });
        return dialog;
    }

    private void findViews(View view) {
        tvHeaderTitle = view.findViewById(R.id.tv_header_title);
        tvContent = view.findViewById(R.id.tv_content);
        ivBack = view.findViewById(R.id.iv_back);
    }

    private void setupData() {
        // A null or empty title or content leaves whatever text the layout defines.
        if (title != null && !title.isEmpty()) {
            tvHeaderTitle.setText(title);
        }
        if (content != null && content.length() != 0) {
            tvContent.setText(content);
        }
        ivBack.setOnClickListener(this);
    }

    /**
     * Only the back icon is handled; onPositiveButtonClick is never called from this class.
     */
    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            if (listener != null) {
                listener.onNegativeButtonClick();
            }
            dismiss();
        }
    }

    /**
     * Forwards to the host activity when it listens for dismissals.
     */
    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface BottomActionDialogListener {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }
}
