/*
 * Shows either a terms-and-conditions dialog or a plain title/content dialog, with the layout and
 * behaviour chosen by an integer type that one of the newInstance factories sets. onCreateDialog
 * inflates a full-screen or static layout. setupData then fills it for that type and wires the
 * clickable "learn more" spans and the continue button. The built dialog is kept in a field that
 * the button handlers and confirmTermsAndConditions use to dismiss it. For types 2 to 5 the user
 * must tick the agree checkbox. Continue then either reports acceptance to MagentoService or, for
 * types 3 to 5 with isCallConfirm false, stores the on-board acceptance flag and notifies the
 * listener.
 */
package vn.velvatec.member.dialogs;

import static android.text.Layout.JUSTIFICATION_MODE_INTER_WORD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.TermAndConditionActivity;
import vn.velvatec.member.ui.TermsAndConditionsMenuActivity;

public class InformationViewerDialog extends DialogFragment {

    /**
     * Selects both the layout in onCreateDialog and the branch in setupData; values 2 to 6 have
     * their own handling, and any other value shows the static title/content viewer.
     */
    private int type;
    /**
     * Title and content are only displayed for type 6 and the default case; the
     * terms-and-conditions types build their own text from string resources.
     */
    private String title;
    private String content;
    private CheckBox cbAgreeTermsAndConditions;
    private CircularProgressButton btnContinue;
    /**
     * Assigned in onCreateDialog after setupData has run; the continue handlers check it for null
     * before acting and use it to dismiss.
     */
    private Dialog dialog;
    /**
     * Only the three-argument factory sets this, and it is not written to the saved state, so
     * after recreation it is null.
     */
    private InformationViewerListener listener;
    /**
     * Defaults to true, so dialogs made with the first two factories take the server confirmation
     * path in types 3 to 5.
     */
    private boolean isCallConfirm = true;

    private TextView tvTitle;
    private TextView tvContent;

    public interface InformationViewerListener {
        void onConfirmClick();
    }

