/*
 * Shows the settings list and rebuilds its SettingsAdapter whenever the state behind it may have
 * changed: after view state is restored and after some screens return. A RESULT_OK for request
 * code 20 adds a security record holding the returned PIN for the current user when none exists,
 * or removes the existing one. Request codes 27 to 30 only rebuild the list. Nothing is written to
 * the saved instance state.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SettingsAdapter;
import vn.velvatec.member.models.SecurityData;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;

public class SettingsFragment extends BaseFragment {

    private RecyclerView recyclerView;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_settings, container, false);
            findViews();
        }
        return root;
    }

    @Override
    public String getTitle() {
        // Reads the title from resources, so it needs the fragment to be attached to a context.
        return getContext().getString(R.string.settings);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The adapter is created here rather than in onCreateView; findViews has already set
        // recyclerView, since this callback runs after the view is created.
        recyclerView.setAdapter(new SettingsAdapter(getContext()));
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 20:
                    // The PIN is used only when no record exists; in the removal branch it is
                    // ignored.
                    final String pinCode = data.getStringExtra("PinCode");

                    // Store the PIN for the current user, or remove the stored one if present
                    final UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();

                    // Records are looked up by the user's telephone; a new one stores the
                    // telephone, the social id and the PIN.
                    SecurityData securityData = DatabaseService.getInstance().getSecurityData(userModel.getTelephone());
                    if (securityData == null) {
                        securityData = new SecurityData(userModel.getTelephone(), userModel.getSocialId(), pinCode);
                        DatabaseService.getInstance().addOrUpdateSecurityData(securityData);
                    } else {
                        DatabaseService.getInstance().removeSecurityData(securityData.getId());
                    }

                    // A new adapter is built so the list shows the added or removed record.
                    recyclerView.setAdapter(new SettingsAdapter(getContext()));

                    break;
                case 27:
                case 28:
                case 29:
                case 30:
                    // These results need no data change here, only a rebuilt list.
                    recyclerView.setAdapter(new SettingsAdapter(getContext()));
                    break;
            }
        }
    }

    @Override
    public String getScreenName() {
        // Returns a fixed name for this screen.
        return "SettingsScreen";
    }
}
