/*
 * Lists the support issue types for one category, loaded from MagentoService, and routes the user
 * into ticket creation. loadDataFromServer filters the returned list by category, stores it in
 * issueModels and shows it through IssueAdapter. Category 4 removes special types or jumps
 * straight to one, category 3 prunes by the order's status, and category 10 may open ticket
 * creation at once. When a first load opens nothing, openSelectedIssue can open a preselected
 * type. Ticket creation answers under request code 3 and ticket detail under 10, and the chain
 * ends by passing the result to this screen's caller.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.IssueAdapter;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;

public class ListIssueActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance. Each category-4 load without an issue type
     * appends the hd13 and hd14 issues it removes.
     */
    public static List<IssueModel> specialIssues = new ArrayList<>();

    /**
     * Drives the title, the server query and the filtering rules. It defaults to 0, which matches
     * no title case.
     */
    private int categoryId;
    private Order order;
    private String issueType, selectedIssueType;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout layoutRefresh;
    private IssueAdapter adapter;
    private List<IssueModel> issueModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_issue);

        categoryId = getIntent().getIntExtra("CategoryId", 0);
        order = (Order) getIntent().getSerializableExtra("Order");
        issueType = getIntent().getStringExtra("IssueType");
        selectedIssueType = getIntent().getStringExtra("SelectedIssueType");

        // Only categories 2, 3, 4, 10 and 13 set a title; any other category keeps the default.
        switch (categoryId) {
            case 2:
                setTitle(getString(R.string.installment_issue));
                break;
            case 3:
                setTitle(getString(R.string.sale_order_issue));
                break;
            case 4:
                setTitle(getString(R.string.credit_issue));
                break;
            case 10:
                setTitle(R.string.generic_issues);
                break;
            case 13:
                setTitle(R.string.personal_information_update);
                break;
        }

        findViews();
        loadDataFromServer(LoadingMode.FIRST_LOAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A create-ticket result without a "Type" extra opens the ticket detail for the
                // returned id (-1 if it is absent) under request 10. A result that has a "Type",
                // or that has no data, is passed straight to the caller.
                case 3:
                    if (data != null && data.getStringExtra("Type") == null) {
                        Intent intent = new Intent(this, DetailTicketActivity.class);
                        intent.putExtra("TicketId", data.getLongExtra("TicketId", -1L));
                        startActivityForResult(intent, 10);
                    } else {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
                // The detail screen's result is forwarded unchanged and this screen closes.
                case 10:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    @Override
    public String getScreenName() {
        return "ListIssueScreen";
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(LoadingMode.REFRESH);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadDataFromServer(final LoadingMode mode) {
        // Only the first load shows the full-screen progress; a refresh already has the swipe
        // indicator showing.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                break;
        }

        MagentoService.getInstance().getListIssue(categoryId, new Callback<List<IssueModel>>() {

            @Override
            public void onSuccess(List<IssueModel> data) {
                boolean openedGeneric = false;
                switch (categoryId) {
                    case 4:
                        for (int i = 0; i < data.size(); i++) {

                            // With an issue type given, each matching issue opens ticket creation
                            // and closes this screen. The rest of onSuccess still runs and sets up
                            // the list.
                            if (Utils.isNotEmpty(issueType)) {
                                if (data.get(i).getType().equalsIgnoreCase(issueType)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("Issue", data.get(i));
                                    MOVIMemberApp.getInstance().startActivity(CreateTicketActivity.class, bundle);
                                    finish();
                                }
                            } else if (data.get(i).getType().equalsIgnoreCase("hd13") || data.get(i).getType().equalsIgnoreCase("hd14")) {
                                // Move special issues out of the shown list
                                specialIssues.add(data.remove(i));
                                // Steps back so the item that moved into this index is checked
                                // too. For [a, hd13, hd14, b], removing hd13 at index 1 shifts
                                // hd14 to 1, and i-- makes the next pass look at it.
                                i--;
                            }
                        }
                        break;
                    case 3:

                        // Filtering applies only to a non-empty list with an order. The loop walks
                        // from the end so that removals don't shift items still to be visited.
                        ClientParams params = PreferenceService.getInstance(ListIssueActivity.this).getClientParams();
                        if(Utils.isNotEmpty(data) && order != null) {
                            for (int i = data.size() - 1; i >= 0; i--) {
                                IssueModel issueModel = data.get(i);
                                if (order.getStatus() == Status.canceled && issueModel.getType().equalsIgnoreCase("hd_cancel_order")) {
                                    data.remove(i);
                                    continue;
                                }
                                // These type lists are matched case-sensitively, unlike the
                                // equalsIgnoreCase checks around them.
                                if(order.getStatus() != Status.delivered &&  Arrays.asList("hd3","return_order_ticket", "after_sale_02").contains(issueModel.getType())){
                                    data.remove(i);
                                    continue;
                                }
                                // For a delivered order, return tickets are hidden when the first
                                // sale item's SKU is in the client's ignore list. Only that first
                                // item is checked.
                                if ( (order.getStatus() == Status.delivered && params != null && Utils.isNotEmpty(params.getIgnoreSkus()) && Utils.isNotEmpty(order.getSaleItems()) && params.getIgnoreSkus().contains(order.getSaleItems().get(0).getSku()))
                                        && issueModel.getType().equalsIgnoreCase("return_order_ticket")) {
                                    data.remove(i);
                                    continue;
                                }
                                // Together with the checks above, a delivered order keeps hd3 and
                                // after-sale issues but loses hd1, hd2 and cancel-order.
                                if(order.getStatus() == Status.delivered && Arrays.asList("hd1", "hd2", "hd_cancel_order").contains(issueModel.getType())){
                                    data.remove(i);
                                    continue;
                                }
                            }
                        }
                        break;
                    case 10:
                        // When generic_01 exists, the first load opens ticket creation directly for
                        // result 3. The list is still set up behind it.
                        if (mode == LoadingMode.FIRST_LOAD && Utils.isNotEmpty(data)) {
                            for (IssueModel model : data) {
                                if (model.getType().equalsIgnoreCase("generic_01")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("Issue", model);
                                    bundle.putSerializable("Order", order);
                                    Intent intent = new Intent(ListIssueActivity.this, CreateTicketActivity.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 3);
                                    // Stops openSelectedIssue from opening a second ticket screen
                                    // over this one.
                                    openedGeneric = true;
                                    break;
                                }
                            }
                        }
                        break;
                }

                // Kept for openSelectedIssue, which searches this filtered list.
                issueModels = data;

                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter = new IssueAdapter(ListIssueActivity.this, data, order);
                        recyclerView.setAdapter(adapter);
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        // Refresh reuses the adapter created by the first load instead of building
                        // a new one.
                        adapter.refresh(data);
                        break;
                }
                // This runs only after the first successful load.
                if (mode == LoadingMode.FIRST_LOAD && !openedGeneric) {
                    openSelectedIssue();
                }
            }

            @Override
            public void onFailed(Throwable cause) {
                switch (mode) {
                    case FIRST_LOAD:
                        // A failed first load shows an error view whose retry repeats the first
                        // load. A failed refresh only stops the indicator and shows the message.
                        showError(cause.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(cause.getMessage());
                        break;
                }
            }

        });
    }

    /**
     * Opens ticket creation for the type passed as "SelectedIssueType", compared
     * case-insensitively. With several matches the last one wins, because the loop doesn't stop
     * early. It uses request code 3, the code onActivityResult handles for ticket creation.
     * Nothing opens when the type is absent or missing from the list.
     */
    private void openSelectedIssue() {
        if (selectedIssueType != null && !selectedIssueType.isEmpty()) {
            IssueModel selectedIssue = null;
            for (int i = 0; i < issueModels.size(); i ++){
                if (issueModels.get(i).getType().equalsIgnoreCase(selectedIssueType)){
                    selectedIssue = issueModels.get(i);
                }
            }
            if(selectedIssue != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("Issue", selectedIssue);
                bundle.putSerializable("Order", order);
                MOVIMemberApp.getInstance().startActivityForResult(CreateTicketActivity.class, bundle, 3);
            }
        }
    }
}
