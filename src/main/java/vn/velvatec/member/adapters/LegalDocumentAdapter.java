/*
 * Shows a list of legal documents as rows with just a title. Tapping a row opens a detail screen
 * with the whole document when it has a non-empty download URL; otherwise it shows an information
 * dialog over the current activity. Each click goes through the app singleton, so the adapter
 * keeps no state beyond its list.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.TermAndConditionDetailActivity;

public class LegalDocumentAdapter extends ArrayRecyclerAdapter<LegalDocumentUrl, LegalDocumentAdapter.ViewHolder> {
    public LegalDocumentAdapter(Context context, List<LegalDocumentUrl> data) {
        super(context, data);
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_term_and_condition, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        LegalDocumentUrl documentUrl = getItem(position);
        holder.tvTitle.setText(documentUrl.getTitle());
        // The listener captures this position's document, so a recycled holder gets a fresh
        // listener on every bind and never acts on the previous row's item.
        holder.itemView.setOnClickListener(v -> {
            MOVIMemberApp movi = MOVIMemberApp.getInstance();
            // An empty download URL skips the detail screen and shows the dialog with the generic
            // error string, titled with the information string.
            if(!documentUrl.getDownloadUrl().isEmpty()) {
                Bundle b = new Bundle();
                // The document is put into the bundle whole, as a Serializable under the key
                // "Document Url".
                b.putSerializable("Document Url", documentUrl);
                movi.startActivityForResult(TermAndConditionDetailActivity.class, b, 56);
            }else {
                BaseActivity activity = movi.getCurrentActivity();
                InformationDialog dialog = InformationDialog.newInstance(getContext(), getContext().getString(R.string.information), getContext().getString(R.string.error), 0);
                dialog.show(activity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    public static class ViewHolder extends CoreViewHolder {
        private final TextView tvTitle;
        public ViewHolder(View view) {
            super(view);
            tvTitle = findViewById(R.id.tv_title);
        }
    }
}
