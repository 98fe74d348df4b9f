/*
 * Abstract ticket-creation screen that a subclass fills with its own layout, description text and
 * optional checks, params and return request. The issue (and optional order) must be set before
 * the view is built, because view setup reads the issue straight away. Views the layout lacks stay
 * null and are skipped. Pressing send validates, animates the button, then creates a ticket
 * carrying the first attached photo. Each remaining photo then goes out as a separate reply before
 * the success step runs. The two feeling icons instead post a like or unlike vote and close the
 * activity.
 */
package vn.velvatec.member.fragments.tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.TicketType;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PhotoAdapter;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.MessageModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.RmaRequest;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.DetailTicketActivity;
import vn.velvatec.member.utils.AppUtils;

/**
 * Subclasses must supply the layout and the description; the params, return-request and validation
 * hooks are optional overrides.
 */
public abstract class BaseTicketFragment extends BaseFragment implements View.OnClickListener {

    protected TextView tvTitle, tvSubTitle, tvSubTitle1;
    protected WebView wvDescription;
    protected RecyclerView rvImages;
    protected TextView tvCurrency;
    protected CircularProgressButton btnSend;
    protected View ivFeelingSmile, ivFeelingSad;

    /**
     * Dereferenced without a null check in initViews, actionVote and actionSend, so setIssue must
     * run before the view is created; after recreation it comes back from the saved bundle
     * instead.
     */
    protected IssueModel issue;
    /**
     * Optional: when null the ticket is created with a null order id.
     */
    protected Order order;
    /**
     * Stays null until the camera and storage permissions are granted and initAskPermission runs,
     * which is why actionSend and the create callback check it.
     */
    protected PhotoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null root from the parent means the view already exists, so inflation and view
        // binding happen only once.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(getContentView(), container, false);
            initViews();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys "Issue" and "Order" must match the reads in onCreate, and both models must be
        // Serializable for putSerializable.
        outState.putSerializable("Issue", issue);
        outState.putSerializable("Order", order);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, where the fields come from setIssue and setOrder
        // instead.
        if (savedInstanceState != null) {
            issue = (IssueModel) savedInstanceState.getSerializable("Issue");
            order = (Order) savedInstanceState.getSerializable("Order");
        }
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        wvDescription = findViewById(R.id.wv_description);
        tvSubTitle = findViewById(R.id.tv_sub_title);
        tvSubTitle1 = findViewById(R.id.tv_sub_title_1);
        rvImages = findViewById(R.id.rv_images);
        tvCurrency = findViewById(R.id.tv_currency);
        btnSend = findViewById(R.id.btn_send);
        ivFeelingSmile = findViewById(R.id.iv_feeling_smile);
        ivFeelingSad = findViewById(R.id.iv_feeling_sad);
        // Every view lookup is null-checked, so each subclass layout can include only the widgets
        // it needs.
        if (tvTitle != null) {
            tvTitle.setText(issue.getTitle());
        }

        if (wvDescription != null) {
            // The issue content is rendered as HTML with no base URL and no history URL.
            wvDescription.loadDataWithBaseURL(null, issue.getContent(), "text/html", "UTF-8", null);
        }

        // Only the value of the first variable is shown; an empty or null variable list leaves the
        // subtitle as the layout defines it.
        if (tvSubTitle != null && Utils.isNotEmpty(issue.getVariables())) {
            IssueModel.Variable variable = issue.getVariables().get(0);
            tvSubTitle.setText(variable.getValue());
        }
        if (rvImages != null) {
            // If the permissions are already held, the photo list is set up at once; otherwise
            // they are requested and setup waits for the permission result.
            BaseTicketFragmentPermissionsDispatcher.initAskPermissionWithPermissionCheck(BaseTicketFragment.this);
        }
        if (tvCurrency != null) {
            tvCurrency.setText(MOVIMemberApp.getInstance().getCurrentUser().getCurrency(getContext()));
        }
        // The screen title depends on the layout: a send button means a form to fill in, and no
        // send button means an information-only page.
        if (btnSend != null) {
            btnSend.setOnClickListener(this);
            activity.setTitle(getContext().getString(R.string.tell_us_more));
        } else {
            activity.setTitle(getContext().getString(R.string.learn_more));
        }

        if (ivFeelingSad != null) {
            ivFeelingSad.setOnClickListener(this);
        }