    /**
     * A public no-argument constructor lets the fragment manager recreate the dialog; state then
     * comes back through the bundle in onCreate rather than through the factories.
     */
    public InformationViewerDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the four values written by onSaveInstanceState; the fallback of true for
        // isCallConfirm matches the field default.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("content");
            isCallConfirm = savedInstanceState.getBoolean("isCallConfirm", true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putBoolean("isCallConfirm", isCallConfirm);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Used for a plain title and content viewer; isCallConfirm stays true and no listener is set.
     */
    public static InformationViewerDialog newInstance(int type, String title, String content) {
        InformationViewerDialog dialog = new InformationViewerDialog();
        dialog.type = type;
        dialog.title = title;
        dialog.content = content;
        return dialog;
    }

    /**
     * Leaves title and content null, which suits the types that build their text from resources.
     */
    public static InformationViewerDialog newInstance(int type) {
        InformationViewerDialog dialog = new InformationViewerDialog();
        dialog.type = type;
        return dialog;
    }

    /**
     * The only factory that sets a listener or can turn off the server confirmation for types 3 to
     * 5.
     */
    public static InformationViewerDialog newInstance(int type, InformationViewerListener listener, boolean isCallConfirm) {
        InformationViewerDialog dialog = new InformationViewerDialog();
        dialog.type = type;
        dialog.listener = listener;
        dialog.isCallConfirm = isCallConfirm;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view;
        // Types 2 to 5 get the full-screen terms layout and cannot be cancelled with back. Type 6
        // reuses that layout but stays cancellable. Every other type uses the static viewer
        // layout.
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
                builder.setCancelable(false);
                view = inflater.inflate(R.layout.dialog_terms_and_conditions_viewer_full_screen, null, false);
                break;
            case 6:
                view = inflater.inflate(R.layout.dialog_terms_and_conditions_viewer_full_screen, null, false);
                break;
            default:
                view = inflater.inflate(R.layout.dialog_static_viewer, null, false);
                break;
        }
        // Views are filled before the builder takes the view and before this.dialog is assigned.
        // The click handlers wired here read the field only when clicked, by which time it is set.
        setupData(view);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Removes the window title bar, since each layout supplies its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog = dialog;
        // Repeats the 2 to 5 check so these dialogs also ignore taps outside the window, not only
        // the back key.
        if (InformationViewerDialog.this.type == 2 ||
                InformationViewerDialog.this.type == 3 ||
                InformationViewerDialog.this.type == 4 ||
                InformationViewerDialog.this.type == 5) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * Finds views and fills them per type. Each branch looks up only the ids it uses, so the
     * full-screen branches rely on the checkbox and continue button existing in that layout.
     */
    private void setupData(View view) {
        switch (type) {
            case 2: {
                List<String> description = new ArrayList<>();
                String learnMore = getResources().getString(R.string.learn_more_t_c);
                List<String> ecommerceSkuList = new ArrayList<>();
                int learnMoreLength = learnMore.length();
                description.add(getString(R.string.term_and_condition_1));
                description.add(getString(R.string.term_and_condition_2));
                description.add(getString(R.string.term_and_condition_3));
                description.add(getString(R.string.term_and_condition_4));
                description.add(getString(R.string.term_and_condition_5));

                // Each entry is paired by index with a description line, so the two lists must
                // keep the same length and order.
                ecommerceSkuList.add("test_ecommerce");
                ecommerceSkuList.add("2");
                ecommerceSkuList.add("3");
                ecommerceSkuList.add("4");
                ecommerceSkuList.add("5");

                // Each line becomes description, learn-more text, then a newline. For descriptions
                // of length 10 and 20 with a learn-more length of 5, the text is 10+5+1+20+5+1 =
                // 42 characters.
                StringBuilder textWithoutLink = new StringBuilder();
                for (int i = 0; i < description.size(); i++) {
                    textWithoutLink.append(description.get(i)).append(learnMore).append("\n");
                }
                SpannableString spannable = new SpannableString(textWithoutLink);

                // Make the "learn more" text after each line clickable
                int pos = 0;
                for (int i = 0; i < description.size(); i++) {
                    int currentPos = pos + description.get(i).length();
                    // An effectively final copy of i, so the anonymous span can read the right
                    // index when clicked.
                    int index = i;
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Bundle extras = new Bundle();
                            // Opens the detail screen with the SKU at the same index as the
                            // clicked line.
                            extras.putString("ECommerceSKU", ecommerceSkuList.get(index));
                            MOVIMemberApp.getInstance().startActivity(TermAndConditionActivity.class, extras);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Keeps the link styling from the superclass but drops the underline.
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, currentPos, currentPos + learnMoreLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos = currentPos + learnMoreLength + 1;
                }

                tvTitle = view.findViewById(R.id.tv_title);
                tvContent = view.findViewById(R.id.tv_content);
                cbAgreeTermsAndConditions = view.findViewById(R.id.cb_agree_terms_and_conditions);
                btnContinue = view.findViewById(R.id.btn_continue);

                tvTitle.setText(getResources().getString(R.string.terms_and_conditions));
                tvContent.setText(spannable);
                // Without LinkMovementMethod the TextView would not pass taps to the clickable
                // spans.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());

                // Justification modes exist only from API 29, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tvContent.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                }

                // Type 2 always confirms on the server once the box is ticked; isCallConfirm and
                // the listener are not consulted here.
                btnContinue.setOnClickListener(v -> {
                    if (cbAgreeTermsAndConditions.isChecked() && dialog != null) {
                        confirmTermsAndConditions();
                    } else {
                        // An unticked box shows an error on the checkbox and takes focus, leaving
                        // the dialog open.
                        cbAgreeTermsAndConditions.setError(getString(R.string.error_check_accept_terms_and_conditions));
                        cbAgreeTermsAndConditions.requestFocus();
                    }
                });
                break;
            }
            case 3: {
                // The text is the short description, one space, then the learn-more phrase; only
                // the phrase is clickable.
                String shortTermsAndConditions = getString(R.string.short_terms_and_conditions_description);
                String learnMoreTermsAndConditions = getString(R.string.learn_more_full_terms_and_conditions);
                StringBuilder textWithoutLink = new StringBuilder();
                textWithoutLink.append(shortTermsAndConditions).append(" ").append(learnMoreTermsAndConditions);
                SpannableString spannable = new SpannableString(textWithoutLink);

                // The span starts after the space. With a 30-character description and a
                // 12-character phrase it covers 31 to 43, which is exactly the end of the text.
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        PreferenceService preferenceService = PreferenceService.getInstance(getContext());
                        ClientParams clientParams = preferenceService.getClientParams();
                        // Nothing opens when no client params or legal documents are stored.
                        if (clientParams == null || clientParams.getLegalDocuments() == null) return;
                        for (LegalDocument legalDocument : clientParams.getLegalDocuments()) {
                            // Opens the menu screen for the first document whose type matches
                            // case-insensitively and whose data is non-empty. The break stops
                            // after one launch, and if none match the tap does nothing.
                            if (legalDocument.getType().equalsIgnoreCase("terms_and_conditions") &&
                                    !legalDocument.getData().isEmpty()) {
                                Bundle extras = new Bundle();
                                extras.putString("Title", getString(R.string.terms_and_conditions));
                                // Only a title and the type key are passed on; the document data
                                // itself is not.
                                extras.putString("Type", "terms_and_conditions");
                                MOVIMemberApp.getInstance().startActivity(TermsAndConditionsMenuActivity.class, extras);
                                break;
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, shortTermsAndConditions.length() + 1, shortTermsAndConditions.length() + learnMoreTermsAndConditions.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvTitle = view.findViewById(R.id.tv_title);
                tvContent = view.findViewById(R.id.tv_content);
                cbAgreeTermsAndConditions = view.findViewById(R.id.cb_agree_terms_and_conditions);
                btnContinue = view.findViewById(R.id.btn_continue);

                tvTitle.setText(getResources().getString(R.string.terms_and_conditions));
                tvContent.setText(spannable);
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                // Type 3 replaces the checkbox label with the full-terms acceptance text.
                cbAgreeTermsAndConditions.setText(getString(R.string.accept_full_terms_and_conditions));

                btnContinue.setOnClickListener(v -> {
                    if (cbAgreeTermsAndConditions.isChecked() && dialog != null) {
                        // With isCallConfirm true the acceptance goes to the server. With false it
                        // marks on-board acceptance locally, dismisses, then calls the listener;
                        // with no listener the click has no effect.
                        if (isCallConfirm) {
                            confirmTermsAndConditions();
                        } else {
                            if (listener != null) {
                                PreferenceService.getInstance(getContext()).setAcceptedTermAndConditionOnBoard(true);
                                dialog.dismiss();
                                listener.onConfirmClick();
                            }
                        }
                    } else {
                        cbAgreeTermsAndConditions.setError(getString(R.string.error_check_accept_terms_and_conditions));
                        cbAgreeTermsAndConditions.requestFocus();
                    }
                });
                // Type 3 justifies both the content and the checkbox, while types 4 and 5 justify
                // only the checkbox.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tvContent.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                    cbAgreeTermsAndConditions.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                }
                break;
            }

            // Same structure as type 3, but with its own description and phrase strings and the
            // on-board checkbox label.
            case 5: {
                String shortTermsAndConditions = getString(R.string.short_grabber_terms_and_conditions_on_board_description);
                String learnMoreTermsAndConditions = getString(R.string.learn_more_grabber_full_terms_and_conditions_on_board);
                StringBuilder textWithoutLink = new StringBuilder();
                textWithoutLink.append(shortTermsAndConditions).append(" ").append(learnMoreTermsAndConditions);
                SpannableString spannable = new SpannableString(textWithoutLink);

                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        PreferenceService preferenceService = PreferenceService.getInstance(getContext());
                        ClientParams clientParams = preferenceService.getClientParams();
                        if (clientParams == null || clientParams.getLegalDocuments() == null) return;
                        for (LegalDocument legalDocument : clientParams.getLegalDocuments()) {
                            if (legalDocument.getType().equalsIgnoreCase("terms_and_conditions") &&
                                    !legalDocument.getData().isEmpty()) {
                                Bundle extras = new Bundle();
                                extras.putString("Title", getString(R.string.terms_and_conditions));
                                extras.putString("Type", "terms_and_conditions");
                                MOVIMemberApp.getInstance().startActivity(TermsAndConditionsMenuActivity.class, extras);
                                break;
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, shortTermsAndConditions.length() + 1, shortTermsAndConditions.length() + learnMoreTermsAndConditions.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvTitle = view.findViewById(R.id.tv_title);
                tvContent = view.findViewById(R.id.tv_content);
                cbAgreeTermsAndConditions = view.findViewById(R.id.cb_agree_terms_and_conditions);
                btnContinue = view.findViewById(R.id.btn_continue);

                tvTitle.setText(getResources().getString(R.string.terms_and_conditions));
                tvContent.setText(spannable);
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                cbAgreeTermsAndConditions.setText(getString(R.string.accept_full_terms_and_conditions_on_board));

                btnContinue.setOnClickListener(v -> {
                    if (cbAgreeTermsAndConditions.isChecked() && dialog != null) {
                        if (isCallConfirm) {
                            confirmTermsAndConditions();
                        } else {
                            if (listener != null) {
                                PreferenceService.getInstance(getContext()).setAcceptedTermAndConditionOnBoard(true);
                                dialog.dismiss();
                                listener.onConfirmClick();
                            }
                        }
                    } else {
                        cbAgreeTermsAndConditions.setError(getString(R.string.error_check_accept_terms_and_conditions));
                        cbAgreeTermsAndConditions.requestFocus();
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cbAgreeTermsAndConditions.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                }
                break;
            }

            // Same as type 5 except for the description and learn-more strings it loads.
            case 4: {
                String shortTermsAndConditions = getString(R.string.short_terms_and_conditions_on_board_description);
                String learnMoreTermsAndConditions = getString(R.string.learn_more_full_terms_and_conditions_on_board);
                StringBuilder textWithoutLink = new StringBuilder();
                textWithoutLink.append(shortTermsAndConditions).append(" ").append(learnMoreTermsAndConditions);
                SpannableString spannable = new SpannableString(textWithoutLink);

                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        PreferenceService preferenceService = PreferenceService.getInstance(getContext());
                        ClientParams clientParams = preferenceService.getClientParams();
                        if (clientParams == null || clientParams.getLegalDocuments() == null) return;
                        for (LegalDocument legalDocument : clientParams.getLegalDocuments()) {
                            if (legalDocument.getType().equalsIgnoreCase("terms_and_conditions") &&
                                    !legalDocument.getData().isEmpty()) {
                                Bundle extras = new Bundle();
                                extras.putString("Title", getString(R.string.terms_and_conditions));
                                extras.putString("Type", "terms_and_conditions");
                                MOVIMemberApp.getInstance().startActivity(TermsAndConditionsMenuActivity.class, extras);
                                break;
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, shortTermsAndConditions.length() + 1, shortTermsAndConditions.length() + learnMoreTermsAndConditions.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvTitle = view.findViewById(R.id.tv_title);
                tvContent = view.findViewById(R.id.tv_content);
                cbAgreeTermsAndConditions = view.findViewById(R.id.cb_agree_terms_and_conditions);
                btnContinue = view.findViewById(R.id.btn_continue);

                tvTitle.setText(getResources().getString(R.string.terms_and_conditions));
                tvContent.setText(spannable);
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                cbAgreeTermsAndConditions.setText(getString(R.string.accept_full_terms_and_conditions_on_board));

                btnContinue.setOnClickListener(v -> {
                    if (cbAgreeTermsAndConditions.isChecked() && dialog != null) {
                        if (isCallConfirm) {
                            confirmTermsAndConditions();
                        } else {
                            if (listener != null) {
                                PreferenceService.getInstance(getContext()).setAcceptedTermAndConditionOnBoard(true);
                                dialog.dismiss();
                                listener.onConfirmClick();
                            }
                        }
                    } else {
                        cbAgreeTermsAndConditions.setError(getString(R.string.error_check_accept_terms_and_conditions));
                        cbAgreeTermsAndConditions.requestFocus();
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cbAgreeTermsAndConditions.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                }
                break;
            }

            // Type 6 and the default branch fill title and content the same way; they differ only
            // in the layout chosen in onCreateDialog.
            case 6: {
                tvTitle = view.findViewById(R.id.tv_title);
                tvContent = view.findViewById(R.id.tv_content);

                tvTitle.setText(title);
                tvContent.setText(content);
                break;
            }
            default:
                tvTitle = view.findViewById(R.id.tv_title);
                tvContent = view.findViewById(R.id.tv_content);

                tvTitle.setText(title);
                tvContent.setText(content);
                break;
        }
    }

    /**
     * Shows progress on the button, then sends the acceptance for the current user; the dialog
     * closes in every outcome.
     */
    private void confirmTermsAndConditions() {
        btnContinue.startIndeterminateProgress();
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        // With no signed-in user there is no id to confirm for, so the dialog simply closes.
        if (userModel == null) {
            dialog.dismiss();
            return;
        }
        // The result arrives through the callback. Success only dismisses; failure dismisses and
        // shows the throwable's message in a snackbar.
        MagentoService.getInstance().confirmTermsAndConditions(userModel.getId(), new Callback<Void>() {
            @Override
            public void onSuccess(@Nullable Void parsedBody) {
                dialog.dismiss();
            }

            @Override
            public void onFailed(@NonNull Throwable throwable) {
                dialog.dismiss();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Passes the dismissal on to the host activity when it implements OnDismissListener, so the
     * activity can react without holding a reference to this dialog.
     */
    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
