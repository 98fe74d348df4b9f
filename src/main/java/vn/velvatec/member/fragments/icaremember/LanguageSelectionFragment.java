/*
 * Shows a fixed list of four languages in a RecyclerView. On continue it switches the app
 * language, saves the language code in preferences and stores the chosen Website in the shared
 * member body. initData builds the list, and the adapter is recreated in onViewStateRestored so
 * its selection matches the body.
 */
package vn.velvatec.member.fragments.icaremember;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.WebsiteAdapter;
import vn.velvatec.member.services.PreferenceService;

public class LanguageSelectionFragment extends BaseNewMemberFragment {
    private RecyclerView recyclerView;
    private WebsiteAdapter adapter;

    /**
     * Filled by initData. The adapter is handed this same list.
     */
    private List<Website> data = new ArrayList<>();

    /**
     * The Website last stored in the body, used only to preselect a row.
     */
    private Website language;

    @Override
    protected int getContentView() {
        return R.layout.fragment_language_selection;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.choose_your_language);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initData();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null)
            language = iCareMemberBody.getLanguage();

        // A new adapter is built on each restore, so the preselected row follows the body, which
        // may have changed since the last visit.
        adapter = new WebsiteAdapter(getContext(), data);
        adapter.setSelected(language);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void actionContinue() {
        // Needs a selected row. isValidateFields reports an empty selection with a snackbar.
        String languageCode = adapter.getSelected().getLanguageCode();
        // The language is switched and saved before the body is updated and the base class moves
        // on.
        MOVIMemberApp.getInstance().changeLanguage(languageCode);
        PreferenceService.getInstance(getContext()).setLanguageCode(languageCode);

        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            iCareMemberBody.setLanguage(adapter.getSelected());
        }
        super.actionContinue();
    }

    @Override
    protected boolean isValidateFields() {
        if (adapter.getSelected() == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_language_empty));
            return false;
        }
        return super.isValidateFields();
    }

    private void initData() {
        // The four entries read the string array at indexes 0 to 3, so the array needs at least
        // four items in this order. Each Website pairs two codes with the label at the same index.
        String[] arr = getContext().getResources().getStringArray(R.array.language);
        data.clear();
        data.add(new Website("uk", "en", arr[0]));
        data.add(new Website("kh", "km", arr[1]));
        data.add(new Website("vn", "vi", arr[2]));
        data.add(new Website("la", "lo", arr[3]));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
