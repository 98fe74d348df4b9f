/*
 * Shows a modal question with a free-text answer box in one of two modes: a general question, or a
 * cash-advance reason tied to an order. A factory sets the mode and its data on a new instance's
 * fields, and two factories also copy them into the arguments bundle, which onCreateDialog reads
 * back before building the view. Done requires a non-empty answer and records it with analytics.
 * The general question then stores the answer time in preferences, while a cash advance sends the
 * reason for the order and opens the disbursement contract.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.GoogleAnalyticsService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;

public class QuestionDialogFragment extends DialogFragment {
    public static final int TYPE_QUESTION_TO_ICM = 0;
    public static final int TYPE_QUESTION_CASH_ADVANCE = 1;
    private EditText editAnswer;
    private String question;
    private long orderId;
    private String downloadUrl;
    /**
     * Set only by the factories that take a context; onCreateDialog otherwise falls back to the
     * hosting activity.
     */
    private Context context;
    private int type;

    /**
     * Sets no arguments, so the type and question text live only in the fields.
     */
    public static QuestionDialogFragment newInstance(String question) {
        QuestionDialogFragment dialog = new QuestionDialogFragment();
        dialog.type = TYPE_QUESTION_TO_ICM;
        dialog.question = question;
        return dialog;
    }

    /**
     * The type and order id are also put into arguments under the keys onCreateDialog reads;
     * downloadUrl stays null.
     */
    public static QuestionDialogFragment newInstance(long orderId) {
        QuestionDialogFragment dialog = new QuestionDialogFragment();
        dialog.type = TYPE_QUESTION_CASH_ADVANCE;
        dialog.orderId = orderId;
        Bundle args = new Bundle();
        args.putInt("type", TYPE_QUESTION_CASH_ADVANCE);
        args.putLong("order_id", orderId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets no arguments, so its values live only in the fields.
     */
    public static QuestionDialogFragment newInstance(Context context, long orderId) {
        QuestionDialogFragment dialog = new QuestionDialogFragment();
        dialog.type = TYPE_QUESTION_CASH_ADVANCE;
        dialog.context = context;
        dialog.orderId = orderId;
        return dialog;
    }

    /**
     * Cash-advance reason. Overloads without downloadUrl leave it null, and Done passes it on as
     * it is; without a context the hosting activity is used.
     */
    public static QuestionDialogFragment newInstance(Context context, long orderId, String downloadUrl) {
        QuestionDialogFragment dialog = new QuestionDialogFragment();
        dialog.type = TYPE_QUESTION_CASH_ADVANCE;
        dialog.context = context;
        dialog.orderId = orderId;
        dialog.downloadUrl = downloadUrl;
        Bundle args = new Bundle();
        args.putInt("type", TYPE_QUESTION_CASH_ADVANCE);
        args.putLong("order_id", orderId);
        args.putString("download_url", downloadUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments override the fields, and each field is the default for a missing key. For
        // example, arguments holding type 1 and order_id 42 give type 1 and orderId 42.
        if (getArguments() != null) {
            type = getArguments().getInt("type", type);
            orderId = getArguments().getLong("order_id", orderId);
            downloadUrl = getArguments().getString("download_url", downloadUrl);
        }
        if (context == null) {
            context = getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater
                .inflate(R.layout.dialog_question, null, false);

        findViews(view);

        builder.setView(view);
        builder.setCancelable(false);

        // The builder's button and the show-time override below both use this handler, so its own
        // dismiss calls are what close the dialog.
        DialogInterface.OnClickListener onDone = (dialog, which) -> {
            String answer = editAnswer.getText().toString();
            // An empty answer marks the field with an error and returns without dismissing.
            if (TextUtils.isEmpty(answer)) {
                editAnswer.setError(MOVIMemberApp.getInstance().getString(R.string.error_answer_empty));
                return;
            }

            switch (type) {
                case TYPE_QUESTION_TO_ICM:
                    GoogleAnalyticsService.getInstance().trackingAnswerICM(question, answer);
                    PreferenceService.getInstance(getContext()).setTimeAnswerQuestion();
                    dialog.dismiss();
                    break;
                case TYPE_QUESTION_CASH_ADVANCE:
                    GoogleAnalyticsService.getInstance().trackingAnswerCashAdvance(answer);
                    MagentoService.getInstance().addCashAdvanceReason(this.orderId, answer, null);
                    dialog.dismiss();
                    // Runs after dismiss, with downloadUrl left null unless the factory supplied
                    // one.
                    AppUtils.openCustomersDisbursementContract(downloadUrl, context, "customers_disbursement_contract", 61);
                    break;
            }
        };
        builder.setPositiveButton(MOVIMemberApp.getInstance().getString(R.string.done), onDone);

        // Only the general question gets this button; the platform closes the dialog after the
        // preference is saved and the keyboard hidden.
        if (type == TYPE_QUESTION_TO_ICM) {
            builder.setNegativeButton(MOVIMemberApp.getInstance().getString(R.string.ask_me_later), (dialog, which) -> {
                PreferenceService.getInstance(getContext()).setAskMeLater();
                MOVIMemberApp.getInstance().hideSoftKeyboard();
            });
        }

        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Overriding the positive button once it is shown stops AlertDialog from closing on every
        // click, so an empty answer keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> onDone.onClick(dialog, AlertDialog.BUTTON_POSITIVE)));
        return dialog;
    }

    private void findViews(View v) {
        editAnswer = v.findViewById(R.id.edit_answer);
        TextView tvQuestion = v.findViewById(R.id.tv_question);

        // Given text wins; otherwise the prompt follows the mode. The cash-advance factories leave
        // question null, so they show the cash-advance prompt.
        if (TextUtils.isEmpty(question)) {
            switch (type) {
                case TYPE_QUESTION_TO_ICM:
                    tvQuestion.setText(R.string.question_explain_icm);
                    break;
                case TYPE_QUESTION_CASH_ADVANCE:
                    tvQuestion.setText(R.string.question_cash_advance);
                    break;
            }
        } else {
            tvQuestion.setText(question);
        }
    }
}
