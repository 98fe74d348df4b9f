/*
 * Shows the content pages whose type ends in an "ecommerce" segment as a vertical list. onCreate
 * binds the views, sets up the list and asks the gateway service for the pages. A successful
 * response with a list is first stored on the app object as a whole and then filtered for display.
 * A failure is ignored, so the list stays empty.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviTermAndConditionAdapter;
import vn.velvatec.member.models.mobilegateway.MoviIssueModel;
import vn.velvatec.member.models.mobilegateway.response.ListCMSPageResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;

public class SupplierAndProductActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvListCmsPage;
    private MoviTermAndConditionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_and_product);
        findViews();
        initData();
        getData();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        rvListCmsPage = findViewById(R.id.rv_list_cms_page);
    }

    private void initData() {
        // The back image uses the activity itself as its click listener, handled in onClick below.
        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.menu_account_supplier_and_product));
        rvListCmsPage.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void getData() {
        getListCMSPage();
    }

    private void setListCMSPage(List<MoviIssueModel> moviIssueModels) {
        // A type is split on "_" and only its last segment is compared, ignoring case. For
        // example, "terms_ecommerce" is kept and "ecommerce_terms" is dropped, while a type with
        // no underscore is compared whole, so "ECOMMERCE" is kept.
        List<MoviIssueModel> listCMS = new ArrayList<>();
        for (int i = 0; i < moviIssueModels.size(); i++) {
            String type = moviIssueModels.get(i).getType();
            String[] typeParts = type.split("_");
            if (typeParts[typeParts.length - 1].equalsIgnoreCase("ecommerce")) {
                listCMS.add(moviIssueModels.get(i));
            }
        }
        // Each successful load builds a new adapter over the filtered list rather than updating an
        // old one.
        adapter = new MoviTermAndConditionAdapter(this, listCMS);
        rvListCmsPage.setAdapter(adapter);
    }

    private void getListCMSPage() {
        MobileGatewayService.getInstance().listCMSPage(10, new Callback<ListCMSPageResponse>() {
            @Override
            public void onSuccess(ListCMSPageResponse listCMSPageResponse) {
                // A response without a list returns early, before anything is cached or drawn. The
                // cached copy holds every page, not just the filtered ones.
                if (listCMSPageResponse.getList() == null) {
                    return;
                }
                MOVIMemberApp.getInstance().setCmsPageList(listCMSPageResponse);
                setListCMSPage(listCMSPageResponse.getList());
            }

            @Override
            public void onFailed(Throwable ex) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "SupplierAndProductScreen";
    }
}
