/*
 * Renders onboarding groups, each as an optional title above its own nested list of fields driven
 * by a new FlexibleOnboardGroupFieldAdapter. The shared onboard body, draft data and field
 * listener are handed to every nested adapter. onBindItemViewHolder tags each nested list by its
 * kind of group and records the list and its adapter in two parallel lists. Upload results,
 * recapture requests and view-holder lookups are later routed through those records to field rows
 * that are on screen. Those lookups find only groups that have already been bound.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.http.FlexibleOnboardBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.R;
import vn.velvatec.member.models.onboard.B2BOnboardGroup;
import vn.velvatec.member.models.onboard.B2BOnboardGroupField;

public class FlexibleOnboardGroupAdapter extends ArrayRecyclerAdapter<B2BOnboardGroup, FlexibleOnboardGroupAdapter.ViewHolder> {
    /**
     * Passed as-is to each nested field adapter, so every group works on the same body and the
     * same draft data.
     */
    private FlexibleOnboardBody flexibleOnboardBody;
    private JsonObject draftData;
    private FlexibleOnboardGroupListener flexibleOnboardGroupListener;
    private FlexibleOnboardGroupFieldAdapter.FlexibleOnboardGroupFieldListener flexibleOnboardGroupFieldListener;
    /**
     * Kept index-aligned with flexibleOnboardGroupFieldRecyclerViews: the adapter at index i
     * belongs to the nested list at index i.
     */
    private List<FlexibleOnboardGroupFieldAdapter> flexibleOnboardGroupFieldAdapters = new ArrayList<>();
    private List<RecyclerView> flexibleOnboardGroupFieldRecyclerViews = new ArrayList<>();

    public FlexibleOnboardGroupAdapter(Context context) {
        super(context);
    }

    public FlexibleOnboardGroupAdapter(Context context, List<B2BOnboardGroup> items, FlexibleOnboardBody flexibleOnboardBody,
                                       JsonObject draftData, FlexibleOnboardGroupFieldAdapter.FlexibleOnboardGroupFieldListener flexibleOnboardGroupFieldListener) {
        super(context, items);
        this.flexibleOnboardBody = flexibleOnboardBody;
        this.draftData = draftData;
        this.flexibleOnboardGroupFieldListener = flexibleOnboardGroupFieldListener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = getInflater().inflate(R.layout.item_flexible_onboard_group, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(FlexibleOnboardGroupAdapter.ViewHolder holder, int position) {
        B2BOnboardGroup item = getItem(position);

        // The text is cleared as well as hidden, so a recycled holder never shows the title of the
        // group it showed before.
        if(item.getGroupName() != null && !item.getGroupName().isEmpty()) {
            holder.tvGroupTitle.setVisibility(View.VISIBLE);
            holder.tvGroupTitle.setText(item.getGroupName());
        } else {
            holder.tvGroupTitle.setText("");
            holder.tvGroupTitle.setVisibility(View.GONE);
        }

        if(item.getFields() != null && !item.getFields().isEmpty()) {
            String tag = getTag(item);

            holder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // A new field adapter is built on every bind, so field rows are rebuilt from
            // item.getFields() each time the group scrolls back into view.
            FlexibleOnboardGroupFieldAdapter adapter = new FlexibleOnboardGroupFieldAdapter(getContext(), item.getFields(), flexibleOnboardBody,
                    draftData, flexibleOnboardGroupFieldListener);

            holder.recyclerView.setAdapter(adapter);
            // The tag lets the photo methods pick a group by kind without scanning its fields
            // again.
            holder.recyclerView.setTag(R.id.TAG_B2B_GROUP_FIELD, tag);

            // Registered once per nested list, in first-bind order. The lookups scan these lists in that order.
            int index = flexibleOnboardGroupFieldRecyclerViews.indexOf(holder.recyclerView);
            if (index >= 0) {
                // A recycled nested list is already registered, so only its adapter is swapped,
                // which keeps both lists the same length and in step.
                flexibleOnboardGroupFieldAdapters.set(index, adapter);
            } else {
                flexibleOnboardGroupFieldRecyclerViews.add(holder.recyclerView);
                flexibleOnboardGroupFieldAdapters.add(adapter);
            }
        } else {
            // A group without fields detaches its adapter, clears its tag and drops its entry from
            // both lists at the same index, so later lookups skip it.
            holder.recyclerView.setAdapter(null);
            holder.recyclerView.setTag(R.id.TAG_B2B_GROUP_FIELD, null);
            int index = flexibleOnboardGroupFieldRecyclerViews.indexOf(holder.recyclerView);
            if (index >= 0) {
                flexibleOnboardGroupFieldRecyclerViews.remove(index);
                flexibleOnboardGroupFieldAdapters.remove(index);
            }
        }
    }

    // The first field with a special type decides the group's tag
    private String getTag(B2BOnboardGroup item) {
        // Example: for fields typed TEXT, BUTTON, EKYC the result is "BUTTON", because BUTTON
        // comes first. EKYC alone gives "BIOMETRICS", and a group with none of the three types
        // gives "NORMAL".
        List<B2BOnboardGroupField> fields = item.getFields();

        for (B2BOnboardGroupField field : fields) {
            switch (field.getFieldType()) {
                case "EKYC":
                    return "BIOMETRICS";
                case "BUTTON":
                    return "BUTTON";
                case "SOCIAL_DOC_OCR":
                    return "SOCIAL_DOC_OCR";
                default:
                    continue;
            }
        }

        return "NORMAL";
    }

    public void setPhotoToImageView(UploadBody uploadFileFromB2BResponse) {
        // Only the document type of the first extra-data entry decides the route.
        // PERSONAL_PORTRAIT goes to the portrait field. Every other type, including
        // BIOMETRIC_IMAGES and SOCIAL_ID, goes to the social-ID field.
        if(Utils.isNotEmpty(uploadFileFromB2BResponse.getExtraData())) {
            switch (uploadFileFromB2BResponse.getExtraData().get(0).getDocumentType()) {
                case "PERSONAL_PORTRAIT":
                        setPersonalPortraitPhotoImageView(uploadFileFromB2BResponse);
                    break;
                case "BIOMETRIC_IMAGES":
                        setSocialIDPhotoImageView(uploadFileFromB2BResponse);
                    break;
                case "SOCIAL_ID":
                        setSocialIDPhotoImageView(uploadFileFromB2BResponse);
                    break;
                default:
                        setSocialIDPhotoImageView(uploadFileFromB2BResponse);
            }
        }
    }

    /**
     * Looks only in nested lists tagged SOCIAL_DOC_OCR. It walks their fields in order and gives
     * the upload's position and asset URL to the first SOCIAL_DOC_OCR row. The method returns
     * without doing anything as soon as a position has no attached view holder, even if a later
     * list would match.
     */
    public void setSocialIDPhotoImageView(UploadBody uploadFileFromB2BResponse) {
        for(RecyclerView recyclerView : flexibleOnboardGroupFieldRecyclerViews) {
            String tag = (String) recyclerView.getTag(R.id.TAG_B2B_GROUP_FIELD);

            if(tag != null && tag.equalsIgnoreCase("SOCIAL_DOC_OCR")) {
                FlexibleOnboardGroupFieldAdapter adapter = (FlexibleOnboardGroupFieldAdapter) recyclerView.getAdapter();

                if (adapter != null) {
                    List<B2BOnboardGroupField> fields = adapter.getData();

                    for (int i = 0; i < fields.size(); i++) {
                        // RecyclerView returns null here for positions that are not laid out at
                        // the moment, such as rows scrolled off screen.
                        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = (FlexibleOnboardGroupFieldAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                        if (holder == null) {
                            return;
                        }

                        if (fields.get(i).getFieldType().equalsIgnoreCase("SOCIAL_DOC_OCR")) {
                            adapter.setSocialDocOCRPhotoToImageView(holder, uploadFileFromB2BResponse.getPosition(), uploadFileFromB2BResponse.getAssetUrl());
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as setSocialIDPhotoImageView, but it looks in BIOMETRICS-tagged lists for the
     * first EKYC row and passes only the asset URL.
     */
    public void setPersonalPortraitPhotoImageView(UploadBody uploadFileFromB2BResponse) {
        for(RecyclerView recyclerView : flexibleOnboardGroupFieldRecyclerViews) {
            String tag = (String) recyclerView.getTag(R.id.TAG_B2B_GROUP_FIELD);

            if(tag != null && tag.equalsIgnoreCase("BIOMETRICS")) {
                FlexibleOnboardGroupFieldAdapter adapter = (FlexibleOnboardGroupFieldAdapter) recyclerView.getAdapter();

                if (adapter != null) {
                    List<B2BOnboardGroupField> fields = adapter.getData();

                    for (int i = 0; i < fields.size(); i++) {
                        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = (FlexibleOnboardGroupFieldAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                        if (holder == null) {
                            return;
                        }

                        if (fields.get(i).getFieldType().equalsIgnoreCase("EKYC")) {
                            adapter.setUpPersonalPhotoToImageView(holder, uploadFileFromB2BResponse.getAssetUrl());
                            return;
                        }
                    }
                }
            }
        }

        return;
    }

    /**
     * Searches every registered list, whatever its tag, for the first on-screen row whose type
     * equals fieldType ignoring case. It returns null at the first unattached position instead of
     * looking further.
     */
    public FlexibleOnboardGroupFieldAdapter.ViewHolder getViewHolder(String fieldType) {
        for(RecyclerView recyclerView : flexibleOnboardGroupFieldRecyclerViews) {
            FlexibleOnboardGroupFieldAdapter adapter = (FlexibleOnboardGroupFieldAdapter) recyclerView.getAdapter();

            if(adapter != null) {
                List<B2BOnboardGroupField> fields = adapter.getData();

                for(int i = 0; i < fields.size(); i++) {
                    FlexibleOnboardGroupFieldAdapter.ViewHolder holder = (FlexibleOnboardGroupFieldAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                    if(holder == null) {
                        return null;
                    }

                    if (fields.get(i).getFieldType().equalsIgnoreCase(fieldType)) {
                        return holder;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Unlike the one-argument version, unattached rows are skipped and the search goes on. A null
     * or empty fieldType or fieldKey matches anything: ("", "email") returns the first visible row
     * keyed "email" in any group, and (null, null) returns the first visible row.
     */
    public FlexibleOnboardGroupFieldAdapter.ViewHolder getViewHolder(String fieldType, String fieldKey) {
        for (RecyclerView recyclerView : flexibleOnboardGroupFieldRecyclerViews) {
            FlexibleOnboardGroupFieldAdapter adapter = (FlexibleOnboardGroupFieldAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                List<B2BOnboardGroupField> fields = adapter.getData();

                for (int i = 0; i < fields.size(); i++) {
                    FlexibleOnboardGroupFieldAdapter.ViewHolder holder = (FlexibleOnboardGroupFieldAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                    if (holder == null) {
                        continue;
                    }

                    B2BOnboardGroupField b2BOnboardGroupField = fields.get(i);

                    if ((Objects.equals(fieldType, "") || fieldType == null || b2BOnboardGroupField.getFieldType().equalsIgnoreCase(fieldType))
                            && (Objects.equals(fieldKey, "") || fieldKey == null || b2BOnboardGroupField.getFieldKey().equalsIgnoreCase(fieldKey))) {
                        return holder;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Finds the first SOCIAL_DOC_OCR row in any registered list and asks its adapter to set it up
     * for recapture. It uses the same early stop at an unattached position as
     * getViewHolder(String).
     */
    public void reCaptureSocialIdPhoto() {
        for (RecyclerView recyclerView : flexibleOnboardGroupFieldRecyclerViews) {
            FlexibleOnboardGroupFieldAdapter adapter = (FlexibleOnboardGroupFieldAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                List<B2BOnboardGroupField> fields = adapter.getData();

                for (int i = 0; i < fields.size(); i++) {
                    FlexibleOnboardGroupFieldAdapter.ViewHolder holder = (FlexibleOnboardGroupFieldAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                    if (holder == null) {
                        return;
                    }

                    if (fields.get(i).getFieldType().equalsIgnoreCase("SOCIAL_DOC_OCR")) {
                        adapter.setupRecaptureSocialIdPhoto(holder);
                        return;
                    }
                }
            }
        }

        return;
    }

    public static class ViewHolder extends CoreViewHolder {
        private TextView tvGroupTitle;
        private RecyclerView recyclerView;
        private RecyclerView recyclerViewBottom;

        public ViewHolder(View itemView) {
            super(itemView);
            tvGroupTitle = findViewById(R.id.tv_group_title);
            recyclerView = findViewById(R.id.recycler_view);
            recyclerViewBottom = findViewById(R.id.recycler_view_bottom);
        }
    }

    public JsonObject getDraftData() {
        return draftData;
    }

    public interface FlexibleOnboardGroupListener {
        void startNextFragment();
        void startCapture(Boolean hasCaptured, int position, int resId);
        void startBiometrics();
        void startGetActionsList(FlexibleOnboardGroupFieldAdapter.ViewHolder holder);
    }
}
