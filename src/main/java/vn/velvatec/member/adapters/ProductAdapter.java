/*
 * Shows products as cards in a RecyclerView and runs the sell flow from each card. Binding fills
 * the image, price, installment, discount and promotion views from each Product, and reuses
 * holders, so every branch sets both the visible and the hidden state. The sell button runs a
 * chain of asynchronous steps, each starting only after the previous one succeeds: a B2B
 * order-type check for logged-in users, then checkAddOrder, then getProductDetail, then
 * sellProduct. The favorite toggle writes to the local database, posts a
 * ProductFavoriteChangeEvent and rebinds the row. The direction given to the constructor controls
 * both how promotions are shown and how wide each card is.
 */
package vn.velvatec.member.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.DecisionTable;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.OptionsDialogFragment;
import vn.velvatec.member.events.ProductFavoriteChangeEvent;
import vn.velvatec.member.fragments.DashboardFragment;
import vn.velvatec.member.models.Direction;
import vn.velvatec.member.models.Discount;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.FirebaseAnalyticsService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CreateOrderActivity;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.ProductDetailActivity;
import vn.velvatec.member.ui.SmartShoppingActivity;
import vn.velvatec.member.utils.AppUtils;

public class ProductAdapter extends ArrayRecyclerAdapter<Product, ProductAdapter.ItemViewHolder> {
    /**
     * Read while binding and again when each holder is created. HORIZONTAL hides the promotion
     * text and gives each card a fixed width.
     */
    private Direction direction = Direction.VERTICAL;
    /**
     * False until setShowFavorite(true) is called. Even when true, the favorite row also needs a
     * logged-in user.
     */
    private boolean showFavorite;
    /**
     * The smallest bundle saving that earns the money-box badge. It stays 0 when there are no
     * client params or no table matches the country, so any bundle whose saving is not negative
     * shows the badge.
     */
    private double bundleSaving = 0;

