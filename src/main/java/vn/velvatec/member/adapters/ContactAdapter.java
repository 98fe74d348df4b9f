/*
 * Shows contacts by name and phone, filters on either field, and ends the current screen with the
 * tapped contact as its result. Filtering is switched on and load-more switched off at
 * construction. The base adapter calls compareFilter for each item while filtering.
 */
package vn.velvatec.member.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Contact;

public class ContactAdapter extends ArrayRecyclerAdapter<Contact, ContactAdapter.ViewHolder> {
    public ContactAdapter(Context context, List<Contact> data) {
        super(context, data);
        setFilter(true);
        setLoadMoreEnable(false);
    }

    @Override
    protected boolean compareFilter(Contact item, String keyword) {
        // The name and the keyword are lowercased and stripped of accents before comparing; the
        // phone is compared with the keyword exactly as given.
        return Utils.removeAccent(item.getName().toLowerCase()).contains(Utils.removeAccent(keyword.toLowerCase())) || item.getPhone().contains(keyword);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        Contact contact = getItem(position);
        holder.tvName.setText(contact.getName());
        holder.tvPhone.setText(contact.getPhone());
        // Each bind sets a new listener that captures this row's contact, so a reused row never
        // returns a contact from an earlier bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return the picked contact to the calling screen
                Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                Intent intent = new Intent();
                // Stored under the key "Contact"; whoever reads this result must use the same key.
                intent.putExtra("Contact", contact);
                // The result goes to whichever activity the app reports as current and is set
                // before finish, which Android needs to deliver it.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvName = findViewById(R.id.tv_name);
        private TextView tvPhone = findViewById(R.id.tv_phone);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
