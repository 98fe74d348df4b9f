/*
 * Lists iCare member information forms as cards and routes a tap to the right screen according to
 * each form's state. Binding turns the state string into a label plus a status icon, colour filter
 * and background, and shows the form id, the status and the created date. Tapping a card does
 * nothing when there is no form id. Otherwise an in-progress or pre-approved form gets a dialog
 * that offers the comment screen, an approved or rejected form goes straight to the comment
 * screen, and any other state opens the edit screen for a result. The more button always opens the
 * comment screen through the same helper.
 */
package vn.velvatec.member.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.CommentInformationFormActivity;
import vn.velvatec.member.ui.UpdateICareMemberInformationActivity;

public class UpdateICareMemberFormAdapter extends ArrayRecyclerAdapter<ICareMember, UpdateICareMemberFormAdapter.ViewHolder> {

    public UpdateICareMemberFormAdapter(Context context, List<ICareMember> data) {
        super(context, data);
        // With load-more off, the list shows only the items passed to the constructor.
        setLoadMoreEnable(false);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_information_form, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final ICareMember item = getItem(position);

        String stateLabel;

        // Only four states have their own look, and every other state falls to the approved style.
        // For example, "pre_approved" is shown with the approved label and icon, even though the
        // tap handler treats it like "in_progress".
        switch (item.getState()) {
            case "pending":
                stateLabel = getContext().getString(R.string.pending);

                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_60);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimarySuperLight));
                holder.ivStatus.setBackgroundResource(R.drawable.bg_order_status_primary_super_light);
                break;
            case "in_progress":
                stateLabel = "Đang xử lý";

                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_61);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
                holder.ivStatus.setBackgroundResource(R.drawable.bg_order_status_primary);
                break;
            case "awaiting_more_info":
                stateLabel = "Cần bổ sung thông tin";

                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_62);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimarySuperLight));
                holder.ivStatus.setBackgroundResource(R.drawable.bg_order_status_primary_super_light);
                break;
            case "rejected":
                stateLabel = getContext().getString(R.string.rejected);

                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_56);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlueSuperLight));
                holder.ivStatus.setBackgroundResource(R.drawable.bg_order_status_black_blue_super_light);
                break;
            default:
                stateLabel = getContext().getString(R.string.approved);

                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_59);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlue));
                holder.ivStatus.setBackgroundResource(R.drawable.bg_order_status_black_blue);
                break;
        }

        // The form id line is hidden rather than left blank, so a recycled row from a form with an
        // id does not keep showing its old text.
        if (item.getiCareInformationFormId() != null) {
            holder.tvFormId.setVisibility(View.VISIBLE);
            holder.tvFormId.setText("Form ID: #" + item.getiCareInformationFormId());
        } else {
            holder.tvFormId.setVisibility(View.GONE);
        }
        holder.tvStatus.setText(String.format("%s : %s", getContext().getString(R.string.status), stateLabel));

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMore(item);
            }
        });

        // A member with no creation time shows the time of binding, so the date line is never
        // empty.
        Date date = item.getCreatedAt() != null ? item.getCreatedAt() : Calendar.getInstance().getTime();
        String createdDate = Utils.formatDate(date.getTime());

        holder.tvCreatedDate.setText(String.format("%s : %s", getContext().getString(R.string.created_date), createdDate));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A member without a form id has nothing to open, so taps on its card are ignored.
                if (item.getiCareInformationFormId() != null) {
                    // These states block editing, and the dialog's positive button opens the
                    // comment screen with the member's name and ids instead.
                    if ("in_progress".equalsIgnoreCase(item.getState()) || "pre_approved".equalsIgnoreCase(item.getState())) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.message)
                                .setMessage(R.string.information_form_can_not_edit)
                                .setNegativeButton(R.string.close, null)
                                .setPositiveButton(R.string.send_message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle b = new Bundle();
                                        b.putString("FullName", item.getFullName());
                                        b.putLong("ICareMemberId", item.getId());
                                        b.putLong("InformationFormId", item.getiCareInformationFormId() != null ? item.getiCareInformationFormId() : 0);
                                        MOVIMemberApp.getInstance().startActivity(CommentInformationFormActivity.class, b);
                                    }
                                })
                                .show();
                    } else if (Arrays.asList(new String[]{"approved", "rejected"}).contains(item.getState())) {
                        showDialogMore(item);
                    } else {
                        // Any remaining state, such as "pending" or "awaiting_more_info", opens
                        // the edit screen keyed by customer, organization and form id. The result
                        // comes back under request code 53.
                        Bundle b = new Bundle();
                        b.putLong("CustomerId", item.getCustomerId());
                        b.putLong("OrgId", item.getOrganizationId());
                        b.putLong("InformationFormId", item.getiCareInformationFormId());

                        MOVIMemberApp.getInstance().startActivityForResult(UpdateICareMemberInformationActivity.class, b, 53);
                    }
                }
            }
        });
    }

    /**
     * Opens the comment screen for a member. It is shared by the more button and by taps on
     * approved or rejected cards.
     */
    private void showDialogMore(final ICareMember item) {
        Bundle b = new Bundle();
        b.putString("FullName", item.getFullName());
        b.putLong("ICareMemberId", item.getId());
        // The "View" flag is true only for rejected forms.
        b.putBoolean("View", item.getState().equalsIgnoreCase("rejected"));
        // A missing form id is sent as 0, so the extra is always present.
        b.putLong("InformationFormId", item.getiCareInformationFormId() != null ? item.getiCareInformationFormId() : 0);

        MOVIMemberApp.getInstance().startActivity(CommentInformationFormActivity.class, b);
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvFormId;
        private ImageView ivStatus;
        private TextView tvStatus;
        private TextView tvCreatedDate;
        private TextView tvGadget;
        private ImageView btnMore;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFormId = findViewById(R.id.tv_form_id);
            ivStatus = findViewById(R.id.iv_status);
            tvStatus = findViewById(R.id.tv_status);
            tvCreatedDate = findViewById(R.id.tv_created_date);
            btnMore = findViewById(R.id.btn_more);
            tvGadget = findViewById(R.id.tv_gadget);
        }
    }
}
