/*
 * Shows a list of choices passed in by the caller, filters it as the user types and returns the
 * item that is tapped. The title, the items, the currently selected value and a field key all come
 * from the intent. The adapter marks the selected value and receives every text change. Its click
 * listener finishes with the tapped item plus the unchanged field key, so a caller that uses this
 * screen for several fields can tell the answers apart.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.FlexibleSelectFieldAdapter;
import vn.velvatec.member.models.onboard.SelectItem;

public class SelectFieldActivity extends BaseActivity {

    private ImageView imgBack;
    private TextView tvScreenTitle;
    private RecyclerView recyclerView;

    private EditText editSearch;

    private String selectTitle;
    private String selected;
    private String fieldKey;
    private List<SelectItem> selectItems;

    private FlexibleSelectFieldAdapter adapter;
    private FlexibleSelectFieldAdapter.FlexibleSelectFieldListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_field);

        // This fixed title is separate from the on-screen title text, which setData takes from the
        // intent.
        setTitle(R.string.province);

        selectTitle = getIntent().getStringExtra("Title");
        // Unchecked cast: the caller has to put a serializable List of SelectItem under
        // "SelectField".
        selectItems = (List<SelectItem>) getIntent().getSerializableExtra("SelectField");
        selected = getIntent().getStringExtra("SelectItem");
        fieldKey = getIntent().getStringExtra("FieldKey");

        findViews();
        setData(selectItems);
    }

    private void findViews() {

        // ánh xạ view layout

        imgBack = findViewById(R.id.img_back);
        tvScreenTitle = findViewById(R.id.tv_screen_title);
        recyclerView = findViewById(R.id.recycler_view);
        editSearch = findViewById(R.id.edit_search);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each keystroke filters the adapter with the full text; before setData has created the
        // adapter the call is skipped.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Passing this compiles only because BaseActivity is a View.OnClickListener; the back
        // image is handled in onClick below.
        imgBack.setOnClickListener(this);
    }



    private void setData(List<SelectItem> selectItems) {

        tvScreenTitle.setText(selectTitle);


        // Picking an item finishes with RESULT_OK, the item under "SelectItem" and the original
        // "FieldKey".
        listener = new FlexibleSelectFieldAdapter.FlexibleSelectFieldListener() {
            @Override
            public void onItemClick(SelectItem selectItem) {
                Intent intent = new Intent();
                intent.putExtra("SelectItem", selectItem );
                intent.putExtra("FieldKey", fieldKey);;
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        adapter = new FlexibleSelectFieldAdapter(this, selectItems, listener, "FullScreenType");
        adapter.setSelected(selected);
        recyclerView.setAdapter(adapter);
    }



    @Override
    public void onClick(View v) {
        // The back image behaves like the system back button.
        if (v == imgBack) {
            onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "SelectFieldScreen";
    }
}
