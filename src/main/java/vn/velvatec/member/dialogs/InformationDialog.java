/*
 * Shows a configurable message dialog whose layout and wiring are chosen by an integer type code.
 * Each newInstance overload fills a different subset of plain fields: title, content or bullet
 * lines, button titles, image and listener. None of them puts anything in the arguments, so these
 * values exist only on the instance it builds. onCreateDialog inflates the image layout for type 3
 * and the text layout for every other code, then setupData binds only the views that type uses and
 * fills them from the fields. Taps on the positive button, negative button or close icon go
 * through onClick, which reports to the listener and dismisses. onDismiss then passes the event on
 * to the host activity when that activity implements OnDismissListener.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class InformationDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Callback for the dialog's buttons; the close icon of type 3 also reports as negative.
     */
    public interface InformationDialogListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnOK;
    private Button btnCancel;
    private ImageView imgClosePopup;
    private ImageView imgPopup;

    private Context context;
    private Dialog dialog;
    private InformationDialogListener listener;

    /**
     * Texts applied by setupData; a null or empty title or content hides its view.
     */
    private String title;
    private CharSequence content;
    private String positiveButtonTitle;
    private String negativeButtonTitle;
    private boolean isAbleClickOutside = true;
    /**
     * Drawable resource shown by type 3 through AppUtils.displayImage; it stays 0 unless the
     * drawable overload sets it.
     */
    private int imgDrawable;
    /**
     * Lines for type 1, joined into one bulleted text.
     */
    private ArrayList<String> contents;
    /**
     * Code read by onCreateDialog and setupData to pick the layout and which views to bind.
     */
    private int type;

    public InformationDialog() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * With no title or content set, types 0, 1, 2 and 5 hide both text views.
     */
    public static InformationDialog newInstance(int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.type = type;

        return dialog;
    }

    public static InformationDialog newInstance(Context context, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.type = type;

        return dialog;
    }

    /**
     * The String lands in the CharSequence field, so type 0 shows it with link handling like any
     * other content.
     */
    public static InformationDialog newInstance(Context context, String content, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.content = content;
        dialog.type = type;

        return dialog;
    }

    public static InformationDialog newInstance(Context context, String title, String content, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.type = type;
        dialog.title = title;
        dialog.content = content;

        return dialog;
    }

    /**
     * Passing a CharSequence keeps spans such as clickable links, which type 0 makes tappable.
     */
    public static InformationDialog newInstance(Context context, String title, CharSequence content, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.type = type;
        dialog.title = title;
        dialog.content = content;

        return dialog;
    }

    /**
     * Only type 1 reads contents; the other types show neither it nor content.
     */
    public static InformationDialog newInstance(Context context, String title,
                                                ArrayList<String> contents, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.type = type;
        dialog.title = title;
        dialog.contents = contents;

        return dialog;
    }

    /**
     * Title and content stay null, so the text types hide both text views.
     */
    public static InformationDialog newInstance(Context context, InformationDialogListener listener, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.type = type;
        dialog.listener = listener;

        return dialog;
    }

    /**
     * The drawable is shown only when type is 3.
     */
    public static InformationDialog newInstance(Context context, int drawable, InformationDialogListener listener, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.type = type;
        dialog.imgDrawable = drawable;
        dialog.listener = listener;

        return dialog;
    }

    /**
     * Button titles take effect only for type 2; the other types keep the layout's button labels.
     */
    public static InformationDialog newInstance(Context context, String title, CharSequence content, String positiveButtonTitle, String negativeButtonTitle, InformationDialogListener listener, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.type = type;
        dialog.title = title;
        dialog.content = content;
        dialog.positiveButtonTitle = positiveButtonTitle;
        dialog.negativeButtonTitle = negativeButtonTitle;
        dialog.listener = listener;

        return dialog;
    }

    public static InformationDialog newInstance(Context context, String title, String content, String positiveButtonTitle, String negativeButtonTitle, InformationDialogListener listener, boolean isAbleClickOutside, int type) {
        InformationDialog dialog = new InformationDialog();

        dialog.context = context;
        dialog.type = type;
        dialog.title = title;
        dialog.content = content;
        dialog.positiveButtonTitle = positiveButtonTitle;
        dialog.negativeButtonTitle = negativeButtonTitle;
        dialog.isAbleClickOutside = isAbleClickOutside;
        // setCancelable(false) stops both the back key and outside touches from closing the
        // dialog, leaving that to the buttons.
        dialog.setCancelable(isAbleClickOutside);
        dialog.listener = listener;

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Recreated by the system without newInstance: its type, texts and listener are gone.
        if (savedInstanceState != null) {
            dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView;
        // Type 3 has its own image layout; every other code uses the text layout, including codes
        // setupData does not handle.
        if (type != 3) {
            dialogView = inflater.inflate(R.layout.dialog_information, null, false);
        } else {
            dialogView = inflater.inflate(R.layout.dialog_image_information, null, false);
        }
        // Must run after inflation, because setupData looks its views up inside dialogView.
        setupData(dialogView);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog = alertDialog;

        return alertDialog;
    }

    /**
     * type 0 - text content with clickable links
     * type 1 - bullet list built from contents
     * type 2 - custom positive/negative button titles
     * type 3 - image popup with a close button
     * type 5 - centered title with both buttons shown
     */
    private void setupData(View dialogView) {
        switch (type) {
            case 0:
                tvTitle = dialogView.findViewById(R.id.tv_title);
                tvContent = dialogView.findViewById(R.id.tv_content);
                btnOK = dialogView.findViewById(R.id.btn_ok);
                btnCancel = dialogView.findViewById(R.id.btn_cancel);
                // The OK button is forced visible for this type, whatever the layout's default.
                btnOK.setVisibility(View.VISIBLE);

                // Inter-word justification exists only from API 29 (Q); older devices keep the
                // default alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tvContent.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
                }

                btnOK.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                if (title == null || title.isEmpty()) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setText(title);
                }

                if (content == null || content.length() == 0) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    tvContent.setText(content);
                    // LinkMovementMethod makes link spans in content tappable, and the transparent
                    // highlight hides the press colour over a tapped link.
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    tvContent.setHighlightColor(Color.TRANSPARENT);
                }
                break;
            case 1:
                tvTitle = dialogView.findViewById(R.id.tv_title);
                tvContent = dialogView.findViewById(R.id.tv_content);
                btnOK = dialogView.findViewById(R.id.btn_ok);
                btnCancel = dialogView.findViewById(R.id.btn_cancel);
                btnOK.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tvContent.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
                }
                btnOK.setOnClickListener(this);
                btnCancel.setOnClickListener(this);

                if (title == null || title.isEmpty()) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setText(title);
                }

                if (contents == null || contents.isEmpty()) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    // Empty entries are skipped, and a newline follows every line whose index is
                    // not the last: ["a", "", "b"] gives "· a", a line break, then "· b".
                    StringBuilder content = new StringBuilder();
                    for (int i = 0; i < contents.size(); i++) {
                        if (!contents.get(i).isEmpty()) {
                            content.append("\u00B7 ").append(contents.get(i));
                            if (i < contents.size() - 1) {
                                content.append("\n");
                            }
                        }
                    }
                    tvContent.setText(content);
                }
                break;
            case 2:
                tvTitle = dialogView.findViewById(R.id.tv_title);
                tvContent = dialogView.findViewById(R.id.tv_content);
                btnOK = dialogView.findViewById(R.id.btn_ok);
                btnCancel = dialogView.findViewById(R.id.btn_cancel);
                btnOK.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tvContent.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
                }
                btnOK.setOnClickListener(this);
                btnCancel.setOnClickListener(this);

                // A custom title also makes its button visible; without one the cancel button
                // keeps its layout visibility and label.
                if (positiveButtonTitle != null && !positiveButtonTitle.isEmpty()) {
                    btnOK.setVisibility(View.VISIBLE);
                    btnOK.setText(positiveButtonTitle);
                }

                if (negativeButtonTitle != null && !negativeButtonTitle.isEmpty()) {
                    btnCancel.setVisibility(View.VISIBLE);
                    btnCancel.setText(negativeButtonTitle);
                }

                if (title == null || title.isEmpty()) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setText(title);
                }

                if (content == null || content.length() == 0) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    // No movement method is set here, unlike type 0, so links in content are not
                    // tappable.
                    tvContent.setText(content);
                }
                break;
            case 3:
                imgPopup = dialogView.findViewById(R.id.img_popup);
                imgClosePopup = dialogView.findViewById(R.id.img_close_popup);
                imgClosePopup.setOnClickListener(this);
                // Loads the image through the fragment's own context, not the stored one.
                AppUtils.displayImage(getContext(), imgPopup, imgDrawable);
                break;
            case 5:
                tvTitle = dialogView.findViewById(R.id.tv_title);
                tvContent = dialogView.findViewById(R.id.tv_content);
                btnOK = dialogView.findViewById(R.id.btn_ok);
                btnCancel = dialogView.findViewById(R.id.btn_cancel);
                btnOK.setVisibility(View.VISIBLE);
                // Type 5 shows both buttons regardless of titles and centers the title when there
                // is one.
                btnCancel.setVisibility(View.VISIBLE);

                btnOK.setOnClickListener(this);
                btnCancel.setOnClickListener(this);

                if (title == null || title.isEmpty()) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setText(title);
                    tvTitle.setGravity(Gravity.CENTER);
                }

                if (content == null || content.length() == 0) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    tvContent.setText(content);
                }
                break;
        }
    }

    /**
     * Returns the code given to newInstance, or 0 when none was set.
     */
    public int getType() {
        return type;
    }

    @Override
    public void onClick(View v) {
        // Views of layouts not built for this type stay null, so only the controls bound by
        // setupData can match.
        if (v == btnOK) {
            if (listener != null) {
                listener.onPositiveButtonClick();
            }
            dismiss();
        } else if (v == btnCancel) {
            if (listener != null) {
                listener.onNegativeButtonClick();
            }
            dismiss();
        } else if (v == imgClosePopup) {
            if (listener != null) {
                listener.onNegativeButtonClick();
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // There is no timer to stop here; the event is only passed on to an activity that
        // implements OnDismissListener.
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
