/*
 * Shows a list of orders as rows in one of two layouts, chosen once by the constructor. Binding
 * sets the order number and then picks a bind method by order type. Each bind method fills the
 * type icon and label and the first sale item's name, image and price, then calls
 * bindDataByLayoutType for the tenor and amount fields. Status text and colour are bound next, and
 * a row tap passes the order to the listener. The layoutType field is read on every create and
 * bind, so it decides which views are filled. compareFilter lets the base adapter's keyword filter
 * match on increment id, first item name or booking code.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

/**
 * Adapter dùng chung cho 2 màn hình,<br>
 *     - Danh sách hoá đơn cần thanh toán (MOVI_INSTALLMENT_ORDERLIST_ITEM).<br>
 *     - Đơn hàng đã đặt
 */
public class MoviOrderAdapter extends ArrayRecyclerAdapter<Order, MoviOrderAdapter.ViewHolder> {

    /**
     * Value 1 selects the movi_item_order layout, the quantity price text and the tenor and
     * grand-total values; it is also the default for layoutType.
     */
    public static int MOVI_MY_ORDER_LIST_ITEM = 1;
    /**
     * Value 2 selects the movi_item_installment_order layout, the "price x 1" text, and the next
     * due date and payable amount.
     */
    public static int MOVI_INSTALLMENT_ORDERLIST_ITEM = 2;

    /**
     * Called straight from each row's click handler with no null check, so it must be non-null
     * before any row is tapped.
     */
    private MoviOrderAdapterListener moviOrderAdapterListener;

    /**
     * Quantity shown through product_price_with_quantity in the list layout; the installment
     * layout writes a literal " x 1" instead of using this value.
     */
    int DEFAULT_QUANTITY = 1;
    /**
     * Read by onCreateItemViewHolder and every bind method; nothing in this class changes it after
     * the constructor.
     */
    private int layoutType = MOVI_MY_ORDER_LIST_ITEM;

