/*
 * Shows the steps of a KYC workflow as a vertical timeline, each row with a date, a status icon
 * and a localized title, joined by connector lines. Step keys map to title strings when a row is
 * bound and to description strings when a title is tapped. A tap opens an information dialog on
 * the current activity. The first row drops its top connector and the last drops its bottom one,
 * so the line runs only between steps.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.MoviMemberKYCInformation;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.ui.BaseActivity;

public class KYCStepAdapter extends ArrayRecyclerAdapter<MoviMemberKYCInformation, KYCStepAdapter.ViewHolder> {

    public KYCStepAdapter(Context context, List<MoviMemberKYCInformation> data) {
        super(context, data);
    }

    public KYCStepAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_kyc_information_step, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        MoviMemberKYCInformation item = getItem(position);

        // A null or empty creation date clears the text, so a recycled row never keeps another
        // step's date.
        if (item.getCreateAt() != null && !item.getCreateAt().isEmpty()) {
            holder.tvDate.setText(item.getCreateAt());
        } else {
            holder.tvDate.setText("");
        }
        // A switch on a String throws on null, so status must be set; only completed and pending
        // change the icon and the date color.
        switch (item.getStatus()) {
            case "completed":
                // For completed steps that have a creation date, the date shown switches to the
                // update date, in green.
                if (item.getCreateAt() != null && !item.getCreateAt().isEmpty()) {
                    holder.tvDate.setText(item.getUpdateAt());
                    holder.tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.light_green));
                }
                holder.ivStep.setImageResource(R.drawable.ic_form);
                break;
            case "pending":
                holder.tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlackBlue));
                holder.ivStep.setImageResource(R.drawable.circle_with_green_stroke);
                break;
        }
        // Step keys map to title strings; a key outside these four leaves the title text
        // unchanged.
        switch (item.getStep()) {
            case "completed":
                holder.tvStepTitle.setText(getContext().getString(R.string.completed));
                break;
            case "application_form":
                holder.tvStepTitle.setText(getContext().getString(R.string.registration_form));
                break;
            case "organization_confirm":
                holder.tvStepTitle.setText(getContext().getString(R.string.org_confirmed));
                break;
            case "bank_authorization":
                holder.tvStepTitle.setText(getContext().getString(R.string.bank_authorization));
                break;
        }
        // With four steps, position 0 hides the top line and position 3, the last index getCount()
        // - 1, hides the bottom; a single step hides both.
        if (position == 0) {
            holder.viewTopLine.setVisibility(View.GONE);
        } else {
            holder.viewTopLine.setVisibility(View.VISIBLE);
        }
        if (position == getCount() - 1) {
            holder.viewBottomLine.setVisibility(View.GONE);
        } else {
            holder.viewBottomLine.setVisibility(View.VISIBLE);
        }


        // Tapping the title shows a dialog for the four known steps; completed uses the completed
        // string, and the others reuse the title text already bound.
        holder.layoutStepTitleContainer.setOnClickListener(view -> {
            switch (item.getStep()) {
                case "bank_authorization":
                case "application_form":
                case "organization_confirm":
                    showInfoDialog(holder.tvStepTitle.getText().toString(), item.getStep());
                    break;
                case "completed":
                    showInfoDialog(getContext().getString(R.string.completed), item.getStep());
                    break;
            }
        });
    }

    /**
     * Hosts the dialog on the app's current activity, not on the context given to the adapter,
     * using its support fragment manager and the tag "dialog".
     */
    private void showInfoDialog(String stepTitle, String stepName) {
        String stepDescription = mapWorkFlowStep(stepName);
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

        // Passes the information icon, the title, the description and the close string; the
        // remaining arguments are 0 or null.
        ActionDialog.newInstance(
                activity,
                R.drawable.ic_action_dialog_information,
                stepTitle,
                null,
                stepDescription,
                activity.getString(R.string.close),
                0,
                null,
                0,
                null,
                ActionDialog.Type.NORMAL
        ).show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Maps a step key to its description string; an unknown key yields an empty description.
     */
    private String mapWorkFlowStep(String step) {
        String stepDescription;
        switch (step) {
            case "application_form":
                stepDescription = getContext().getString(R.string.application_form_kyc_description);
                break;
            case "completed":
                stepDescription = getContext().getString(R.string.completed_kyc_description);
                break;
            case "organization_confirm":
                stepDescription = getContext().getString(R.string.organization_confirm_kyc_description);
                break;
            case "bank_authorization":
                stepDescription = getContext().getString(R.string.bank_authorization_kyc_description);
                break;
            default:
                stepDescription = "";
                break;
        }
        return stepDescription;
    }


    /**
     * Views are looked up once in field initializers, which run after super(itemView) returns.
     */
    public static class ViewHolder extends CoreViewHolder {

        private final TextView tvDate = findViewById(R.id.tv_date);
        private final View viewTopLine = findViewById(R.id.view_top_line);
        private final View viewBottomLine = findViewById(R.id.view_bottom_line);
        private final ImageView ivStep = findViewById(R.id.iv_step);
        private final View layoutStepTitleContainer = findViewById(R.id.layout_step_title_container);
        private final TextView tvStepTitle = findViewById(R.id.tv_step_title);
        private final ImageView ivStepLearnMore = findViewById(R.id.iv_step_learn_more);


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
