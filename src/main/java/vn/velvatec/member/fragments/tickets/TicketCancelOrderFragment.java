/*
 * Order-cancellation ticket screen. It loads cancellation reasons from the service into a spinner
 * and builds the description from the chosen reason plus an optional comment. A comment is
 * required only while the comment section is visible.
 */
package vn.velvatec.member.fragments.tickets;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.models.CancellationReason;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class TicketCancelOrderFragment extends BaseTicketFragment {

    private Spinner spinReason;
    private View layoutComment;
    private EditText editComment;

    @Override
    protected void initViews() {
        super.initViews();
        spinReason = findViewById(R.id.spin_reason);
        layoutComment = findViewById(R.id.layout_comment);
        editComment = findViewById(R.id.edit_comment);
        // The second subtitle serves as the comment label, and getDescription reuses that text.
        tvSubTitle1.setText(getContext().getString(R.string.comment));
        // Fetches the reasons as soon as the views are bound, showing progress until the reply
        // arrives.
        getCancellationReason();
    }

    private void getCancellationReason() {
        showProgress();
        MagentoService.getInstance().getCancellationReason(new Callback<List<CancellationReason>>() {
            @Override
            public void onSuccess(List<CancellationReason> result) {
                showContent();
                // The spinner lists the returned reasons using each reason's toString.
                ArrayAdapter adapter = new ArrayAdapter(getContext(),android.R.layout.simple_list_item_1, result);
                spinReason.setAdapter(adapter);
            }

            @Override
            public void onFailed(Throwable e) {
                // The error state offers a retry button that repeats the same fetch.
                showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCancellationReason();
                    }
                });
            }
        });
    }

    @Override
    protected boolean isValidateFields() {
        // The comment is mandatory only while its section is shown; a hidden section is never
        // checked.
        if (layoutComment.getVisibility() == View.VISIBLE && editComment.getText().length() == 0) {
            editComment.setError(getContext().getString(R.string.error_empty_comment));
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    protected String getDescription() {
        // A null selection gives an empty reason. For example, label "Reason" with "Too slow"
        // selected gives "Reason: Too slow". With the comment shown and label "Comment", it
        // becomes "Reason: Too slow, Comment: " followed by the typed text.
        String result = String.format("%s: %s", tvSubTitle.getText().toString(), spinReason.getSelectedItem() == null ? "" : spinReason.getSelectedItem().toString());
        if (layoutComment.getVisibility() == View.VISIBLE) {
            result += String.format(", %s: %s", tvSubTitle1.getText().toString(), editComment.getText().toString());
        }

        return result;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_21;
    }
}
