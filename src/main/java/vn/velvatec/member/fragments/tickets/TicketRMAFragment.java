/*
 * A return-request form built from three pick lists and a free-text comment. The pick lists are
 * reason and desired resolution, both read from string arrays, and a drop-off centre. Centres come
 * from the local database, with a server fetch when the stored list is empty. Validation requires
 * all four values. `getRmaRequest` turns the picked texts, the chosen centre and the current user
 * into an `RmaRequest`, and `getDescription` renders the same values with localized labels.
 */
package vn.velvatec.member.fragments.tickets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.RmaRequest;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class TicketRMAFragment extends BaseTicketFragment {

    private LinearLayout layoutRmaReason, layoutDesiredResolution, layoutIcareCenter;
    private TextView tvRmaReason, tvDesiredResolution, tvIcareCenter;
    private EditText editComment;
    /**
     * Null until a centre is picked in the dialog. The dialog sets `tvIcareCenter` in the same
     * step, so the non-empty check on that label in `isValidateFields` is what guarantees a centre
     * was picked.
     */
    private ICareCenterModel iCareCenterSelected;

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_rma;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViews();
    }

    private void findViews() {
        layoutRmaReason = findViewById(R.id.layout_rma_reason);
        tvRmaReason = findViewById(R.id.tv_rma_reason);

        layoutDesiredResolution = findViewById(R.id.layout_desired_resolution);
        tvDesiredResolution = findViewById(R.id.tv_desired_resolution);

        layoutIcareCenter = findViewById(R.id.layout_icare_center);
        tvIcareCenter = findViewById(R.id.tv_icare_center);

        editComment = findViewById(R.id.edit_comment);

        layoutDesiredResolution.setOnClickListener(this);
        layoutIcareCenter.setOnClickListener(this);
        layoutRmaReason.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == layoutDesiredResolution) {
            showDialogDesiredResolution();
        } else if (view == layoutIcareCenter) {
            // Uses the stored list when it is non-empty. Otherwise it fetches from the server and
            // then shows the dialog.
            List<ICareCenterModel> iCareCenterModels = DatabaseService.getInstance().getICareCentersWithOutFactory();
            if (Utils.isNotEmpty(iCareCenterModels)) {
                showDialogICareCenter(iCareCenterModels);
            } else {
                loadICareCenterFromServer();
            }
        } else if (view == layoutRmaReason) {
            showDialogRmaReason();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected RmaRequest getRmaRequest() {
        // Built from the current screen state. Reason and resolution are sent as the displayed
        // string-array text, not as an index.
        RmaRequest rmaRequest = new RmaRequest();
        rmaRequest.setComment(editComment.getText().toString());
        rmaRequest.setCustomerId(MOVIMemberApp.getInstance().getCurrentUser().getId());
        rmaRequest.setDesiredResolution(tvDesiredResolution.getText().toString());
        // Needs a centre to have been picked, because `iCareCenterSelected` is dereferenced here.
        rmaRequest.setIcareAddressId(iCareCenterSelected.getAddressId());
        rmaRequest.setReason(tvRmaReason.getText().toString());
        // Only the first sale item's id is sent, wrapped in a one-element list. With no order or
        // no sale items, the item id is left unset.
        if (order != null && Utils.isNotEmpty(order.getSaleItems())) {
            rmaRequest.setSoItemId(Arrays.asList(order.getSaleItems().get(0).getSoItemId()));
        }
        rmaRequest.setStoreId(MOVIMemberApp.getInstance().getCurrentUser().getStoreId());
        return rmaRequest;
    }

    private void loadICareCenterFromServer() {
        MOVIMemberApp.getInstance().showProgressDialog();
        // The progress dialog opened above is hidden in both callbacks.
        MagentoService.getInstance().getListICareCenter(new Callback<List<ICareCenterModel>>() {
            @Override
            public void onSuccess(List<ICareCenterModel> data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // The returned data is not used; the list is read from `DatabaseService` again. If
                // that list is still empty, the dialog opens with no entries.
                showDialogICareCenter(DatabaseService.getInstance().getICareCentersWithOutFactory());
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // The throwable's message is shown as is.
                MOVIMemberApp.getInstance().showSnackBarMessage(error.getMessage());
            }

        });
    }

    private void showDialogRmaReason() {
        // Item index `i` in the dialog maps straight to the array entry, and that text is what
        // gets stored.
        final String[] items = getContext().getResources().getStringArray(R.array.rma_reason);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.rma_reason)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        tvRmaReason.setText(items[i]);
                    }
                })
                .show();
    }

    private void showDialogICareCenter(final List<ICareCenterModel> models) {
        // The names array runs parallel to `models`, so tapping entry `i` selects `models.get(i)`.
        final String[] items = new String[models.size()];
        for (int i = 0; i < models.size(); i++) {
            items[i] = models.get(i).getFullName();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.drop_off_icare_center)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        iCareCenterSelected = models.get(i);
                        tvIcareCenter.setText(items[i]);
                    }
                })
                .show();
    }

    private void showDialogDesiredResolution() {
        final String[] items = getContext().getResources().getStringArray(R.array.desired_resolution);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.desired_resolution)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        tvDesiredResolution.setText(items[i]);
                    }
                })
                .show();
    }

    @Override
    protected boolean isValidateFields() {
        // All four values must be non-empty before the base validation runs. An empty field shows
        // the same error message as the other ticket forms.
        if (tvDesiredResolution.getText().length() == 0
                || tvRmaReason.getText().length() == 0
                || tvIcareCenter.getText().length() == 0
                || editComment.getText().length() == 0) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_fields_ticket_or_attach_file));
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    protected String getDescription() {
        // Produces four "label: value" pairs separated by commas, for example "Reason: X, Desired
        // resolution: Y, …", with each label taken from string resources.
        return String.format("%s: %s, %s: %s, %s: %s, %s: %s",
                getContext().getString(R.string.rma_reason),
                tvRmaReason.getText().toString(),
                getContext().getString(R.string.desired_resolution),
                tvDesiredResolution.getText().toString(),
                getContext().getString(R.string.drop_off_icare_center),
                tvIcareCenter.getText().toString(),
                getContext().getString(R.string.comment),
                editComment.getText().toString());
    }
}
