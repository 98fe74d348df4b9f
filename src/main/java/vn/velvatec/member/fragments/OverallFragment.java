/*
 * Builds the member dashboard. On the first view creation it inflates the layout and binds each
 * section. With a cached login response it starts separate asynchronous loads for the banner,
 * categories, promotions, credit summary, deals and top-sold products, and shows the cached
 * pending order plus the locally stored recently viewed and favorite lists. Without a cached login
 * it refreshes the user first and runs those loads from that callback. One order card serves both
 * a real pending order and a pre-order note: setLastPendingOrder picks which one it shows and sets
 * isOrderNote, and isOrderNote later decides what the cancel button does. Confirm and cancel go
 * through passcode screens started for a result and come back in onActivityResult by request code.
 * Event bus subscriptions re-run the refreshes.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ConsumerFinanceValidate;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.ICareMemberIdentifiers;
import vn.velvatec.core.models.b2b.PreOrderNote;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.models.mifos.InstallmentBody;
import vn.velvatec.core.models.mifos.PaymentSchedule;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CashAdvanceAdapter;
import vn.velvatec.member.adapters.ProductAdapter;
import vn.velvatec.member.adapters.ProductCategoryAdapter;
import vn.velvatec.member.adapters.PromotionAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.OrderCancelDialogFragment;
import vn.velvatec.member.events.DashboardRefreshEvent;
import vn.velvatec.member.events.OrderRefreshEvent;
import vn.velvatec.member.events.ProductFavoriteChangeEvent;
import vn.velvatec.member.events.RecentlyProductUpdateEvent;
import vn.velvatec.member.events.RegistrationFormEvent;
import vn.velvatec.member.models.CancellationReason;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.Direction;
import vn.velvatec.member.models.FarmerInfo;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.LoginResponse;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.models.ProductList;
import vn.velvatec.member.models.Promotion;
import vn.velvatec.member.models.PromotionBanner;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.AuthenticatePassCodeActivity;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.member.ui.SetUpPasswordActivity;
import vn.velvatec.member.utils.AppUtils;

public class OverallFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout layoutPromotionBanner;
    private ProgressBar pgPromotionBanner;
    private ImageView imgPromotionBanner;

    private ProductFilter productFilter;

    private LinearLayout layoutCategories;
    private ProgressBar pgCategories;
    private RecyclerView rvCategories;
    private ProductCategoryAdapter productCategoryAdapter;

    private View layoutApproveOrder;
    private ProgressBar progressLoadingOrderApprove;
    private LinearLayout layoutOrderApproveContent;
    private ImageView ivOrderApproveProduct;
    private TextView tvOrderApproveOrderId;
    private TextView tvOrderApproveProductName;
    private TextView tvOrderApproveTotalPrice;
    /**
     * Order shown in the approval card. It comes from the login response, from saved state or from
     * the server. The detail, confirm and cancel paths read its id and increment id without a null
     * check, so those buttons assume the card is showing a real order.
     */
    private Order lastPendingOrder;
    /**
     * Starts at -1 and stays there until loadOrderPendingCount succeeds. After that it holds the
     * server count, plus one when the member's pre-order note has status 1.
     */
    private int orderPendingCount = -1;
    private CircularProgressButton btnCancel;
    private CircularProgressButton btnConfirm;

    private LinearLayout layoutPromotionProducts;
    private ProgressBar progressPromotionProducts;
    private RecyclerView rvPromotionProducts;
    private PromotionAdapter promotionAdapter;

    private View layoutTopSold;
    private RecyclerView rvTopSold;
    private ProgressBar progressTopSold;

    private LinearLayout layoutSmartFinanceProduct;
    private ProgressBar progressSmartFinanceProduct;
    private RecyclerView rvSmartFinanceProduct;
    /**
     * Chooses the layout in loadSmartProductDataFromServer. When true, that method shows the
     * static cash advance banner. When false, it fetches the cash advance product list.
     */
    private boolean isFlexibleCashAdvance = true;

    private LinearLayout layoutPreOrderInfo;
    private TextView preOrderType;
    private TextView preOrderMethod;
    private TextView preOrderName;
    private TextView preOrderAddress;

    private View layoutRecentlyViewed;
    private TextView tvRecentlyViewed;
    private RecyclerView rvRecentlyViewed;

    private View layoutRelatedTo;
    private TextView tvRelatedTo;
    private RecyclerView rvRelatedTo;
    private ProgressBar progressLoadingRelatedTo;

    private View layoutDealsOfTheDay;
    private TextView tvDealsOfTheDay;
    private RecyclerView rvDealsOfTheDay;
    private ProgressBar progressDealsOfTheDay;

    private FloatingActionButton fabHelp;

    /**
     * Code of the reason picked in the cancel dialog. It is stored before the passcode screen
     * opens, because actionCancel sends it only after request 8 returns.
     */
    private String reasonCancel;

    private View btnZalo;
    private View layoutChatWith;
    private TextView tvChatWith;

    /**
     * Last promotion banner loaded. While it is null, taps on the banner image do nothing.
     */
    private PromotionBanner banner;

    /**
     * Result of the consumer finance check. Together with the two amounts and paymentDate below,
     * it feeds each new CashAdvanceAdapter. These fields are filled by separate asynchronous
     * calls, so an adapter built before they finish gets the defaults: null, 0.0, 0.0 and null.
     */
    private ConsumerFinanceValidate validate;
    private double availableCreditAmount;
    private double availableDueAmount;
    private String paymentDate;
    /**
     * Item most recently selected in the cash advance list; the adapter's selection listener sets
     * it.
     */
    private Product cashAdvanceValue;
    /**
     * True while the card shows a pre-order note instead of an order. The cancel button then asks
     * to cancel the note rather than opening the order cancel flow.
     */
    private boolean isOrderNote = false;
    /**
     * The note and its product are set by loadPreOrderNote and read by the note branch of
     * setLastPendingOrder.
     */
    private PreOrderNote preOrderNote;
    private PreOrderNote.PreOrderSummary.PreOrderProduct preOrderProduct;

    private View layoutFavoritesProduct;
    private RecyclerView rvFavorites;
    private ImageView imgCashAdvanceBanner;

    /**
     * Takes no arguments; all state is loaded once the view is created.
     */
    public static OverallFragment newInstance() {
        return new OverallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class returns an existing root, the whole setup below is skipped and that
        // view is returned unchanged. So the loads run only when the layout is inflated here.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_overall, container, false);
            // Must run before any loader, because every callback writes to the views that
            // findViews assigns.
            findViews();

            LoginResponse loginResponse = MOVIMemberApp.getInstance().getLoginResponse();
            //If logged in, show information
            if (loginResponse != null) {
                loadPromotionBanner();
                loadCategories(LoadingMode.FIRST_LOAD);

                // Replaces any order that onCreate restored from saved state with the one from the
                // cached login response.
                lastPendingOrder = loginResponse.getLastPendingOrder();
                loadPromotionProductsFromServer(LoadingMode.FIRST_LOAD);
                loadSummaryFromServer();
                loadDiscountProductsFromServer();
                loadTopSoldByOrg();

                // Draws the card right away from the cached order, while the network loads started
                // above are still running.
                setLastPendingOrder(lastPendingOrder);
                setRecentlyViewed();
                setFavoritesProduct();
            } else {
                //Refresh customer information
                refreshCustomerInfo();
            }



            // The chat button and label appear only when the user has farmer info with a non-empty
            // OA id. The label shows the OA name and hides itself after 5000 ms; the button stays
            // visible.
            UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getFarmerInfo() != null && Utils.isNotEmpty(currentUser.getFarmerInfo().getFarmerOAId())) {
                btnZalo.setVisibility(View.VISIBLE);
                layoutChatWith.setVisibility(View.VISIBLE);
                tvChatWith.setText(getString(R.string.format_chat_with, currentUser.getFarmerInfo().getFarmerOAName()));
                // The delayed hide runs on the main thread through the view's own handler. It
                // changes only the label, not the button.
                layoutChatWith.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutChatWith.setVisibility(View.GONE);
                    }
                }, 5000);
            } else {
                btnZalo.setVisibility(View.GONE);
                layoutChatWith.setVisibility(View.GONE);
            }


        }
        return root;
    }

    /**
     * Runs before onCreateView and restores the order saved under the "LastPendingOrder" key.
     * onCreateView overwrites it whenever a login response is cached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            lastPendingOrder = (Order) savedInstanceState.getSerializable("LastPendingOrder");
        }
    }

    /**
     * Stores the order as a Serializable under the same key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("LastPendingOrder", lastPendingOrder);
    }

    /**
     * An event with a null target refreshes every subscribed instance. An event that names a
     * fragment refreshes only that one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(DashboardRefreshEvent event) {
        if(event.getFragment() == null || event.getFragment() == this) {
            refreshCustomerInfo();
        }
    }

    /**
     * Any order refresh event triggers a full refresh; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationOrderRefreshEvent(OrderRefreshEvent event) {
        refreshCustomerInfo();
    }

    /**
     * Rebuilds the recently viewed and related sections from the local database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentlyProductUpdate(RecentlyProductUpdateEvent event) {
        setRecentlyViewed();
    }

    /**
     * Rebuilds the favorites section from the local database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductFavoriteChangeEvent(ProductFavoriteChangeEvent event) {
        setFavoritesProduct();
    }

    /**
     * Binds the section views. Categories use a three-column vertical grid; every other list
     * scrolls horizontally. Here this fragment becomes the click listener for the banner, cancel,
     * confirm, help and chat views. The order card gets its listener in setLastPendingOrder, and
     * the cash advance banner gets its listener in loadSmartProductDataFromServer.
     */
    private void findViews() {
        layoutPromotionBanner = findViewById(R.id.layout_promotion_banner);
        pgPromotionBanner = findViewById(R.id.progress_promotion_banner);
        imgPromotionBanner = findViewById(R.id.img_promotion_banner);
        imgPromotionBanner.setOnClickListener(this);

        layoutCategories = findViewById(R.id.layout_categories);
        pgCategories = findViewById(R.id.progress_categories);
        rvCategories = findViewById(R.id.rv_categories);
        GridLayoutManager mLayoutManagerCategory = new GridLayoutManager(getContext(), 3);
        mLayoutManagerCategory.setOrientation(GridLayoutManager.VERTICAL);
        rvCategories.setLayoutManager(mLayoutManagerCategory);

        layoutApproveOrder = findViewById(R.id.layout_order);
        progressLoadingOrderApprove = findViewById(R.id.progress_loading_order_approve);
        layoutOrderApproveContent = findViewById(R.id.layout_order_approve_content);
        ivOrderApproveProduct = findViewById(R.id.iv_order_approve_product);
        tvOrderApproveOrderId = findViewById(R.id.tv_order_approve_order_id);
        tvOrderApproveProductName = findViewById(R.id.tv_order_approve_product_name);
        tvOrderApproveTotalPrice = findViewById(R.id.tv_order_approve_total_price);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        // Indeterminate mode lets actionConfirm and actionCancel show a spinning state while their
        // requests run.
        btnCancel.setIndeterminateProgressMode(true);
        btnConfirm.setIndeterminateProgressMode(true);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        layoutPromotionProducts = findViewById(R.id.layout_promotion_products);
        progressPromotionProducts = findViewById(R.id.progress_promotion_products);
        rvPromotionProducts = findViewById(R.id.rv_promotion_products);
        LinearLayoutManager mLayoutManagerPromotionProduct = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvPromotionProducts.setLayoutManager(mLayoutManagerPromotionProduct);

        layoutPreOrderInfo = findViewById(R.id.layout_pre_order_info);
        preOrderType = findViewById(R.id.pre_order_type);
        preOrderMethod = findViewById(R.id.pre_order_method);
        preOrderName = findViewById(R.id.pre_order_name);
        preOrderAddress = findViewById(R.id.pre_order_address);

        layoutSmartFinanceProduct = findViewById(R.id.layout_dashboard_smart_finance_product);
        progressSmartFinanceProduct = findViewById(R.id.progress_smart_finance_product);
        rvSmartFinanceProduct = findViewById(R.id.rv_smart_finance_product);
        LinearLayoutManager mLayoutManagerSmartFinanceProduct = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvSmartFinanceProduct.setLayoutManager(mLayoutManagerSmartFinanceProduct);
        // The smart finance section is hidden for a signed-in user whose country code is not "vn",
        // compared without case. The country code must be non-null when a user is present.
        if (MOVIMemberApp.getInstance().getCurrentUser() != null && !MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn")) {
            layoutSmartFinanceProduct.setVisibility(View.GONE);
        }

        layoutRecentlyViewed = findViewById(R.id.layout_recently_viewed);
        tvRecentlyViewed = findViewById(R.id.tv_recently_viewed);
        rvRecentlyViewed = findViewById(R.id.rv_recently_viewed);
        LinearLayoutManager mLayoutManagerRecentlyViewed = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRecentlyViewed.setLayoutManager(mLayoutManagerRecentlyViewed);

        layoutRelatedTo = findViewById(R.id.layout_related_to);
        tvRelatedTo = findViewById(R.id.tv_related_to);
        rvRelatedTo = findViewById(R.id.rv_related_to);
        progressLoadingRelatedTo = findViewById(R.id.progress_loading_related_to);
        LinearLayoutManager mLayoutManagerRelatedTo = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRelatedTo.setLayoutManager(mLayoutManagerRelatedTo);

        layoutDealsOfTheDay = findViewById(R.id.layout_deals_of_the_day);
        tvDealsOfTheDay = findViewById(R.id.tv_deals_of_the_day);
        rvDealsOfTheDay = findViewById(R.id.rv_deals_of_the_day);
        progressDealsOfTheDay = findViewById(R.id.progress_deals_of_the_day);
        LinearLayoutManager mLayoutManagerDealsOfTheDay = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvDealsOfTheDay.setLayoutManager(mLayoutManagerDealsOfTheDay);
        // Reads the current user's name without a null check, so this binding needs a signed-in
        // user.
        tvDealsOfTheDay.setText(getContext().getString(R.string.format_deals_for_you, MOVIMemberApp.getInstance().getCurrentUser().getFullName()));

        fabHelp = findViewById(R.id.fab_help);
        btnZalo = findViewById(R.id.btn_zalo);
        layoutChatWith = findViewById(R.id.layout_chat_with);
        tvChatWith = findViewById(R.id.tv_chat_with);
        fabHelp.setOnClickListener(this);
        btnZalo.setOnClickListener(this);

        layoutTopSold = findViewById(R.id.layout_top_sold);
        rvTopSold = findViewById(R.id.rv_top_sold);
        progressTopSold = findViewById(R.id.progress_top_sold);
        LinearLayoutManager mLayoutManagerTopSold = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTopSold.setLayoutManager(mLayoutManagerTopSold);

        layoutFavoritesProduct = findViewById(R.id.layout_favorites_product);
        rvFavorites = findViewById(R.id.rv_favorites);
        LinearLayoutManager mLayoutManagerFavorites = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvFavorites.setLayoutManager(mLayoutManagerFavorites);

        imgCashAdvanceBanner = findViewById(R.id.img_cash_advance_banner);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view identity. The cash advance banner branch applies only when the
        // app-level country code is "vn". Otherwise a tap on that banner falls through to the
        // promotion banner test, fails it, and is ignored.
        if (v == layoutApproveOrder) {
            Bundle bundle = new Bundle();
            // Request code 9 returns to onActivityResult, which refreshes everything on RESULT_OK.
            bundle.putLong("OrderId", lastPendingOrder.getId());
            bundle.putString("IncrementId", lastPendingOrder.getIncrementId());
            MOVIMemberApp.getInstance().startActivityForResult(OrderDetailActivity.class, bundle, 9);

        } else if (v == btnCancel) {
            // For a real order, the path is reasons dialog, then passcode screen (request 8), then
            // actionCancel. For a pre-order note, it is a yes/no dialog, then
            // actionCancelPreorderNote.
            if (!isOrderNote)
                getCancellationReason();
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(R.layout.custom_alert_dialog, null);
                TextView title = view.findViewById(R.id.title);
                title.setText(R.string.confirm);
                title.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_alertdialog_with_corner_title_blue));
                builder.setCustomTitle(view);
                builder.setCancelable(false);
                builder.setMessage(getContext().getString(R.string.cancel_pre_order_note));

                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    actionCancelPreorderNote();
                });
                builder.setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                });
                // AppUtils builds and shows the dialog at the size ratios 1.0 and 0.75; the dialog
                // is not cancelable by tapping outside.
                AppUtils.createAlertDialogWithSize(builder, 1.0, 0.75);
            }
        } else if (v == btnConfirm) {
            // An order with a loan application id above 0 is opened in the detail screen, the same
            // as tapping the card, instead of being confirmed here.
            if (lastPendingOrder.getLoanApplicationId() > 0) {
                this.onClick(layoutApproveOrder);
            } else {
                // AppUtils runs its confirm checks first; only success continues. A failure does
                // nothing in this fragment.
                AppUtils.checkConfirmOrder(getContext(), lastPendingOrder, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {

                        if (lastPendingOrder.isCashAdvance()) {
                            // The loan amount is the price of the first sale item, or 0 when the
                            // list is empty or its first entry is null. For example, a first item
                            // priced 5,000,000 with tenor 6 passes 5,000,000 and 6 to the contract
                            // screen.
                            double loan = 0;
                            if (Utils.isNotEmpty(lastPendingOrder.getSaleItems()) && lastPendingOrder.getSaleItems().get(0) != null) {
                                loan = lastPendingOrder.getSaleItems().get(0).getPrice();
                            }
                            AppUtils.showCustomersDisbursementContract(loan, lastPendingOrder.getTenor(), "Action");
                        } else
                            authentication();
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
            }
        } else if (v == fabHelp) {
            // The onboarding guide opens only when the current activity is MainActivity; otherwise
            // the help button does nothing.
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showOnBoarding();
            }
        } else if (v == btnZalo) {
            // Checks the farmer info again at click time, because it may have changed since the
            // view was built.
            FarmerInfo farmerInfo = MOVIMemberApp.getInstance().getCurrentUser().getFarmerInfo();
            if (farmerInfo != null && Utils.isNotEmpty(farmerInfo.getFarmerOAId())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The link is built by appending the OA id to a fixed http address and opened by
                // any app that handles ACTION_VIEW.
                intent.setData(Uri.parse("http://zalo.me/" + farmerInfo.getFarmerOAId()));
                startActivity(intent);
            }
        } else if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn") && v == imgCashAdvanceBanner) {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            // The cash advance banner shows only an information dialog with the maintenance
            // message, attached to the current activity's fragment manager.
            InformationDialog dialog = InformationDialog.newInstance(activity, getString(R.string.notifications), getString(R.string.maintenance_error_message), 0);
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        } else if (v == imgPromotionBanner && banner != null) {
            // AppUtils.handleLink decides how to open the banner's action URL.
            AppUtils.handleLink(getContext(), banner.getActionUrl());
        }
    }

    private void authentication() {
        // The phone number falls back to an empty string when no user is cached. The increment id
        // is read without a check, so a pending order must be set.
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        Bundle bundle = new Bundle();
        bundle.putString("Phone", userModel != null ? userModel.getTelephone() : "");
        bundle.putString("VerificationCode", Utils.generateVerificationCode());
        bundle.putString("OrderId", lastPendingOrder.getIncrementId());
        // Request 20, and request 56 through a second call here, both end in actionConfirm with
        // the returned PinCode.
        MOVIMemberApp.getInstance().startActivityForResult(AuthenticatePassCodeActivity.class, bundle, 20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the fragment is detached are dropped, because each handler
        // uses views or the context.
        if (!isAdded()) {
            return;
        }
        // Only RESULT_OK acts. Codes 8, 7, 20 and 12 read extras from data, so data must be
        // non-null for them. Unknown codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 8:
                        // Request 8 returns from the passcode screen opened by the cancel reason
                        // dialog.
                        String pinCode = data.getStringExtra("PinCode");
                        actionCancel(pinCode);
                        break;
                    case 7:
                    case 20:
                        actionConfirm(data.getStringExtra("PinCode"));
                        break;
                    case 9:
                        refreshCustomerInfo();
                        break;
                    case 56:
                        authentication();
                        break;
                    case 46:
                        // Request 46 reloads only the pending order and credit summary, not the
                        // whole dashboard.
                        loadLastPendingOrderFromServer();
                        break;
                    case 12:
                        // CashLoan defaults to false when the extra is missing, which marks the
                        // detail screen as a new order.
                        orderSuccess((CreateOrderModel) data.getSerializableExtra("CreateOrder"), data.getBooleanExtra("CashLoan", false));
                        break;
                }

                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * The confirm call is made inside the button's progress callback, so it starts only after the
     * spinning state has begun. Success resets the button, shows the success dialog and reloads
     * the order card. Failure resets the button and shows the error message.
     */
    private void actionConfirm(String pinCode) {
        btnConfirm.startIndeterminateProgress(onProgressListener -> {
            MagentoService.getInstance().confirmOrder(lastPendingOrder.getId(), lastPendingOrder.getIncrementId(), pinCode, new Callback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    btnConfirm.idle();
                    InformationDialog informationDialog = InformationDialog.newInstance(getContext(), null, getContext().getString(R.string.order_success_content), 0);
                    // Needs an attached activity for its fragment manager when the callback fires.
                    informationDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                    loadLastPendingOrderFromServer();
                }

                @Override
                public void onFailed(Throwable e) {
                    btnConfirm.idle();
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
            });
        });
    }

    /**
     * Sends reasonCancel from the earlier dialog together with the passcode. Success reloads the
     * card, which also reloads the credit summary through loadLastPendingOrderFromServer.
     */
    private void actionCancel(String pinCode) {
        btnCancel.startIndeterminateProgress();
        MagentoService.getInstance().cancelOrder(lastPendingOrder.getId(), lastPendingOrder.getIncrementId(), reasonCancel, pinCode, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                btnCancel.idle();
                loadLastPendingOrderFromServer();
            }

            @Override
            public void onFailed(Throwable e) {
                btnCancel.idle();
                MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
            }
        });
    }

    /**
     * A progress dialog covers the reasons request and is hidden on both outcomes. Picking a
     * reason stores its code and opens SetUpPasswordActivity with Type 3 under request 8, so the
     * cancel itself waits for that screen's result.
     */
    private void getCancellationReason() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().getCancellationReason(new Callback<List<CancellationReason>>() {
            @Override
            public void onSuccess(List<CancellationReason> data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                OrderCancelDialogFragment orderCancelDialogFragment = OrderCancelDialogFragment.newInstance(data);
                orderCancelDialogFragment.setOnReasonSelectedListener(reason -> {
                    reasonCancel = reason.getCode();
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", 3);
                    MOVIMemberApp.getInstance().startActivityForResult(SetUpPasswordActivity.class, bundle, 8);
                });

                // The dialog is shown only while an activity is attached; otherwise the loaded
                // reasons are dropped.
                if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    orderCancelDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // On failure no dialog opens and the cancel flow stops after the snackbar.
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    private void refreshCustomerInfo() {

        // The server sections reload only after refreshUser succeeds, so they read the updated
        // user. A failed refresh reloads none of them.
        MagentoService.getInstance().refreshUser(new Callback<UserModel>() {
            @Override
            public void onSuccess(UserModel data) {
                loadPromotionBanner();
                loadCategories(LoadingMode.REFRESH);
                // Fetches the order from the server instead of reusing the cached login response,
                // and also reloads the credit summary.
                loadLastPendingOrderFromServer();
                loadPromotionProductsFromServer(LoadingMode.REFRESH);
                loadDiscountProductsFromServer();
                loadTopSoldByOrg();
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });

        // The local lists are rebuilt at once, without waiting for the user refresh.
        setRecentlyViewed();
        setFavoritesProduct();
    }

    private void loadLastPendingOrderFromServer() {
        loadSummaryFromServer();

        // Shows the card's spinner and hides its content until setLastPendingOrder runs in one of
        // the callbacks below.
        progressLoadingOrderApprove.setVisibility(View.VISIBLE);
        layoutOrderApproveContent.setVisibility(View.GONE);

        MagentoService.getInstance().getLastPendingOrder(new Callback<Order>() {
            @Override
            public void onSuccess(Order data) {
                setLastPendingOrder(data);
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed request counts as no order. setLastPendingOrder then falls back to the
                // pre-order note or hides the card.
                setLastPendingOrder(null);
            }
        });
    }

    /**
     * Reads the note from the cached ICareMember. With status 1 and a summary that has a product,
     * it stores the product and clears the order so the card shows the note. With status 1, a
     * summary but no product, nothing is redrawn. In every other case, including status 1 with no
     * summary, it redraws the current order. That order may be null, which hides the card.
     */
    public void loadPreOrderNote() {
        ICareMember iCareMember = MOVIMemberApp.getInstance().getICareMember();
        if (iCareMember != null) {
            preOrderNote = iCareMember.getPreOrderNote();
            if (preOrderNote != null) {
                if (preOrderNote.getStatus() == 1 && preOrderNote.getPreOrderSummary() != null) {
                    if (preOrderNote.getPreOrderSummary().getPreOrderProduct() != null) {
                        preOrderProduct = preOrderNote.getPreOrderSummary().getPreOrderProduct();
                        setLastPendingOrder(null);
                    }
                } else
                    setLastPendingOrder(lastPendingOrder);
            }
        }
    }

    /**
     * Validates consumer finance on a new thread and handles the result on the main thread,
     * unwrapping the response to its data. The result is stored before
     * loadSmartProductDataFromServer runs, so the adapter gets it. The pending count loads only
     * when the form status is not 2. An error shows a retry that repeats the whole check.
     */
    public void checkCashAdvanceAvailable() {
        ICareMember iCareMember = MOVIMemberApp.getInstance().getICareMember();
        if (iCareMember != null) {
            ApiService.getB2BApi().validateConsumerFinance(iCareMember.getId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(res -> res.getData())
                    .subscribe(data -> {
                        validate = data;
                        loadSmartProductDataFromServer(iCareMember);
                        if (iCareMember.getICareFormApproved() != 2)
                            loadOrderPendingCount(iCareMember);
                    }, e -> {
                        showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkCashAdvanceAvailable();
                            }
                        });
                    });
        }
    }

    /**
     * Skips the request when there is no user or the client id is 0. orderPendingCount then keeps
     * its previous value, -1 before any success.
     */
    private void loadOrderPendingCount(ICareMember iCareMember) {
        long clientId = 0;
        if (MOVIMemberApp.getInstance().getCurrentUser() != null) {
            clientId = MOVIMemberApp.getInstance().getCurrentUser().getClientId();
        }
        if (clientId == 0) {
            return;
        }
        MagentoService.getInstance().countPendingOrder(clientId, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                Integer count = data;
                // For example, a server count of 2 with a pre-order note at status 1 gives 3. Any
                // other note status leaves the count at 2.
                if (iCareMember.getPreOrderNote() != null && iCareMember.getPreOrderNote().getStatus() == 1) {
                    count++;
                }
                orderPendingCount = count;
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed count request is only printed and does not change orderPendingCount.
                e.printStackTrace();
            }
        });
    }

    private void loadSmartProductDataFromServer(ICareMember iCareMember) {
        // The banner branch hides the list and its spinner and makes the banner clickable. The
        // list branch shows the spinner, fetches the products and then loads identifiers before
        // the adapter is built. A failure there shows a retry that repeats this method.
        if (isFlexibleCashAdvance) {
            progressSmartFinanceProduct.setVisibility(View.GONE);
            rvSmartFinanceProduct.setVisibility(View.GONE);
            imgCashAdvanceBanner.setVisibility(View.VISIBLE);
            imgCashAdvanceBanner.setOnClickListener(this);
        } else {
            progressSmartFinanceProduct.setVisibility(View.VISIBLE);
            imgCashAdvanceBanner.setVisibility(View.GONE);
            MagentoService.getInstance().getCashAdvances(new Callback<List<Product>>() {
                @Override
                public void onSuccess(List<Product> data) {
                    showContent();
                    progressSmartFinanceProduct.setVisibility(View.GONE);
                    actionLoadIcmIdentifiers(iCareMember, data);
                }

                @Override
                public void onFailed(Throwable e) {
                    showError(e.getMessage(), getContext().getString(R.string.retry), view -> loadSmartProductDataFromServer(iCareMember));
                }
            });
        }
    }

    /**
     * A failure to load identifiers still renders the list, with null identifiers, after showing a
     * snackbar.
     */
    private void actionLoadIcmIdentifiers(ICareMember iCareMember, List<Product> products) {
        if (iCareMember == null) {
            return;
        }
        ApiService.getB2BApi().getIcmIdentifiers(iCareMember.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    setSmartFinanceProductData(products, res.getData(), iCareMember);
                }, e -> {
                    MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                    setSmartFinanceProductData(products, null, iCareMember);
                });
    }

    private void setSmartFinanceProductData(List<Product> products, List<ICareMemberIdentifiers> iCareMemberIdentifiers, ICareMember iCareMember) {
        // A new adapter is built on each call from the current credit fields, so values that
        // arrive later are not seen until this runs again.
        CashAdvanceAdapter cashAdvanceAdapter = new CashAdvanceAdapter(getContext(), products, validate, iCareMember, iCareMemberIdentifiers, true, availableCreditAmount, availableDueAmount, paymentDate);
        cashAdvanceAdapter.setOnCashAdvanceItemSelectedListener((value) -> {
            cashAdvanceValue = value;
        });
        rvSmartFinanceProduct.setAdapter(cashAdvanceAdapter);
    }

    private void loadTopSoldByOrg() {
        // The whole section stays hidden until a non-empty result arrives; an empty list or a
        // failure keeps it hidden. getOrganizationId is read from the current user without a null
        // check.
        layoutTopSold.setVisibility(View.GONE);
        progressTopSold.setVisibility(View.VISIBLE);
        rvTopSold.setVisibility(View.GONE);
        MagentoService.getInstance().getTopSoldByOrg(MOVIMemberApp.getInstance().getCurrentUser().getOrganizationId(), new Callback<List<Product>>() {
            @Override
            public void onSuccess(List<Product> data) {
                if (Utils.isEmpty(data)) {
                    layoutTopSold.setVisibility(View.GONE);
                } else {
                    layoutTopSold.setVisibility(View.VISIBLE);
                    progressTopSold.setVisibility(View.GONE);
                    rvTopSold.setVisibility(View.VISIBLE);
                    rvTopSold.setAdapter(new ProductAdapter(getContext(), data, Direction.HORIZONTAL));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                layoutTopSold.setVisibility(View.GONE);
            }
        });
    }

    private void loadSummaryFromServer() {
        // Uses client id 0 when no user is cached and still sends the request. A failure calls
        // setCreditInfo with null, which sets both available amounts to 0.
        final long clientId = MOVIMemberApp.getInstance().getCurrentUser() != null ? MOVIMemberApp.getInstance().getCurrentUser().getClientId() : 0;
        ApiService.getMifosApi().getClientDetail(clientId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(client -> {
                    setCreditInfo(client);
                }, e -> setCreditInfo(null));
    }


    /**
     * Stores the order and hides the spinner, then draws one of three states. A real order shows
     * the card and confirm button. An active note with a product shows the note, its delivery or
     * bank details, and cancel only. Otherwise the card and note info are hidden and the card is
     * not clickable.
     */
    private void setLastPendingOrder(Order lastPendingOrder) {
        this.lastPendingOrder = lastPendingOrder;
        progressLoadingOrderApprove.setVisibility(View.GONE);
        if (lastPendingOrder != null) {
            isOrderNote = false;
            btnConfirm.setVisibility(View.VISIBLE);
            layoutPreOrderInfo.setVisibility(View.GONE);
            layoutApproveOrder.setVisibility(View.VISIBLE);
            layoutOrderApproveContent.setVisibility(View.VISIBLE);
            if (Utils.isNotEmpty(lastPendingOrder.getSaleItems())) {
                Product p = lastPendingOrder.getSaleItems().get(0);
                // The image string is read with isEmpty, so it must be non-null. An empty value
                // leaves the previously loaded image in the view.
                if (!p.getImage().isEmpty()) {
                    AppUtils.displayImage(getContext(), ivOrderApproveProduct, p.getImage());
                }
                tvOrderApproveProductName.setText(p.getName());
            }
            tvOrderApproveTotalPrice.setText(AppUtils.formatCurrency(lastPendingOrder.getGrandTotal(), getContext()));
            tvOrderApproveOrderId.setText(lastPendingOrder.getIncrementId());
            // Only a real order makes the card open the detail screen; the other branches remove
            // the listener.
            layoutApproveOrder.setOnClickListener(this);
        } else if (preOrderNote != null && preOrderNote.getStatus() == 1 && preOrderProduct != null) {
            layoutApproveOrder.setVisibility(View.VISIBLE);
            layoutOrderApproveContent.setVisibility(View.VISIBLE);
            layoutApproveOrder.setOnClickListener(null);
            if (Utils.isNotEmpty(preOrderProduct.getName())) {
                tvOrderApproveProductName.setText(preOrderProduct.getName());
            }
            if (Utils.isNotEmpty(preOrderProduct.getImage())) {
                AppUtils.displayImage(getContext(), ivOrderApproveProduct, preOrderProduct.getImage());
            }
            tvOrderApproveTotalPrice.setText(AppUtils.formatCurrency(preOrderProduct.getFinalPrice(), getContext()));
            // A note can only be cancelled here, so confirm is hidden and cancel is made visible.
            btnConfirm.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            isOrderNote = true;
            layoutPreOrderInfo.setVisibility(View.VISIBLE);
            // Product type "physical", compared without case, fills the three text views with the
            // shipping method, name and address. Any other type reuses the same views for bank
            // account, account name and bank name. The type must be non-null.
            if (preOrderNote.getProductType().equalsIgnoreCase("physical")) {
                preOrderType.setText(getString(R.string.shipping_information));
                PreOrderNote.PreOrderSummary.ShippingInfo shippingInfo = preOrderNote.getPreOrderSummary().getShippingInfo();
                if (shippingInfo != null) {
                    preOrderMethod.setText(TextUtils.isEmpty(shippingInfo.getMethod()) ? "" : shippingInfo.getMethod());
                    preOrderName.setText(TextUtils.isEmpty(shippingInfo.getName()) ? "" : shippingInfo.getName());
                    preOrderAddress.setText(TextUtils.isEmpty(shippingInfo.getAddress()) ? "" : shippingInfo.getAddress());
                }
            } else {
                preOrderType.setText(getString(R.string.beneficiary_information_));
                PreOrderNote.PreOrderSummary.BeneficiaryInfo beneficiaryInfo = preOrderNote.getPreOrderSummary().getBeneficiaryInfo();
                if (beneficiaryInfo != null) {
                    preOrderMethod.setText(TextUtils.isEmpty(beneficiaryInfo.getBankAccount()) ? "" : beneficiaryInfo.getBankAccount());
                    preOrderName.setText(TextUtils.isEmpty(beneficiaryInfo.getBankAccountName()) ? "" : beneficiaryInfo.getBankAccountName());
                    preOrderAddress.setText(TextUtils.isEmpty(beneficiaryInfo.getBankName()) ? "" : beneficiaryInfo.getBankName());
                }
            }
        } else {
            layoutPreOrderInfo.setVisibility(View.GONE);
            layoutApproveOrder.setVisibility(View.GONE);
            layoutApproveOrder.setOnClickListener(null);
            layoutOrderApproveContent.setVisibility(View.GONE);
        }
    }

    private void setCreditInfo(Client client) {
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        // A non-null client must have installment data. For example, a credit limit of 10,000,000
        // with 3,000,000 used leaves 7,000,000 available. The due amount is also forced to 0 when
        // the credit limit, not the due limit, is 0.
        double totalCreditLoan = client == null ? 0 : client.getInstallment().getTotalUsingCreditAmount();
        double totalDueLoan = client == null ? 0 : client.getInstallment().getTotalUsingDueAmount();
        availableCreditAmount = userModel == null || userModel.getCreditLimit() == 0 ? 0 : userModel.getCreditLimit() - totalCreditLoan;
        availableDueAmount = userModel == null || userModel.getCreditLimit() == 0 ? 0 : userModel.getDueLimit() - totalDueLoan;
        // The schedule is requested only for a cached user, after the amounts have been set.
        if (userModel != null)
            calcLoanSchedule(userModel.getClientId());
    }

    private void calcLoanSchedule(long clientId) {
        // Takes the due date of the first period numbered above 0, skipping any period 0 entries.
        // If no such period exists, paymentDate keeps its earlier value. Errors are only logged.
        ApiService.getMifosApi().calculateLoanSchedule(new InstallmentBody(clientId, 10000, 1))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PaymentSchedule>() {
                    @Override
                    public void call(PaymentSchedule paymentSchedule) {
                        for (Period p : paymentSchedule.getPeriods()) {
                            if (p.getPeriod() > 0) {
                                paymentDate = p.getDueDateString();
                                break;
                            }
                        }
                    }
                }, error -> {
                    Log.d("Error: ", error.getMessage());
                });
    }

    /**
     * Reads recent products from the local database. The header shows the count, for example 4
     * items formats the string with 4. The related section is driven by the first item in the list
     * and is hidden when that item has no categories.
     */
    public void setRecentlyViewed() {
        List<Product> list = DatabaseService.getInstance().getListRecentProduct();
        if (Utils.isEmpty(list)) {
            layoutRecentlyViewed.setVisibility(View.GONE);
            layoutRelatedTo.setVisibility(View.GONE);
        } else {
            layoutRecentlyViewed.setVisibility(View.VISIBLE);
            tvRecentlyViewed.setText(getContext().getString(R.string.format_recently_viewed, list.size()));
            rvRecentlyViewed.setAdapter(new ProductAdapter(getContext(), list, Direction.HORIZONTAL));

            Product product = list.get(0);
            if (Utils.isNotEmpty(product.getCategories())) {
                layoutRelatedTo.setVisibility(View.VISIBLE);
                progressLoadingRelatedTo.setVisibility(View.VISIBLE);
                rvRelatedTo.setVisibility(View.GONE);
                tvRelatedTo.setText(R.string.related_to_items_you_viewed);
                loadRelateToProductFromServer(product);
            } else {
                layoutRelatedTo.setVisibility(View.GONE);
            }
        }
    }

    public void setFavoritesProduct() {
        // Shows the section only when the local favorites list is non-empty, and builds a fresh
        // adapter each time.
        List<Product> list = DatabaseService.getInstance().getFavoritesProduct();
        if (Utils.isEmpty(list)) {
            layoutFavoritesProduct.setVisibility(View.GONE);
        } else {
            layoutFavoritesProduct.setVisibility(View.VISIBLE);
            rvFavorites.setAdapter(new ProductAdapter(getContext(), list, Direction.HORIZONTAL));
        }
    }

    private void loadRelateToProductFromServer(Product product) {
        // Uses the first category of the viewed product. Scanning from the end, it removes one
        // entry with the same id so the viewed product is not suggested, then keeps at most the
        // first three. For example, 5 results that include the viewed product become 4, then 3.
        // remove changes the returned list in place.
        long categoryId = product.getCategories().get(0);
        MagentoService.getInstance().getListProduct(null, categoryId, null, null, 1, new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                progressLoadingRelatedTo.setVisibility(View.GONE);
                rvRelatedTo.setVisibility(View.VISIBLE);
                List<Product> products = productList.getProducts();
                for (int i = products.size() - 1; i >= 0; i--) {
                    if (products.get(i).getId() == product.getId()) {
                        products.remove(i);
                        break;
                    }
                }
                if (products.size() > 3) {
                    products = products.subList(0, 3);
                }
                rvRelatedTo.setAdapter(new ProductAdapter(getContext(), products, Direction.HORIZONTAL));
            }

            @Override
            public void onFailed(Throwable e) {
                progressLoadingRelatedTo.setVisibility(View.GONE);
                rvRelatedTo.setVisibility(View.VISIBLE);
                // On failure the list stays visible but gets an empty adapter, so the section
                // shows its header with no items.
                rvRelatedTo.setAdapter(new ProductAdapter(getContext(), new ArrayList<Product>(), Direction.VERTICAL));
            }
        });
    }

    private void loadDiscountProductsFromServer() {
        // Follows the same pattern as top sold: the section stays hidden until a non-empty list
        // arrives, and an empty result or a failure keeps it hidden.
        layoutDealsOfTheDay.setVisibility(View.GONE);
        progressDealsOfTheDay.setVisibility(View.VISIBLE);
        rvDealsOfTheDay.setVisibility(View.GONE);
        MagentoService.getInstance().getDiscountProducts(new Callback<List<Product>>() {
            @Override
            public void onSuccess(List<Product> data) {
                if (Utils.isEmpty(data)) {
                    layoutDealsOfTheDay.setVisibility(View.GONE);
                } else {
                    layoutDealsOfTheDay.setVisibility(View.VISIBLE);
                    progressDealsOfTheDay.setVisibility(View.GONE);
                    rvDealsOfTheDay.setVisibility(View.VISIBLE);
                    rvDealsOfTheDay.setAdapter(new ProductAdapter(getContext(), data, Direction.HORIZONTAL));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                layoutDealsOfTheDay.setVisibility(View.GONE);
            }
        });
    }

    private void actionCancelPreorderNote() {

        // The body is {"requestBy": {id, fullName, userName, userRole}}. userName carries the
        // user's email and userRole is the fixed "ICM". A current user and a loaded preOrderNote
        // are both required.
        JsonObject requestBy = new JsonObject();
        requestBy.addProperty("id", MOVIMemberApp.getInstance().getCurrentUser().getId());
        requestBy.addProperty("fullName", MOVIMemberApp.getInstance().getCurrentUser().getFullName());
        requestBy.addProperty("userName", MOVIMemberApp.getInstance().getCurrentUser().getEmail());
        requestBy.addProperty("userRole", "ICM");

        JsonObject jsBody = new JsonObject();
        jsBody.add("requestBy", requestBy);

        ApiService.getB2BApi().cancelPreOrderNote(preOrderNote.getId(), jsBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Only response code 200 counts as success and posts a RegistrationFormEvent.
                    // Any other code shows a generic snackbar, and errors show their message.
                    if (res.getCode() == 200) {
                        EventBus.getDefault().post(new RegistrationFormEvent());
                    } else
                        MOVIMemberApp.getInstance().showSnackBarMessage("Something went wrong");
                }, e -> MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage()));
    }

    /**
     * Opens the detail screen without waiting for a result. NewOrder is the inverse of the cash
     * loan flag.
     */
    private void orderSuccess(CreateOrderModel createOrderModel, boolean cashLoan) {
        Bundle bundle = new Bundle();
        bundle.putString("IncrementId", createOrderModel.getIncrementId());
        bundle.putLong("OrderId", createOrderModel.getOrderId());
        bundle.putBoolean("NewOrder", !cashLoan);
        MOVIMemberApp.getInstance().startActivity(OrderDetailActivity.class, bundle);
    }

    private void loadPromotionProductsFromServer(LoadingMode mode) {
        // Both modes hide the section and show its spinner until the request finishes.
        switch (mode) {
            case FIRST_LOAD:
            case REFRESH:
                progressPromotionProducts.setVisibility(View.VISIBLE);
                layoutPromotionProducts.setVisibility(View.GONE);
                break;
        }
        MagentoService.getInstance().getPromotions(new Callback<List<Promotion>>() {
            @Override
            public void onSuccess(List<Promotion> list) {
                progressPromotionProducts.setVisibility(View.GONE);
                layoutPromotionProducts.setVisibility(View.VISIBLE);
                // FIRST_LOAD always builds a new adapter. REFRESH updates the existing adapter in
                // place and builds one only if none exists yet.
                switch (mode) {
                    case FIRST_LOAD:
                        promotionAdapter = new PromotionAdapter(getContext(), list);
                        rvPromotionProducts.setAdapter(promotionAdapter);
                        break;
                    case REFRESH:
                        if (promotionAdapter != null) {
                            promotionAdapter.refresh(list);
                        } else {
                            promotionAdapter = new PromotionAdapter(getContext(), list);
                            rvPromotionProducts.setAdapter(promotionAdapter);
                        }
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed first load shows a screen-level error whose retry repeats the first
                // load. A failed refresh only shows a message dialog.
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getContext().getString(R.string.retry), v -> loadPromotionProductsFromServer(LoadingMode.FIRST_LOAD));
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                        break;
                }
            }
        });
    }

    public void loadPromotionBanner() {
        // Shows the section before the request. Success stores the banner so clicks can use its
        // action URL; failure hides the section and its spinner.
        layoutPromotionBanner.setVisibility(View.VISIBLE);
        MagentoService.getInstance().getPromotionBanner(new Callback<PromotionBanner>() {
            @Override
            public void onSuccess(PromotionBanner promotionBanner) {
                pgPromotionBanner.setVisibility(View.GONE);
                banner = promotionBanner;
                AppUtils.displayImage(getContext(), imgPromotionBanner, banner.getImageUrl());
            }

            @Override
            public void onFailed(Throwable e) {
                layoutPromotionBanner.setVisibility(View.GONE);
                pgPromotionBanner.setVisibility(View.GONE);
                e.printStackTrace();
            }
        });
    }

    private void loadCategories(LoadingMode mode) {
        // Only the first load shows the spinner. A refresh keeps the current grid visible while it
        // updates.
        switch (mode) {
            case FIRST_LOAD:
                pgCategories.setVisibility(View.VISIBLE);
                break;
        }
        // The filter is created once and then shared with every adapter built here, so it survives
        // later refreshes.
        if (productFilter == null) {
            productFilter = new ProductFilter(getContext());
        }
        MagentoService.getInstance().getProductCategory(1L, new Callback<ProductCategory>() {
            @Override
            public void onSuccess(ProductCategory data) {
                pgCategories.setVisibility(View.GONE);
                // FIRST_LOAD always builds and attaches a new adapter and sets up its grid.
                // REFRESH reuses the existing adapter and builds one only when none exists.
                switch (mode) {
                    case FIRST_LOAD:
                        productCategoryAdapter = new ProductCategoryAdapter(getContext(), data.getChildrenData(), false, 1);
                        productCategoryAdapter.setProductFilter(productFilter);
                        rvCategories.setAdapter(productCategoryAdapter);
                        productCategoryAdapter.setupGridLayout(rvCategories);
                        break;
                    case REFRESH:
                        if (productCategoryAdapter == null) {
                            productCategoryAdapter = new ProductCategoryAdapter(getContext(), data.getChildrenData(), false, 1);
                            productCategoryAdapter.setProductFilter(productFilter);
                            rvCategories.setAdapter(productCategoryAdapter);
                            productCategoryAdapter.setupGridLayout(rvCategories);
                        } else {
                            productCategoryAdapter.refresh(data.getChildrenData());
                        }
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                pgCategories.setVisibility(View.GONE);
                // A failed first load shows a screen error with a retry of the first load. A
                // failed refresh only shows a snackbar.
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getString(R.string.retry), v -> loadCategories(LoadingMode.FIRST_LOAD));
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }

            }
        });
    }

    /**
     * Returns the constant screen name "OverallScreen".
     */
    @Override
    public String getScreenName() {
        return "OverallScreen";
    }
}
