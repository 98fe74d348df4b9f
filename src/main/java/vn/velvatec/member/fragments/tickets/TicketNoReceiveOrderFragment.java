/*
 * Base for tickets that take one free-text comment. The description joins the subtitle and the
 * comment, the parameters map the issue's first variable key to the comment, and validation
 * requires a comment. Subclasses swap the layout, which must contain edit_comment.
 */
package vn.velvatec.member.fragments.tickets;

import android.widget.EditText;

import com.google.gson.JsonObject;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class TicketNoReceiveOrderFragment extends BaseTicketFragment {

    protected EditText editComment;

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        editComment = findViewById(R.id.edit_comment);
    }

    @Override
    protected String getDescription() {
        // For example, subtitle "Order" and comment "late" give "Order: late".
        return String.format("%s: %s", tvSubTitle.getText().toString(), editComment.getText().toString());
    }

    @Override
    protected String getParams() {
        // With an empty comment, or an issue without variables, the base class builds the
        // parameters instead. For example, first key k and comment abc give {"k":"abc"}.
        if (Utils.isNotEmpty(editComment.getText().toString())) {
            JsonObject object = new JsonObject();
            if (Utils.isNotEmpty(issue.getVariables())) {
                object.addProperty(issue.getVariables().get(0).getKey(), editComment.getText().toString());
                return object.toString();
            }
        }
        return super.getParams();
    }

    @Override
    protected boolean isValidateFields() {
        if (adapter != null && adapter.getItemCount() > 1) return true;

        if (editComment.getText().length() == 0) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_fields_ticket_or_attach_file));
            return false;
        }

        return super.isValidateFields();
    }
}
