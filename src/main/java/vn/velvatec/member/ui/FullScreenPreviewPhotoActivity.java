/*
 * Shows a list of upload documents full screen in a ViewPager2, with one tab per document and a
 * title reading "position of count". Tab selection and page swipes update each other through two
 * listeners. Every one of these listeners also restyles the tabs and resets the title. In
 * FULL_FEATURE mode, which is the default when no type is given, a remove button asks for
 * confirmation and then drops the current document. Removing the last document, or pressing back,
 * returns FieldKey, the current list and the type as RESULT_OK. Position, list, key and type come
 * from the intent on first launch and from saved state after recreation.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.FullScreenPreviewPhotoViewPagerAdapter;
import vn.velvatec.member.dialogs.ConfirmRemovePhotoDialog;
import vn.velvatec.member.utils.AppUtils;

public class FullScreenPreviewPhotoActivity extends BaseActivity {

    public enum Type {
        FULL_FEATURE, VIEW_ONLY
    }

    public static final String TAG = "FullScreenPreviewPhotoActivity";
    private ImageView imgBack;
    private TextView tvTitle;
    private View layoutRemove;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private List<UploadDocument> uploadDocuments;
    /**
     * The page to open on; out-of-range values are clamped to the last document in moveToPosition.
     */
    private int currentPosition;
    private int nextStartupPosition = 0;
    private String fieldKey;
    private ConfirmRemovePhotoDialog.ConfirmRemovePhotoDialogListener removePhotoListener;
    private Type type;
    private FullScreenPreviewPhotoViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_preview_photo);
        if (savedInstanceState == null) {
            currentPosition = getIntent().getIntExtra("Position", 0);
            // From here on the list must be non-null, because setData reads its size right away.
            uploadDocuments = (ArrayList<UploadDocument>) getIntent().getSerializableExtra("Document Url");
            fieldKey = getIntent().getStringExtra("FieldKey");
            type = (Type) getIntent().getSerializableExtra("Type");
        } else {
            currentPosition = savedInstanceState.getInt("Position");
            uploadDocuments = (ArrayList<UploadDocument>) savedInstanceState.getSerializable("Document Url");
            fieldKey = savedInstanceState.getString("FieldKey");
            type = (Type) savedInstanceState.getSerializable("Type");
        }
        findViews();
        setData();
    }

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.tv_title);
        layoutRemove = findViewById(R.id.layout_remove);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    protected void setData() {
        // A missing type is treated as FULL_FEATURE and stored, so it is also what gets returned
        // and saved.
        if (type == null) {
            type = Type.FULL_FEATURE;
        }
        switch (type) {
            case FULL_FEATURE:
                layoutRemove.setVisibility(View.VISIBLE);
                break;
            case VIEW_ONLY:
                layoutRemove.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Adds 1 to the zero-based index for display, so position 0 of 3 shows as 1 of 3.
        tvTitle.setText(getString(R.string.photo_with_position, currentPosition + 1, uploadDocuments.size()));

        imgBack.setOnClickListener(this);
        layoutRemove.setOnClickListener(this);

        pagerAdapter = new FullScreenPreviewPhotoViewPagerAdapter(this, this, uploadDocuments);
        viewPager.setAdapter(pagerAdapter);

        // Adds one tab per document so tab indexes line up with pager indexes, which the listeners
        // below rely on.
        for (UploadDocument d : uploadDocuments) {
            tabLayout.addTab(tabLayout.newTab());
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Only tab 0 starts styled as selected; moveToPosition at the end of setData
                // restyles the tabs for the real start page.
                boolean isSelected = i == 0;
                tab.setCustomView(pagerAdapter.getTabView(isSelected));
            }
        }


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager, which in turn fires onPageSelected and restyles
                // every tab.
                viewPager.setCurrentItem(tab.getPosition());
                tvTitle.setText(getString(R.string.photo_with_position, tab.getPosition() + 1, uploadDocuments.size()));

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tvTitle.setText(getString(R.string.photo_with_position, position + 1, uploadDocuments.size()));
                // Swipes select the matching tab so both widgets show the same index.
                tabLayout.selectTab(tabLayout.getTabAt(position));
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        boolean isSelected = i == position;
                        View view = tab.getCustomView();
                        if (view != null) {
                            pagerAdapter.setTabView(FullScreenPreviewPhotoActivity.this, view, isSelected);
                        }
                    }
                }
            }
        });

        moveToPosition(currentPosition);

        // The dialog hands back the index it was opened with, which is the pager page current at
        // the time of the click.
        removePhotoListener = new ConfirmRemovePhotoDialog.ConfirmRemovePhotoDialogListener() {
            @Override
            public void onPositiveClick(int position) {
                removePhoto(position);
            }

            @Override
            public void onNegativeClick() {
                // do nothing
            }
        };
    }

    private void moveToPosition(int position) {
        // Clamps to the last index: a request for 5 with 3 documents goes to 2.
        position = Math.min(position, uploadDocuments.size() - 1);
        tvTitle.setText(getString(R.string.photo_with_position, position + 1, uploadDocuments.size()));
        viewPager.setCurrentItem(position);
        tabLayout.selectTab(tabLayout.getTabAt(position));
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // If the position is beyond the last tab, every tab is styled as selected;
                // otherwise only the tab at the position is.
                boolean isSelected = position >= tabLayout.getTabCount() || i == position;
                View view = tab.getCustomView();
                if (view != null) {
                    pagerAdapter.setTabView(FullScreenPreviewPhotoActivity.this, view, isSelected);
                }
            }
        }
    }

    /**
     * Builds a new list without the item at position rather than editing the old one; an index
     * outside the list keeps every item. With 4 documents, removing index 2 leaves 3, drops tab 2
     * and moves to index 1. Removing index 0 stays on index 0, which now shows the former second
     * document.
     */
    private void removePhoto(int position) {
        // Shows a generic error and changes nothing when there is no pager, no adapter or nothing
        // left to remove.
        if (viewPager == null || viewPager.getAdapter() == null || uploadDocuments == null || uploadDocuments.isEmpty()) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
            return;
        }
        List<UploadDocument> documents = new ArrayList<>();
        for (int i = 0; i < uploadDocuments.size(); i++) {
            if (i != position) {
                documents.add(uploadDocuments.get(i));
            }
        }

        uploadDocuments = documents;

        // Once the list is empty there is nothing to show, so the empty list goes back to the
        // caller and the screen closes.
        if (uploadDocuments.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("FieldKey", fieldKey);
            intent.putExtra("Document Url", (ArrayList<UploadDocument>) uploadDocuments);
            intent.putExtra("Type", type);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            removeTabAndViewPager(position);
            moveToPosition(position > 0 ? position - 1 : 0);
        }
    }

    /**
     * Removes the tab first and then gives the adapter the already reduced list; positions past
     * the last tab change neither.
     */
    public void removeTabAndViewPager(int position) {
        if (tabLayout.getTabCount() >= 1 && position < tabLayout.getTabCount()) {
            tabLayout.removeTabAt(position);
            pagerAdapter.setUploadDocuments(uploadDocuments);
        }
    }

    /**
     * Returns a new list of the current tabs; changing it does not add or remove tabs.
     */
    public List<TabLayout.Tab> getTabs() {
        List<TabLayout.Tab> tabs = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabs.add(tabLayout.getTabAt(i));
        }

        return tabs;
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            Intent intent = new Intent();
            intent.putExtra("FieldKey", fieldKey);
            intent.putExtra("Document Url", (ArrayList<UploadDocument>) uploadDocuments);
            intent.putExtra("Type", type);
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == layoutRemove) {
            ConfirmRemovePhotoDialog removePhotoDialog = ConfirmRemovePhotoDialog.newInstance(this, viewPager.getCurrentItem(), removePhotoListener);
            removePhotoDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page currently shown rather than the starting position, so recreation reopens
        // on what the user was viewing. Since the list saved next is the reduced one, removals
        // survive as well.
        outState.putInt("Position", viewPager != null ? viewPager.getCurrentItem() : currentPosition);
        outState.putSerializable("Document Url", (ArrayList<UploadDocument>) uploadDocuments);
        outState.putString("FieldKey", fieldKey);
        outState.putSerializable("Type", type);
    }

    @Override
    public String getScreenName() {
        return "FullScreenPreviewPhotoScreen";
    }
}
