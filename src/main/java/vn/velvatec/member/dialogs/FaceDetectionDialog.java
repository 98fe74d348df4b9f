/*
 * Shows one step of a three-step head-movement guide: a before/after pair of sample images, an
 * instruction, and a continue button that counts down six seconds and then presses itself.
 * newInstance stores the step, context and listener in fields and also puts the step in the
 * arguments, so after re-creation onCreateDialog can still restore the step while the listener
 * stays null. onCreateDialog inflates the layout and binds views with findViews before setupData
 * fills them and starts the timer. A tap or the end of the timer runs onClick, which stops the
 * timer, notifies the listener and dismisses. onDismiss stops the timer again and passes the
 * dismiss on to the host activity when that activity listens for dismisses.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import vn.velvatec.member.R;
import vn.velvatec.member.views.ButtonView;

public class FaceDetectionDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Tick period in milliseconds; each tick rewrites the remaining seconds on the button.
     */
    private final static int INTERVAL_DURATION = 1000;
    /**
     * Total countdown in milliseconds; setupData divides it by 1000 for the first label, so 6000
     * shows 6.
     */
    private final static int TIMER_DURATION = 6 * 1000;

    /**
     * Selects which sample image pair and instruction setupData shows.
     */
    public enum Step {
        STEP_1,
        STEP_2,
        STEP_3,

    }
    /**
     * Called when the user continues, by a tap or by the end of the countdown, just before the
     * dialog dismisses.
     */
    public interface ActionDialogListener {
        void onButtonClick();
    }

    private ImageView imgActionBefore;
    private ImageView imgActionAfter;
    private TextView tvInstruction;
    private ButtonView bvNext;
    private Dialog dialog;
    /**
     * Used by the timer callback to format the label; it falls back to the host activity when the
     * dialog was re-created without newInstance.
     */
    private Context context;
    private Step step;
    private ActionDialogListener listener;
    private CountDownTimer countDownTimer;

    /**
     * The framework needs a public no-argument constructor to re-create fragments; newInstance
     * sets its values as plain fields and also keeps the step in the arguments.
     */
    public FaceDetectionDialog() {}

    public static FaceDetectionDialog newInstance(Context context, Step step, ActionDialogListener listener) {
        FaceDetectionDialog dialog = new FaceDetectionDialog();
        dialog.context = context;
        dialog.step = step;
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable("step", step);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_face_detection, null, false);

        // After re-creation by the framework only the arguments survive, so the step is read back
        // from them; the listener cannot be restored and stays null.
        if (step == null && getArguments() != null) {
            step = (Step) getArguments().getSerializable("step");
        }
        if (context == null) {
            context = getActivity();
        }
        // setupData writes into these views, so they must be bound first.
        findViews(dialogView);
        setupData();

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // No title bar and a transparent window background, so only the inflated layout is
        // visible.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog = alertDialog;

        return alertDialog;
    }

    private void findViews(@NonNull View rootView) {
        imgActionBefore = rootView.findViewById(R.id.img_action_before);
        imgActionAfter = rootView.findViewById(R.id.img_action_after);
        tvInstruction = rootView.findViewById(R.id.tv_instruction);
        bvNext = rootView.findViewById(R.id.bv_next);
    }

    private void setupData() {
        // Each step pairs a sample image before and after the movement with its instruction.
        switch (step) {
            case STEP_1:
                imgActionBefore.setImageDrawable(getResources().getDrawable(R.drawable.img_face_detection_sample_step_1));
                imgActionAfter.setImageDrawable(getResources().getDrawable(R.drawable.img_face_detection_sample_step_2));
                tvInstruction.setText(getString(R.string.turn_left));
                break;
            case STEP_2:
                imgActionBefore.setImageDrawable(getResources().getDrawable(R.drawable.img_face_detection_sample_step_2));
                imgActionAfter.setImageDrawable(getResources().getDrawable(R.drawable.img_face_detection_sample_step_1));
                tvInstruction.setText(getString(R.string.back_to_straight));
                break;
            case STEP_3:
                imgActionBefore.setImageDrawable(getResources().getDrawable(R.drawable.img_face_detection_sample_step_1));
                imgActionAfter.setImageDrawable(getResources().getDrawable(R.drawable.img_face_detection_sample_step_4));
                tvInstruction.setText(getString(R.string.turn_right));
                break;
        }

        int duration = TIMER_DURATION / 1000;
        String content = getString(R.string.continue_with_timer, duration);
        bvNext.setContentText(content);
        // Counts down the remaining seconds on the button, then continues automatically
        countDownTimer = new CountDownTimer(TIMER_DURATION, INTERVAL_DURATION) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast happens before the division, so the label rounds down: 4999 ms gives 4.
                int second = (int) millisUntilFinished / 1000;
                String content = context.getString(R.string.continue_with_timer, second);
                bvNext.setContentText(content);
            }

            @Override
            public void onFinish() {
                // Reuses the tap path, so a timeout notifies the listener and dismisses exactly as
                // a tap does.
                onClick(bvNext);
            }
        }.start();
        bvNext.setOnClickListener(() -> onClick(bvNext));

    }

    @Override
    public void onClick(View v) {
        if (v == bvNext) {
            // Cancelling first keeps onFinish from running onClick a second time after a tap.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            if (listener != null) {
                listener.onButtonClick();
            }

            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Cancelling here too stops the timer when the dialog closes some other way, such as the
        // back key or a touch outside.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // The host activity gets the dismiss event only if it implements OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