        if (ivFeelingSmile != null) {
            ivFeelingSmile.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnSend) {
            // Validation runs before the progress animation, so a failed check leaves the button
            // idle.
            if (!isValidateFields()) return;

            // The request starts only once the button has finished morphing into its spinner; the
            // failure callback and createTicketSuccess return it to idle.
            btnSend.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                @Override
                public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                    actionSend();
                }
            });
        } else if (view == ivFeelingSad) {
            // Both feeling icons go through actionVote, with "unlike" for the sad icon and "like"
            // for the smile.
            actionVote("unlike");
        } else if (view == ivFeelingSmile) {
            actionVote("like");
        }
    }

    /**
     * The progress dialog is hidden on both outcomes. Success sets RESULT_OK and finishes the host
     * activity, and failure shows the error message in a snackbar.
     */
    private void actionVote(String feel) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().voteIssue(issue.getPageId(), feel, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; AppUtils turns the request code and intent into file paths.
        if (resultCode == Activity.RESULT_OK) {
            List<String> paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
            if (Utils.isNotEmpty(paths)) {
                // Every picked photo (the gallery allows several). Needs `adapter`, which exists
                // only after the permissions were granted.
                adapter.addPhoto(paths);
            }
        }
    }

    /**
     * The ticket type is chosen in two passes. The issue category sets a default, and a known
     * issue type then overrides it; for example, category "Credit" with type "hd14" ends up as
     * REFUND.
     */
    private void actionSend() {
        String title = issue.getTitle();
        String content = getDescription();
        String image = null;
        // Only the first photo is base64-encoded into the create request; any others are sent
        // afterwards as replies.
        if (adapter != null && Utils.isNotEmpty(adapter.getData())) {
            List<String> images = adapter.getData();
            image = Utils.base64Image(images.get(0));
        }
        Long orderId = null;
        if (order != null) {
            orderId = order.getId();
        }
        String params = getParams();
        TicketType type;
        // An unknown category falls back to GENERIC.
        switch (issue.getCategory()) {
            case "Sales Order":
                type = TicketType.SALES_ORDER;
                break;
            case "Credit":
                type = TicketType.CREDIT;
                break;
            case "Installment":
                type = TicketType.INSTALLMENT;
                break;
            case "Reset Pincode":
                type = TicketType.RESET_PINCODE;
                break;
            case "Personal Information":
                type = TicketType.UPDATE_PERSONAL_INFO;
                break;
            default:
                type = TicketType.GENERIC;
                break;
        }

        // An issue type not listed here keeps the type chosen from the category.
        switch (issue.getType()) {
            case "hd_cancel_order":
                type = TicketType.SALES_ORDER_CANCEL;
                break;
            case "cash_advance_question_01":
            case "top_up_question_01":
                type = TicketType.CASH_ADVANCE_TOPUP;
                break;
            case "return_order_ticket":
                type = TicketType.RMA_REQUEST;
                break;
            case "issue_with_bill":
            case "reduce_installment_type11":
                type = TicketType.UPDATE_LOAN_INSTALLMENT;
                break;
            case "hd14":
                type = TicketType.REFUND;
                break;
            case "generic_01":
                type = TicketType.GENERIC;
                break;
            case "hd13":
                type = TicketType.DEPOSIT_MONEY;
                break;
            case "hd3":
            case "after_sale_02":
                type = TicketType.AFTER_SALES_SERVICE;
                break;
        }
        RmaRequest rmaRequest = getRmaRequest();
        MagentoService.getInstance().createTicket(title, content, image, orderId, params, type, rmaRequest, null, new Callback<TicketModel>() {
            @Override
            public void onSuccess(TicketModel result) {
                // Removes the photo already sent with the ticket, so the list holds only the
                // photos still to upload. For example, with 3 photos the first goes with the
                // ticket and 2 remain for actionReply.
                if (adapter != null && Utils.isNotEmpty(adapter.getData())) {
                    adapter.getData().remove(0);
                }
                // With no photos left, or no photo list at all, the flow finishes at once.
                if (adapter == null || Utils.isEmpty(adapter.getData())) {
                    createTicketSuccess(result.getTicketId());
                } else {
                    actionReply(result.getTicketId());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // The button returns to idle so the user can press send again, and the attached
                // photos are kept.
                btnSend.idle();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    /**
     * Resets the button and opens the ticket detail screen with the new id and a "New" flag;
     * subclasses may replace this final step.
     */
    protected void createTicketSuccess(long ticketId) {
        btnSend.idle();
        Bundle data = new Bundle();
        data.putLong("TicketId", ticketId);
        data.putBoolean("New", true);
        MOVIMemberApp.getInstance().startActivity(DetailTicketActivity.class, data);
    }

    /**
     * Uploads the remaining photos one at a time as replies with empty text. Each photo is removed
     * before its upload, and the method calls itself on both success and failure, so a failed
     * upload does not stop the rest. When the list is empty it calls createTicketSuccess.
     */
    private void actionReply(long ticketId) {
        if (Utils.isEmpty(adapter.getData())) {
            createTicketSuccess(ticketId);
            return;
        }

        String image = Utils.base64Image(adapter.getData().remove(0));
        MagentoService.getInstance().replyMessage(ticketId, "", image, new Callback<MessageModel>() {
            @Override
            public void onSuccess(MessageModel result) {
                actionReply(ticketId);
            }

            @Override
            public void onFailed(Throwable e) {
                actionReply(ticketId);
            }
        });
    }

    @Override
    protected abstract int getContentView();

    /**
     * Text sent as the ticket content.
     */
    protected abstract String getDescription();

    /**
     * Extra fields as a string passed to createTicket; the default null sends none.
     */
    protected String getParams() {
        return null;
    }

    /**
     * Return-request payload for createTicket; the default null sends none.
     */
    protected RmaRequest getRmaRequest() {
        return null;
    }

    /**
     * Hook run before sending; returning false keeps the form open.
     */
    protected boolean isValidateFields() {
        return true;
    }

    public void setIssue(IssueModel issue) {
        this.issue = issue;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Called once the permissions are held; it builds the horizontal photo strip and the adapter
     * that holds the picked photos.
     */
    public void initAskPermission() {
        rvImages.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new PhotoAdapter(getContext());
        rvImages.setAdapter(adapter);
    }

    public void showDeniedPermission() {
        // Re-runs the permission check, which requests the permissions again while they are still
        // missing.
        BaseTicketFragmentPermissionsDispatcher.initAskPermissionWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which either builds the photo list or asks again.
        BaseTicketFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
