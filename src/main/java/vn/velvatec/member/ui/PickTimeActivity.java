/*
 * Lets the user pick time slots for one preference received in the "Preference" extra, shown by
 * PickTimeAdapter in a two-column grid. Confirm sorts the chosen slots by start value, stores them
 * on the preference, replaces the current user's preference of the same type (matched
 * case-insensitively), saves the user and finishes with RESULT_OK and the updated preference.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;

import vn.velvatec.core.Utils;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PickTimeAdapter;
import vn.velvatec.member.models.PickTime;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;

public class PickTimeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CircularProgressButton btnConfirm;
    private PickTimeAdapter adapter;
    private UserModel.Preference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_time);
        setTitle(R.string.pick_a_time);
        preference = (UserModel.Preference) getIntent().getSerializableExtra("Preference");
        findViews();
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        btnConfirm = findViewById(R.id.btn_confirm);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Needs a non-null preference from the intent; the adapter starts from the times it
        // already holds.
        adapter = new PickTimeAdapter(this, preference.getTimes());
        recyclerView.setAdapter(adapter);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            // Confirm does nothing while Utils.isEmpty reports no selection.
            if (Utils.isEmpty(adapter.getSelected())) {
                return;
            }
            // Sorts the adapter's selected list in place, ascending by getFrom; e.g. slots
            // starting at 14 and 9 end up ordered 9, then 14.
            Collections.sort(adapter.getSelected(), new Comparator<PickTime>() {
                @Override
                public int compare(PickTime o1, PickTime o2) {
                    return o1.getFrom() - o2.getFrom();
                }
            });
            preference.setTimes(adapter.getSelected());
            actionUpdatePreference(preference);
        }
    }

    /**
     * If the user has no preference whose type matches, nothing is saved and the screen stays open
     * without a result.
     */
    private void actionUpdatePreference(UserModel.Preference newPreference) {
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        for (int i = 0; i < user.getPreferences(this).size(); i++) {
            if (user.getPreferences(this).get(i).getType().equalsIgnoreCase(newPreference.getType())) {
                user.getPreferences(this).set(i, newPreference);
                PreferenceService.getInstance(this).setUser(user);
                Intent data = new Intent();
                data.putExtra("Preference", newPreference);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
    }

    @Override
    public String getScreenName() {
        return "PickATimeScreen";
    }
}
