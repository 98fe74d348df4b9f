/*
 * Shows a bottom sheet built from the dialog_view_document layout that back presses and outside
 * touches cannot close. onCreate applies the custom sheet style before the dialog is built, and
 * onCreateDialog sets a fixed height each time the sheet is shown. onViewCreated binds the title,
 * page image, bottom action area and previous/next buttons. Each dismissal is passed on to the
 * hosting activity when the activity listens for it.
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
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class ViewDocumentDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    View layoutBottomAction;
    ButtonView bvPrevious;
    ButtonView bvNext;
    ImageView ivPDFPageView;
    TextView tvTitle;
    private Context context;
    private ViewDocumentDialogListener listener;
    private BottomSheetDialog bottomSheetDialog;

    /**
     * The context and listener are kept only in fields, and the context is later passed to
     * AppUtils.setupFixedHeight.
     */
    public static ViewDocumentDialog newInstance(Context context, ViewDocumentDialogListener listener) {
        ViewDocumentDialog dialog = new ViewDocumentDialog();
        dialog.context = context;
        dialog.listener = listener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_view_document, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupData(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before onCreateDialog builds the dialog, which is
        // why it runs here.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setCancelable(false);

        // Runs on each show with the BottomSheetDialog, passing the stored context and a factor of
        // 1.0 to AppUtils.setupFixedHeight.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog sheetDialog = (BottomSheetDialog) dialogInterface;
            AppUtils.setupFixedHeight(context, sheetDialog, 1.0);
        });

        return dialog;
    }

    private void setupData(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        ivPDFPageView = view.findViewById(R.id.iv_page_view);
        layoutBottomAction = view.findViewById(R.id.layout_bottom_action);
        bvPrevious = view.findViewById(R.id.bv_previous);
        bvNext = view.findViewById(R.id.bv_next);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public interface ViewDocumentDialogListener {
        void onButtonClick();
    }
}