    /**
     * Leaves layoutType at MOVI_MY_ORDER_LIST_ITEM, turns off load-more, sets the empty-list text
     * and turns on filtering, so the base adapter calls compareFilter.
     */
    public MoviOrderAdapter(Context context, List<Order> datas, MoviOrderAdapterListener moviOrderAdapterListener) {
        super(context, datas);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_order));
        setFilter(true);

        this.moviOrderAdapterListener = moviOrderAdapterListener;
    }

    /**
     * Same setup as the other constructor but with a chosen layout; any value other than
     * MOVI_INSTALLMENT_ORDERLIST_ITEM acts as the list layout, because every check compares only
     * against that constant.
     */
    public MoviOrderAdapter(Context context, List<Order> datas, MoviOrderAdapterListener moviOrderAdapterListener, int layoutType) {
        super(context, datas);

        this.layoutType = layoutType;
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_order));
        setFilter(true);

        this.moviOrderAdapterListener = moviOrderAdapterListener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (layoutType == MOVI_INSTALLMENT_ORDERLIST_ITEM) {
            v = getInflater().inflate(R.layout.movi_item_installment_order, parent, false);
        } else {
            v = getInflater().inflate(R.layout.movi_item_order, parent, false);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(MoviOrderAdapter.ViewHolder holder, int position) {
        // The click listener below captures this order, so a tap reports the order bound at that
        // moment.
        Order item = getItem(position);

        holder.tvOrderNumber.setText(getContext().getString(R.string.order_number, item.getIncrementId()));

        // 1: BNPL, 2: cash advance, 3: FNPL, other values: other
        switch (item.getOrderType()) {
            case 1:
                bindBNPLOrder(holder, item);
                break;
            case 2:
                bindCashAdvanceOrder(holder, item);
                break;
            case 3:
                bindFNPLOrder(holder, item);
                break;
            default:
                bindOtherOrder(holder, item);
                break;
        }

        // Runs after the type-specific bind; status binding reads only the status and touches only
        // tvOrderStatus.
        bindOrderStatus(holder, item);

        // Only ever sets VISIBLE; in the list layout the arrow keeps the visibility defined by its
        // layout.
        if (layoutType == MOVI_INSTALLMENT_ORDERLIST_ITEM) {
            holder.ivViewOrderDetail.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind and replaces the one left by a recycled row, so taps
        // never report a stale order.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moviOrderAdapterListener.onClickViewDetail(item);
            }
        });
    }

    @Override
    protected boolean compareFilter(Order item, String keyword) {
        // Only the keyword is upper-cased and stripped of accents. The increment id and booking
        // code are matched as stored, so "ab" becomes "AB" and matches only upper-case text in
        // those fields. A null increment id would throw here.
        keyword = Utils.removeAccent(keyword.toUpperCase());

        if (item.getIncrementId().contains(keyword)) {
            return true;
        }

        // Only the first sale item is searched. Its name goes through the same upper-case and
        // accent removal, so keyword "iph" becomes "IPH" and matches a name "iPhone" ("IPHONE").
        if (item.getSaleItems() != null && !item.getSaleItems().isEmpty() && item.getSaleItems().get(0) != null) {
            String itemName = Utils.removeAccent(item.getSaleItems().get(0).getName().toUpperCase());
            if (itemName.contains(keyword)) {
                return true;
            }
        }

        if (item.getBookingCode() != null && item.getBookingCode().contains(keyword)) {
            return true;
        }

        return false;
    }

    /**
     * In the installment layout, shows the first item's image, name, "price x 1" and a total equal
     * to the unit price. In the list layout, shows description, options and quantity price, plus a
     * gift row taken from the second item.
     */
    public void bindBNPLOrder(MoviOrderAdapter.ViewHolder holder, Order item) {
        AppUtils.displayImage(getContext(), holder.ivOrderType, R.drawable.ic_buy_now_pay_later_product);
        holder.tvOrderType.setText(getContext().getString(R.string.order_type_buy_now_pay_later));
        holder.ivProductImage.setVisibility(View.VISIBLE);

        if (layoutType == MOVI_INSTALLMENT_ORDERLIST_ITEM) {
            // Checks only that the list is non-empty, so a null first element would throw on
            // getImage.
            if (Utils.isNotEmpty(item.getSaleItems())) {
                Product saleItem = item.getSaleItems().get(0);
                // The image is cleared when there is none, so a recycled row does not keep the
                // previous product's picture.
                if (saleItem.getImage() != null) {
                    AppUtils.displayImage(getContext(), holder.ivProductImage, saleItem.getImage());
                } else {
                    holder.ivProductImage.setImageDrawable(null);
                }
                holder.tvProductName.setText(saleItem.getName());
                holder.tvPriceCalculation.setText(AppUtils.formatCurrency(saleItem.getPrice(), getContext()) + " x 1");
                holder.tvTotalPrice.setText(AppUtils.formatCurrency(saleItem.getPrice(), getContext()));
            }
        } else {
            // Unlike the installment branch, this branch also skips a null first element, leaving
            // the product views as they were.
            if (item.getSaleItems() != null && !item.getSaleItems().isEmpty() && item.getSaleItems().get(0) != null) {
                Product saleItem = item.getSaleItems().get(0);

                AppUtils.displayImage(getContext(), holder.ivProductImage, saleItem.getImage());

                holder.tvProductDescription.setText(saleItem.getName());

                // option
                holder.tvProductOptions.setVisibility(View.VISIBLE);
                // The label is made visible first and hidden only when options is null. A non-null
                // list whose options all lack values shows just the option_with_colon prefix.
                if (saleItem.getOptions() != null) {
                    StringBuilder optionStringBuilder = new StringBuilder();
                    optionStringBuilder.append(getContext().getString(R.string.option_with_colon));
                    // Counts only options actually appended, so skipped options leave no stray
                    // comma. For example, Color with values [Red] and Size with values [M] give
                    // prefix + " Color (Red), Size (M)". Only the first value of each option is
                    // shown.
                    int index = 0;
                    for (Option option : saleItem.getOptions()) {
                        if (Utils.isNotEmpty(option.getValue())) {
                            optionStringBuilder.append(index != 0 ? ", " : " ")
                                    .append(option.getTitle())
                                    .append(" (")
                                    .append(option.getValue().get(0).getValue())
                                    .append(")");
                            index += 1;
                        }
                    }
                    holder.tvProductOptions.setText(optionStringBuilder.toString());
                } else {
                    holder.tvProductOptions.setVisibility(View.GONE);
                }

                // The price is formatted once and passed with DEFAULT_QUANTITY (1) into the
                // product_price_with_quantity format string.
                String priceWithCurrencyFormat = AppUtils.formatCurrency(saleItem.getPrice(), getContext());
                holder.tvProductPrice.setText(getContext().getString(R.string.product_price_with_quantity, priceWithCurrencyFormat, DEFAULT_QUANTITY));
            }

            // The second sale item is taken as the gift. Items past index 1 are not shown, and a
            // null or missing gift leaves the gift views hidden.
            holder.layoutProductBuyXGetYDetail.setVisibility(View.GONE);
            // Both gift layouts are hidden before the check, so a recycled row that showed a gift
            // does not keep it when this order has none.
            holder.layoutProductBuyXGetYDetailStatus.setVisibility(View.GONE);
            if (Utils.isNotEmpty(item.getSaleItems()) && item.getSaleItems().size() > 1) {
                Product gift = item.getSaleItems().get(1);
                if (gift != null) {
                    holder.layoutProductBuyXGetYDetail.setVisibility(View.VISIBLE);
                    holder.layoutProductBuyXGetYDetailStatus.setVisibility(View.VISIBLE);

                    AppUtils.displayImage(getContext(), holder.ivProductBuyXGetYImage, gift.getImage());
                    holder.tvProductBuyXGetYDescription.setText(gift.getName());
                    holder.tvProductBuyXGetYPrice.setText(getContext().getString(R.string.product_price_with_quantity, AppUtils.formatCurrency(gift.getPrice(), getContext()), DEFAULT_QUANTITY));
                }
            }
        }

        // Fills the tenor and amount rows after the product views, in the same way for every order
        // type.
        bindDataByLayoutType(holder, item);
    }

    /**
     * Hides the product image and shows the order's booking code, not the item name, as the
     * product line. The price comes from the first sale item, and the total is set in both
     * layouts.
     */
    public void bindFNPLOrder(MoviOrderAdapter.ViewHolder holder, Order item) {
        AppUtils.displayImage(getContext(), holder.ivOrderType, R.drawable.ic_flight_now_pay_later_product);
        holder.tvOrderType.setText(getContext().getString(R.string.order_type_fly_now_pay_later));

        holder.ivProductImage.setVisibility(View.GONE);

        if (Utils.isNotEmpty(item.getSaleItems())) {
            Product flight = item.getSaleItems().get(0);
            holder.tvProductName.setText(getContext().getString(R.string.vja_booking_code, item.getBookingCode()));
            if (layoutType == MOVI_INSTALLMENT_ORDERLIST_ITEM) {
                holder.tvPriceCalculation.setText(AppUtils.formatCurrency(flight.getPrice(), getContext()) + " x 1");
            } else {
                String priceWithCurrencyFormat = AppUtils.formatCurrency(flight.getPrice(), getContext());
                holder.tvProductPrice.setText(getContext().getString(R.string.product_price_with_quantity, priceWithCurrencyFormat, DEFAULT_QUANTITY));
            }
            holder.tvTotalPrice.setText(AppUtils.formatCurrency(flight.getPrice(), getContext()));
        }

        bindDataByLayoutType(holder, item);
    }

    /**
     * Hides the product image and uses a fixed cash_advance_amount label. The first sale item's
     * price is the advanced amount, shown as both unit price and total.
     */
    public void bindCashAdvanceOrder(MoviOrderAdapter.ViewHolder holder, Order item) {
        AppUtils.displayImage(getContext(), holder.ivOrderType, R.drawable.ic_cash_advance_product);
        holder.tvOrderType.setText(getContext().getString(R.string.order_type_cash_advance));

        holder.ivProductImage.setVisibility(View.GONE);

        if (Utils.isNotEmpty(item.getSaleItems())) {
            Product cashAdvance = item.getSaleItems().get(0);
            holder.tvProductName.setText(getContext().getString(R.string.cash_advance_amount));
            if (layoutType == MOVI_INSTALLMENT_ORDERLIST_ITEM) {
                holder.tvPriceCalculation.setText(AppUtils.formatCurrency(cashAdvance.getPrice(), getContext()) + " x 1");
            } else {
                String priceWithCurrencyFormat = AppUtils.formatCurrency(cashAdvance.getPrice(), getContext());
                holder.tvProductPrice.setText(getContext().getString(R.string.product_price_with_quantity, priceWithCurrencyFormat, DEFAULT_QUANTITY));
            }
            holder.tvTotalPrice.setText(AppUtils.formatCurrency(cashAdvance.getPrice(), getContext()));
        }

        bindDataByLayoutType(holder, item);
    }

    /**
     * Uses the same icon as BNPL but the order_type_other label. The first item's image, name and
     * price are filled in both layouts, with no options or gift rows.
     */
    public void bindOtherOrder(MoviOrderAdapter.ViewHolder holder, Order item) {
        AppUtils.displayImage(getContext(), holder.ivOrderType, R.drawable.ic_buy_now_pay_later_product);
        holder.tvOrderType.setText(getContext().getString(R.string.order_type_other));
        holder.ivProductImage.setVisibility(View.VISIBLE);

        if (Utils.isNotEmpty(item.getSaleItems())) {
            Product saleItem = item.getSaleItems().get(0);
            if (saleItem.getImage() != null) {
                AppUtils.displayImage(getContext(), holder.ivProductImage, saleItem.getImage());
            } else {
                holder.ivProductImage.setImageDrawable(null);
            }
            holder.tvProductName.setText(saleItem.getName());
            if (layoutType == MOVI_INSTALLMENT_ORDERLIST_ITEM) {
                holder.tvPriceCalculation.setText(AppUtils.formatCurrency(saleItem.getPrice(), getContext()) + " x 1");
            } else {
                String priceWithCurrencyFormat = AppUtils.formatCurrency(saleItem.getPrice(), getContext());
                holder.tvProductPrice.setText(getContext().getString(R.string.product_price_with_quantity, priceWithCurrencyFormat, DEFAULT_QUANTITY));
            }
            holder.tvTotalPrice.setText(AppUtils.formatCurrency(saleItem.getPrice(), getContext()));
        }

        bindDataByLayoutType(holder, item);
    }

    /**
     * The same two views mean different things per layout. The installment layout puts the next
     * due date in the tenor view and the payable amount in the amount view. The list layout puts
     * the installment count, formatted through installment_tenor_value, and the grand total there.
     */
    private void bindDataByLayoutType(MoviOrderAdapter.ViewHolder holder, Order item) {
        if (layoutType == MOVI_INSTALLMENT_ORDERLIST_ITEM) {
            holder.tvInstallmentTenorValue.setText(item.getNextDueDate());
            holder.tvTotalAmountValue.setText(AppUtils.formatCurrency(item.getPayableAmount(), getContext()));
        } else {
            holder.tvInstallmentTenorValue.setText(getContext().getString(R.string.installment_tenor_value, String.valueOf(item.getNoOfInstallment())));
            holder.tvTotalAmountValue.setText(AppUtils.formatCurrency(item.getGrandTotal(), getContext()));
        }
    }

    /**
     * Orange for pending and for any status not listed. Red for canceled, delivery_failed and
     * returned. Green for confirmed, invoiced, shipped, delivered and packed. A null status makes
     * the enum switch throw a NullPointerException.
     */
    public void bindOrderStatus(MoviOrderAdapter.ViewHolder holder, Order order) {
        switch (order.getStatus()) {
            case pending:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_pending));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.university_of_tennessee_orange));
                break;
            case canceled:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_canceled));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.maximum_red));
                break;
            case confirmed:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_confirmed));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.india_green));
                break;
            case invoiced:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_invoiced));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.india_green));
                break;
            case shipped:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_shipped));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.india_green));
                break;
            case delivered:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_delivered));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.india_green));
                break;
            case delivery_failed:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_delivery_failed));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.maximum_red));
                break;
            case returned:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_returned));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.maximum_red));
                break;
            case packed:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_packed));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.india_green));
                break;

            default:
                holder.tvOrderStatus.setText(getContext().getString(R.string.order_status_unknown));
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.university_of_tennessee_orange));
                break;

        }
    }

    /**
     * Both layouts share this holder. findViewById returns null for ids missing from the inflated
     * layout, so the bind code must touch only views that exist in the layout chosen by
     * layoutType.
     */
    public class ViewHolder extends CoreViewHolder {

        private ImageView ivOrderType;
        private TextView tvOrderNumber;
        private TextView tvOrderStatus;
        private ImageView ivViewOrderDetail;
        private TextView tvOrderType;
        private TextView tvPriceCalculation;
        private TextView tvProductName;
        private ImageView ivProductImage;
        private TextView tvProductDescription;
        private TextView tvProductOptions;
        private TextView tvProductPrice;
        private View layoutProductBuyXGetYDetail;
        private View layoutProductBuyXGetYDetailStatus;
        private ImageView ivProductBuyXGetYImage;
        private TextView tvProductBuyXGetYDescription;
        private TextView tvProductBuyXGetYOptions;
        private TextView tvProductBuyXGetYPrice;
        private TextView tvTotalPrice;
        private TextView tvInstallmentTenorValue;
        private TextView tvTotalAmountValue;
        private ImageView ivInstallmentTenorHelp;
        private ImageView ivTotalAmountHelp;

        public ViewHolder(View itemView) {
            super(itemView);

            ivOrderType = itemView.findViewById(R.id.iv_order_type);
            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            tvOrderStatus = itemView.findViewById(R.id.tv_order_status);
            ivViewOrderDetail = itemView.findViewById(R.id.iv_view_order_detail);
            tvOrderType = itemView.findViewById(R.id.tv_order_type);
            tvPriceCalculation = itemView.findViewById(R.id.tv_price_calculation);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            tvProductDescription = itemView.findViewById(R.id.tv_product_description);
            tvProductOptions = itemView.findViewById(R.id.tv_product_options);
            tvProductPrice = itemView.findViewById(R.id.tv_product_price);
            layoutProductBuyXGetYDetail = itemView.findViewById(R.id.layout_product_buy_x_get_y_detail);
            layoutProductBuyXGetYDetailStatus = itemView.findViewById(R.id.layout_product_buy_x_get_y_detail_status);
            ivProductBuyXGetYImage = itemView.findViewById(R.id.iv_product_buy_x_get_y_image);
            tvProductBuyXGetYDescription = itemView.findViewById(R.id.tv_product_buy_x_get_y_description);
            tvProductBuyXGetYOptions = itemView.findViewById(R.id.tv_product_buy_x_get_y_options);
            tvProductBuyXGetYPrice = itemView.findViewById(R.id.tv_product_buy_x_get_y_price);
            tvTotalPrice = itemView.findViewById(R.id.tv_total_price);
            tvInstallmentTenorValue = itemView.findViewById(R.id.tv_installment_tenor_value);
            tvTotalAmountValue = itemView.findViewById(R.id.tv_total_amount_value);
            ivInstallmentTenorHelp = itemView.findViewById(R.id.iv_installment_tenor_help);
            ivTotalAmountHelp = itemView.findViewById(R.id.iv_total_amount_help);

            // The help icons are hidden when the row is created and never shown again by this
            // adapter; this needs both ids in every layout used.
            ivInstallmentTenorHelp.setVisibility(View.GONE);
            ivTotalAmountHelp.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the screen that hosts the list; it receives the order of the tapped row.
     */
    public interface MoviOrderAdapterListener {
        void onClickViewDetail(Order order);
    }
}