    public ProductAdapter(Context context, List<Product> objects, Direction direction) {
        super(context, objects);
        this.direction = direction;
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_products));
        ClientParams clientParams = PreferenceService.getInstance(getContext()).getClientParams();
        if (clientParams != null) {
            if (Utils.isNotEmpty(clientParams.getDecisionTables())) {
                // Matches tables to the app's country code without regard to case. The loop does
                // not break, so if several tables match, the last one wins.
                for (DecisionTable table : clientParams.getDecisionTables()) {
                    if (table.getCountry().equalsIgnoreCase(MOVIMemberApp.getInstance().getCountryCode())) {
                        bundleSaving = table.getBundleSaving();
                    }
                }
            }
        }
    }

    /**
     * Only sets the flag and does not notify the adapter, so it affects rows bound after the call.
     */
    public void setShowFavorite(boolean showFavorite) {
        this.showFavorite = showFavorite;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot set to false because the RecyclerView attaches it
        // itself. The parent is still needed so the layout params exist when the holder resizes
        // the card.
        View view = getInflater().inflate(R.layout.item_product, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, final int position) {
        final Product product = getItem(position);

        AppUtils.displayImage(getContext(), viewHolder.ivProduct, product.getImage());
        viewHolder.tvProductName.setText(product.getName());
        viewHolder.tvSku.setText(product.getSku());

        // Only the first installment plan is used. The repayment is the price divided by its month
        // count, so a price of 12,000,000 over 6 months shows 2,000,000, and the plural string is
        // chosen by that month count.
        if (Utils.isNotEmpty(product.getInstallments())) {
            int value = product.getInstallments().get(0).getMonth();

            viewHolder.tvRepayment.setText(AppUtils.formatCurrency(product.getPrice() / value, getContext()));
            viewHolder.tvMonth.setText(getContext().getResources().getQuantityString(R.plurals.format_installment_month, value, value));
        } else {
            // Both texts are cleared because a recycled holder may still show the previous
            // product's installment.
            viewHolder.tvRepayment.setText(R.string.empty);
            viewHolder.tvMonth.setText("");
        }

        // Products without promotion products can show the bundle badge and the discount. Products
        // with them show the promotion instead, and the discount views are hidden.
        if (Utils.isEmpty(product.getPromotionProducts())) {
            // The saving is the total bundle price minus the product price. For example, 5,500,000
            // minus 5,000,000 gives 500,000, which is shown only when it is at least bundleSaving.
            double diffBundle = product.getTotalBundleProductPrice() - product.getPrice();
            if (Utils.isEmpty(product.getBundleItems()) || (diffBundle < bundleSaving)) {
                viewHolder.ivPromotionProduct.setVisibility(View.GONE);
                viewHolder.tvPromotionProduct.setVisibility(View.GONE);
                viewHolder.dividerPromotionProduct.setVisibility(View.GONE);
            } else {
                viewHolder.ivPromotionProduct.setVisibility(View.VISIBLE);
                // The money-box icon is set explicitly because a recycled holder may still carry
                // the promotion drawable set in the other branch.
                viewHolder.ivPromotionProduct.setImageResource(R.drawable.ic_money_box);
                // Horizontal cards show only the icon, without the text and its divider.
                if (direction == Direction.HORIZONTAL) {
                    viewHolder.tvPromotionProduct.setVisibility(View.GONE);
                    viewHolder.dividerPromotionProduct.setVisibility(View.GONE);
                } else {
                    viewHolder.tvPromotionProduct.setVisibility(View.VISIBLE);
                    viewHolder.dividerPromotionProduct.setVisibility(View.VISIBLE);
                    viewHolder.tvPromotionProduct.setText(
                            getContext().getString(R.string.format_bundle_product_saving, AppUtils.formatCurrency(diffBundle, getContext())));
                }
            }

            if (Utils.isEmpty(product.getDiscount())) {
                viewHolder.tvDiscountPercent.setVisibility(View.GONE);
                viewHolder.tvOrgPrice.setVisibility(View.GONE);
            } else {
                viewHolder.tvDiscountPercent.setVisibility(View.VISIBLE);
                viewHolder.tvOrgPrice.setVisibility(View.VISIBLE);

                // Only the first discount decides the badge.
                Discount discount = product.getDiscount().get(0);
                int percent;
                // With the "by_percent" operator the amount already is a percent and is rounded.
                // Otherwise the amount is taken as fixed and divided by the original price, so
                // 150,000 off 1,000,000 gives 15. The cast truncates, so 14.9 shows as 14.
                if ("by_percent".equalsIgnoreCase(discount.getActionOperator())) {
                    percent = Math.round(discount.getActionAmount());
                } else {
                    percent = (int) ((discount.getActionAmount() / product.getOrgPrice()) * 100);
                }
                // Renders as "-15%", where "%%" is the literal percent sign.
                viewHolder.tvDiscountPercent.setText(String.format(Locale.getDefault(), "-%d%%", percent));
                // The original price appears with the strikethrough flag set once in the holder.
                viewHolder.tvOrgPrice.setText(AppUtils.formatCurrency(product.getOrgPrice(), getContext()));
            }
        } else {
            viewHolder.tvDiscountPercent.setVisibility(View.GONE);
            viewHolder.tvOrgPrice.setVisibility(View.GONE);
            viewHolder.ivPromotionProduct.setVisibility(View.VISIBLE);
            // This restores the layout's own drawable, captured when the holder was created,
            // because the bundle branch may have replaced it with the money-box icon.
            viewHolder.ivPromotionProduct.setImageDrawable(viewHolder.promotionDrawable);
            if (direction == Direction.HORIZONTAL) {
                viewHolder.tvPromotionProduct.setVisibility(View.GONE);
                viewHolder.dividerPromotionProduct.setVisibility(View.GONE);
            } else {
                viewHolder.tvPromotionProduct.setVisibility(View.VISIBLE);
                viewHolder.dividerPromotionProduct.setVisibility(View.VISIBLE);
                StringBuilder builderTitle = new StringBuilder();

                // Option titles are listed only when some, but not all, option matrices carry the buy-X-get-Y promotion
                boolean isBuyXGetYOptionMatrix = true;
                // With no option matrices the flag stays true, so no option titles are added.
                if (Utils.isNotEmpty(product.getOptionMatrix())) {
                    for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                        if (!optionMatrix.isPromotionBuyXGetY()) {
                            isBuyXGetYOptionMatrix = false;
                            break;
                        }
                    }

                    if (!isBuyXGetYOptionMatrix) {
                        // For each matrix that carries the promotion, its option titles are joined
                        // with spaces, and matrices are separated by ", ". For example, titles
                        // "Red" and "XL" give "Red XL", and a second matrix gives "Red XL, Blue
                        // M".
                        for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                            if (optionMatrix.isPromotionBuyXGetY()) {
                                if (builderTitle.length() > 0) {
                                    builderTitle.append(", ");
                                }

                                StringBuilder builderName = new StringBuilder();
                                for (String key : optionMatrix.getOptionTitles().keySet()) {
                                    if (builderName.length() > 0) {
                                        builderName.append(" ");
                                    }
                                    builderName.append(optionMatrix.getOptionTitles().get(key));
                                }
                                builderTitle.append(builderName.toString());
                            }
                        }
                    }
                }

                // The leading space lets the title sit directly after the preceding word in the
                // format string. It is empty when no titles were collected.
                String title = builderTitle.length() > 0 ? String.format(" (%s)", builderTitle.toString()) : "";

                // Only the first promotion product is described.
                Product promotionProduct = product.getPromotionProducts().get(0);
                StringBuilder builderOption = new StringBuilder();
                // Takes the first value of each option that has values, joined by ", ". Options
                // with no values are skipped.
                if (Utils.isNotEmpty(promotionProduct.getOptions())) {
                    for (Option option : promotionProduct.getOptions()) {
                        if (Utils.isNotEmpty(option.getValue())) {
                            if (builderOption.length() > 0) {
                                builderOption.append(", ");
                            }
                            builderOption.append(option.getValue().get(0).getValue());
                        }
                    }
                }

                // For example, a name "Case" with options "Black" gives "Case (Black)". Without
                // options the bare name is used.
                String productName = builderOption.length() > 0 ?
                        String.format("%s (%s)", promotionProduct.getName(), builderOption.toString()) : promotionProduct.getName();

                // The format string receives the option title, the promotion product's name and
                // its formatted price.
                viewHolder.tvPromotionProduct.setText(getContext().getString(R.string.format_promotion_product,
                        title, productName, AppUtils.formatCurrency(promotionProduct.getPrice(), getContext())));
            }
        }

        if (showFavorite && MOVIMemberApp.getInstance().getCurrentUser() != null) {
            viewHolder.layoutFavorite.setVisibility(View.VISIBLE);
            Resources resources = getContext().getResources();

            // A favorited product is tinted with a fixed dark grey and offers removal. Otherwise
            // it uses the colorGreyDark resource and offers adding.
            if (product.isFavorite()) {
                int color = Color.parseColor("#333333");
                viewHolder.ivFavorite.setColorFilter(color);
                viewHolder.tvFavorite.setTextColor(color);
                viewHolder.tvFavorite.setText(R.string.remove_favorite);
            } else {
                int color = resources.getColor(R.color.colorGreyDark);
                viewHolder.ivFavorite.setColorFilter(color);
                viewHolder.tvFavorite.setTextColor(color);
                viewHolder.tvFavorite.setText(R.string.add_to_favorite);
            }

            // The listener reads isFavorite() at click time to pick remove or add. It then rebinds
            // the row so the label and tint follow the stored state.
            View.OnClickListener listener = view -> {
                if (product.isFavorite()) {
                    DatabaseService.getInstance().removeFavorite(product);
                } else {
                    DatabaseService.getInstance().addFavorite(product);
                }

                // Inside MainActivity the event is posted only when its current fragment is a
                // DashboardFragment, and it carries that dashboard's inner current fragment. Other
                // MainActivity fragments post nothing. Outside MainActivity the event carries
                // null.
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                if (activity instanceof MainActivity) {
                    Fragment fragment = ((MainActivity) activity).getCurrentFragment();
                    if (fragment != null && fragment instanceof DashboardFragment) {
                        fragment = ((DashboardFragment) fragment).getCurrentFragment();
                        EventBus.getDefault().post(new ProductFavoriteChangeEvent(fragment));
                    }
                } else {
                    EventBus.getDefault().post(new ProductFavoriteChangeEvent(null));
                }

                // Uses the position captured when the row was bound.
                notifyItemChanged(position);
            };
            // Both the row layout and its text view get the same listener, so a tap on either
            // toggles the favorite.
            viewHolder.layoutFavorite.setOnClickListener(listener);
            viewHolder.tvFavorite.setOnClickListener(listener);
        } else {
            viewHolder.layoutFavorite.setVisibility(View.GONE);
        }

        viewHolder.tvPrice.setText(AppUtils.formatCurrency(product.getPrice(), getContext()));
        // The label is changed only when the flag is on. Otherwise the layout's own text remains.
        if (MOVIMemberApp.getInstance().getIsNewIcm()) {
            viewHolder.tvAddToOrder.setText(getContext().getString(R.string.buy_now));
        }
        viewHolder.btnSell.setOnClickListener(view -> {
            UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
            // Guests skip the order-type check and go straight to checkAddOrder.
            if (user == null) {
                checkAddOrder(product, position);
            } else {
                long orgId = user.getOrganizationId();
                long agentId = user.getId();

                MOVIMemberApp.getInstance().showProgressDialog();

                // The request runs on a new thread and results arrive on the main thread. The map
                // step unwraps the B2BResponse payload before the subscriber sees it.
                ApiService.getB2BApi().getICareMember(orgId, agentId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(B2BResponse::getData)
                        .subscribe(data -> {
                                    MOVIMemberApp.getInstance().hideProgressDialog();
                                    // The fetched member data is cached on the app before the
                                    // permission check.
                                    MOVIMemberApp.getInstance().setICareMember(data);

                                    // Proceeds only when an allowed order type exists and permits
                                    // physical orders. Otherwise an error dialog is shown on the
                                    // current activity.
                                    if (data.getAllowedOrderType() != null && data.getAllowedOrderType().isAllowPhysical()) {
                                        checkAddOrder(product, position);
                                    } else {
                                        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                                        InformationDialog.newInstance(activity, getContext().getString(R.string.error),
                                                getContext().getString(R.string.not_allow_use_this_feature), 0)
                                                .show(activity.getSupportFragmentManager(), "dialog");
                                    }
                                },
                                error -> {
                                    // The progress dialog is also hidden on failure, so it does
                                    // not stay on screen.
                                    MOVIMemberApp.getInstance().hideProgressDialog();
                                    MOVIMemberApp.getInstance().showMessageDialog(error.getMessage());
                                });
            }
        });

        // Tapping the card records the product as recent and opens its detail screen with request
        // code 14. It passes on the current activity's Search flag, which defaults to false.
        viewHolder.itemView.setOnClickListener(v -> {
            DatabaseService.getInstance().addProductRecent(product);
            final Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            Bundle bundle = new Bundle();
            bundle.putBoolean("Search", activity.getIntent().getBooleanExtra("Search", false));
            bundle.putSerializable("Product", product);
            MOVIMemberApp.getInstance().startActivityForResult(ProductDetailActivity.class, bundle, 14);
        });
    }

    /**
     * AppUtils decides whether the product may be ordered. On success, top-up products open
     * SmartShoppingActivity, cash-advance products open it with the CashAdvance flag, and all
     * others continue to getProductDetail.
     */
    private void checkAddOrder(final Product product, final int position) {
        AppUtils.checkAddToOrder(product, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (AppUtils.isTopUpProduct(product)) {
                    MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class);
                } else if (AppUtils.isCashAdvanceProduct(product)) {
                    Bundle data = new Bundle();
                    data.putBoolean("CashAdvance", true);
                    MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class, data);
                } else {
                    getProductDetail(position);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Any failure shows the organization-disabled message with the customer service
                // phone number filled in.
                MOVIMemberApp.getInstance().showMessageDialog(
                        getContext().getString(R.string.error_organization_disable,
                                MOVIMemberApp.getInstance().getCSPhoneNumber()));
            }
        });
    }

    /**
     * Fetches fresh data for the product at the given position before selling. The stale item is
     * read first so its id is still available if the row is removed.
     */
    private void getProductDetail(final int position) {
        MOVIMemberApp.getInstance().showProgressDialog();

        final Product product = getItem(position);
        MagentoService.getInstance().getProductDetail(product.getId(), new Callback<Product>() {
            @Override
            public void onSuccess(final Product productResponse) {
                MOVIMemberApp.getInstance().hideProgressDialog();

                if (productResponse != null) {
                    // The list item is replaced with the fresh data before the stock check, so the
                    // row reflects the server's copy either way.
                    replace(position, productResponse);

                    // A missing stock status is treated as in stock.
                    if (productResponse.getStockStatus() == null || productResponse.getStockStatus().isInStock()) {

                        final BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                        // Products with options open a selection dialog, and the product chosen
                        // there is sold. Products without options are sold directly.
                        if (Utils.isNotEmpty(productResponse.getOptions())) {
                            OptionsDialogFragment fragment = OptionsDialogFragment.newInstance(productResponse);
                            fragment.setOnItemsSelectedListener(new OptionsDialogFragment.OnItemsSelectedListener() {
                                @Override
                                public void onItemsSelected(Product product) {
                                    sellProduct(product);
                                }
                            });
                            fragment.show(activity.getSupportFragmentManager(), "dialog");
                        } else {
                            sellProduct(productResponse);
                        }
                    } else {
                        MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_product_is_out_of_stock));
                    }
                } else {
                    // A null response means the product is unavailable. The row is removed and the
                    // product is deleted from the local database by the id of the stale item.
                    MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_product_is_not_available));
                    remove(position);
                    DatabaseService.getInstance().deleteProduct(product.getId());
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Tracks "add_to_cart", records the product as recent, and then routes by whether the current
     * activity was opened with the Search flag.
     */
    private void sellProduct(Product product) {
        FirebaseAnalyticsService.getInstance(getContext()).trackingProduct(product, "add_to_cart");

        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

        DatabaseService.getInstance().addProductRecent(product);

        // In the search flow with the new-ICM flag, the order screen opens for request code 60,
        // and the product and NotIcm flag are also put on the caller's result without finishing.
        // Without that flag, the product is returned as the result and the activity finishes.
        if (activity.getIntent().getBooleanExtra("Search", false)) {
            if (MOVIMemberApp.getInstance().getIsNewIcm()) {
                Bundle data = new Bundle();
                data.putSerializable("Product", product);
                data.putBoolean("NotIcm", true);
                MOVIMemberApp.getInstance().startActivityForResult(CreateOrderActivity.class, data, 60);
                activity.getIntent().putExtra("Product", product);
                activity.getIntent().putExtra("NotIcm", true);
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
            } else {
                activity.getIntent().putExtra("Product", product);
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
                activity.finish();
            }
        } else {
            // Outside search, the order screen opens directly and the result tells the caller
            // Search is true.
            Bundle data = new Bundle();
            data.putSerializable("Product", product);

            MOVIMemberApp.getInstance().startActivity(CreateOrderActivity.class, data);

            Intent resultData = new Intent();
            resultData.putExtra("Search", true);
            activity.setResult(Activity.RESULT_OK, resultData);

            // MainActivity stays open. Any other activity finishes after starting the order
            // screen.
            if (activity instanceof MainActivity) {
                return;
            }

            activity.finish();
        }
    }

    /**
     * An inner class because it reads the adapter's direction when sizing the card.
     */
    public class ItemViewHolder extends CoreViewHolder {
        private ImageView ivProduct;
        private TextView tvProductName;
        private TextView tvRepayment;
        private TextView tvMonth;
        private TextView tvSku;
        private View dividerBottom;
        private View btnSell;
        private TextView tvPrice;
        private TextView tvOrgPrice;
        private TextView tvDiscountPercent;
        private TextView tvPromotionProduct;
        private ImageView ivPromotionProduct;
        private Drawable promotionDrawable;
        private View dividerPromotionProduct;
        private ImageView ivFavorite;
        private TextView tvFavorite;
        private LinearLayout layoutFavorite;
        private TextView tvAddToOrder;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivProduct = itemView.findViewById(R.id.iv_product);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvRepayment = itemView.findViewById(R.id.tv_repayment);
            tvMonth = itemView.findViewById(R.id.tv_month);
            tvSku = itemView.findViewById(R.id.tv_sku);
            dividerBottom = itemView.findViewById(R.id.divider_bottom);
            btnSell = itemView.findViewById(R.id.btn_sell);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvOrgPrice = itemView.findViewById(R.id.tv_org_price);
            tvDiscountPercent = itemView.findViewById(R.id.tv_discount_percent);
            tvPromotionProduct = itemView.findViewById(R.id.tv_promotion_product);
            ivPromotionProduct = itemView.findViewById(R.id.iv_promotion_product);
            // Captured before any bind replaces the image, so it holds the drawable from the
            // layout.
            promotionDrawable = ivPromotionProduct.getDrawable();
            dividerPromotionProduct = itemView.findViewById(R.id.divider_promotion_product);
            ivFavorite = itemView.findViewById(R.id.iv_favorite);
            tvFavorite = itemView.findViewById(R.id.tv_favorite);
            layoutFavorite = itemView.findViewById(R.id.layout_favorite);
            tvAddToOrder = itemView.findViewById(R.id.tv_add_to_order);

            // The strikethrough is added once here and not on each bind.
            tvOrgPrice.setPaintFlags(tvOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Horizontal cards get a width of the screen width divided by 1.3, truncated, so a
            // 1080 px screen gives 830 px. The margins are 8 px on each side.
            if (direction == Direction.HORIZONTAL) {
                int width = (int) (MOVIMemberApp.getInstance().getScreenWidth() / 1.3);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                params.width = width;
                params.setMargins(8, 8, 8, 8);
            }
        }
    }
}
