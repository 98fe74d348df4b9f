/*
 * Lets the user search and pick one Property from a list passed as the "Data" parcelable extra,
 * and returns the choice as the "Data" result extra with RESULT_OK. Typed text goes to
 * PropertyAdapter.filter, and a row tap reported by the adapter sets the result and closes the
 * screen.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.velvatec.core.Utils;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PropertyAdapter;
import vn.velvatec.member.models.Property;

public class ListPropertyActivity extends BaseActivity {

    private EditText editSearch;
    private RecyclerView recyclerView;
    private PropertyAdapter adapter;
    private ArrayList<Property> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_property);

        data = getIntent().getParcelableArrayListExtra("Data");
        // With no list to show, the screen closes at once, and the return skips all view setup.
        if (Utils.isEmpty(data)) {
            finish();
            return;
        }

        // The optional "Title" extra replaces the default title only when it is non-empty.
        String title = getIntent().getStringExtra("Title");
        if (Utils.isNotEmpty(title)) {
            setTitle(title);
        }

        editSearch = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is attached before the adapter is assigned, so any text that arrives
                // first is ignored instead of filtered.
                if (adapter == null) return;
                adapter.filter(s.toString());
            }

        });

        adapter = new PropertyAdapter(this, data);
        adapter.setOnItemClickListener(new PropertyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Property property) {
                // Only the tapped item is returned; backing out leaves the result unset.
                Intent intent = new Intent();
                intent.putExtra("Data", property);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getScreenName() {
        return "ListPropertyScreen";
    }

}
