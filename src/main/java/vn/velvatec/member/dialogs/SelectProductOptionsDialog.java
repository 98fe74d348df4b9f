/*
 * Shows a product in a bottom sheet with its options, price, installment terms and an optional
 * buy-X-get-Y promotion. Each option click records the chosen option and asks ProductOptionView
 * for the OptionMatrix that matches the current choices. A match switches the description, price
 * and installment text to that matrix and enables the buy button. No match falls back to the base
 * product price and disables the button. On a button press the matrix is resolved again from the
 * view, checked for null, and handed to the listener. selectedOptionMatrix is shared by the click
 * handler, onClick and validate.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import vn.velvatec.core.models.mobilegateway.ExtraInstallment;
import vn.velvatec.core.models.mobilegateway.Installment;
import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.core.models.mobilegateway.OptionMatrix;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.ProductOptionView;

public class SelectProductOptionsDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private Context context;
    private BottomSheetDialog bottomSheetDialog;

    private TextView tvProductName, tvProductDescription, tvProductPrice,
            tvProductBuyXGetYDescription, tvProductBuyXGetYOptions, tvProductBuyXGetYPrice,
            tvProductBuyXGetYDetailStatus,
            tvInstallmentInMonth, tvInstallmentPerMonth, tvInstallmentFee;
    private ImageView ivProductImage, ivProductBuyXGetYImage;

    private View layoutProductPreviewSmall, layoutProductInstallmentOption,
            layoutProductBuyXGetYDetail, layoutProductBuyXGetYDetailStatus;
    private ProductOptionView cvProductOption;
    private ButtonView bvBuyNowPayLater;
    /**
     * May be null, in which case setupData only binds the views and fills nothing in.
     */
    private Product product; // optional
    /**
     * Matrix chosen before the sheet opened. When it is set, it is shown and the button is enabled
     * at setup. Later option clicks and onClick overwrite it.
     */
    private OptionMatrix selectedOptionMatrix; // optional
    /**
     * When it is set, setInstallment switches to the extra-plan calculation for every price it is
     * given.
     */
    private ExtraInstallment selectedExtraInstallment; // optional

    private ProductOptionView.OnOptionClickListener optionClickListener;

    private SelectProductAttributeListener listener;

    /**
     * Quantity shown next to every price line; nothing in this class changes it.
     */
    int DEFAULT_QUANTITY = 1;

    /**
     * Holds at most one entry per option id, each being the most recently clicked Option for that
     * id.
     */
    private List<Option> selectedOption = new ArrayList<>();

    public SelectProductOptionsDialog() {
        // Required empty public constructor
    }

    /**
     * Values are kept in fields, not a Bundle, so a fragment the system recreates starts with all
     * of them null.
     */
    public static SelectProductOptionsDialog newInstance(Context context, Product product,
                                                         OptionMatrix selectedOptionMatrix,
                                                         ExtraInstallment selectedExtraInstallment,
                                                         SelectProductAttributeListener listener) {
        SelectProductOptionsDialog fragment = new SelectProductOptionsDialog();
        fragment.context = context;
        fragment.product = product;
        fragment.selectedOptionMatrix = selectedOptionMatrix;
        fragment.selectedExtraInstallment = selectedExtraInstallment;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_select_product_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData(view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    private void setupData(View view) {
        tvProductName = view.findViewById(R.id.tv_product_name);
        layoutProductPreviewSmall = view.findViewById(R.id.layout_product_preview_small);
        layoutProductInstallmentOption = view.findViewById(R.id.layout_product_installment_option);
        ivProductImage = view.findViewById(R.id.iv_product_image);
        tvProductDescription = view.findViewById(R.id.tv_product_description);
        tvProductPrice = view.findViewById(R.id.tv_product_price);
        layoutProductBuyXGetYDetail = view.findViewById(R.id.layout_product_buy_x_get_y_detail);
        layoutProductBuyXGetYDetailStatus = view.findViewById(R.id.layout_product_buy_x_get_y_detail_status);
        ivProductBuyXGetYImage = view.findViewById(R.id.iv_product_buy_x_get_y_image);
        tvProductBuyXGetYDescription = view.findViewById(R.id.tv_product_buy_x_get_y_description);
        tvProductBuyXGetYOptions = view.findViewById(R.id.tv_product_buy_x_get_y_options);
        tvProductBuyXGetYPrice = view.findViewById(R.id.tv_product_buy_x_get_y_price);
        tvProductBuyXGetYDetailStatus = view.findViewById(R.id.tv_product_buy_x_get_y_detail_status);
        tvInstallmentInMonth = view.findViewById(R.id.tv_installment_in_month);
        tvInstallmentPerMonth = view.findViewById(R.id.tv_installment_per_month);
        tvInstallmentFee = view.findViewById(R.id.tv_installment_fee);
        cvProductOption = view.findViewById(R.id.cv_product_option);
        bvBuyNowPayLater = view.findViewById(R.id.bv_buy_now_pay_later);

        // Returning here also skips attaching the buy button's click handler.
        if (product == null) {
            return;
        }

        tvProductName.setText(product.getName());
        AppUtils.displayImage(getContext(), ivProductImage, product.getImage());
        String price = AppUtils.formatCurrency(product.getPrice(), getContext());
        tvProductPrice.setText(getString(R.string.product_price_with_quantity, price, DEFAULT_QUANTITY));

        // The option listener is attached only when options exist. Without options,
        // selectedOptionMatrix keeps its injected value until onClick resolves it again.
        if (product.getOptions() != null && product.getOptions().size() > 0) {
            cvProductOption.setProductOptionList(product.getOptions(), product.getOptionMatrix());
            optionClickListener = (option, value) -> {
                addOption(option);
                // Resolved again on every click, so a partial or impossible combination sets the
                // field back to null.
                selectedOptionMatrix = cvProductOption.getSelectedOptionMatrix(product.getOptionMatrix());
                if (selectedOptionMatrix == null) {
                    bvBuyNowPayLater.setEnable(false);
                    setOption();
                } else {
                    bvBuyNowPayLater.setEnable(true);
                    setOption(selectedOptionMatrix);
                }
            };
            cvProductOption.setOnClickListener(optionClickListener);
        }
        // Uses the base price first; a preselected matrix further down overwrites this with its
        // own price.
        setInstallment(product.getPrice());

        // Only the first promotion product is shown. An empty list or a null first entry hides the
        // detail block.
        if (product.getPromotionProducts() != null && !product.getPromotionProducts().isEmpty() && product.getPromotionProducts().get(0) != null) {
            layoutProductBuyXGetYDetail.setVisibility(View.VISIBLE);
            layoutProductBuyXGetYDetailStatus.setVisibility(View.VISIBLE);
            Product promotionProduct = product.getPromotionProducts().get(0);
            AppUtils.displayImage(getContext(), ivProductBuyXGetYImage, promotionProduct.getImage());
            tvProductBuyXGetYDescription.setText(promotionProduct.getName());
            String priceProductBuyXGetY = AppUtils.formatCurrency(promotionProduct.getPrice(), getContext());
            tvProductBuyXGetYPrice.setText(getString(R.string.product_price_with_quantity, priceProductBuyXGetY, DEFAULT_QUANTITY));
            tvProductBuyXGetYDetailStatus.setText(getString(R.string.product_buy_x_get_y));
        } else {
            layoutProductBuyXGetYDetail.setVisibility(View.GONE);
        }

        // Runs after the base price and installment are set, so a preselected matrix's text and
        // price take precedence over them.
        if (selectedOptionMatrix != null) {
            setOption(selectedOptionMatrix);
            bvBuyNowPayLater.setEnable(true);
        }

        // A product without options needs no choice, so the description line is hidden and the
        // button is enabled.
        if(product.getOptions() == null || product.getOptions().isEmpty()){
            tvProductDescription.setVisibility(View.GONE);
            bvBuyNowPayLater.setEnable(true);
        }

        bvBuyNowPayLater.setOnClickListener(() -> {
            onClick(bvBuyNowPayLater);
        });
    }

    /**
     * Replaces the entry with the same option id or appends a new one, keeping first-click order.
     * Example: clicks on Color, Size, then Color again give [Color (latest), Size].
     */
    private void addOption(Option option) {
        boolean isAdded = false;
        for (int i = 0; i < selectedOption.size(); i++) {
            if (selectedOption.get(i).getOptionId() == option.getOptionId()) {
                selectedOption.set(i, option);
                isAdded = true;
                break;
            }
        }

        if (!isAdded) {
            selectedOption.add(option);
        }

    }

    /**
     * Describes the partial choice from the recorded options, using the first selected value of
     * each. Example: "<option_with_colon> Color (Red), Size (M)". It falls back to the
     * not-yet-selected text when nothing is selected, and resets the price and installment to the
     * base product price.
     */
    private void setOption() {
        StringBuilder descBuilder = new StringBuilder();
        descBuilder.append(getString(R.string.option_with_colon));
        boolean isAdded = false;
        for (int i = 0; i < selectedOption.size(); i++) {
            List<Option.Value> valueList = selectedOption.get(i).getValue();
            for (int j = 0; j < valueList.size(); j++) {
                if (valueList.get(j).isSelected()) {
                    String prefix = isAdded ? ", " : " ";
                    descBuilder.append(prefix)
                            .append(selectedOption.get(i).getTitle())
                            .append(" (")
                            .append(valueList.get(j).getValue())
                            .append(")");
                    isAdded = true;
                    break;
                }
            }
        }

        tvProductDescription.setText(isAdded ? descBuilder.toString() : getString(R.string.not_yet_select_option));
        String priceValue = AppUtils.formatCurrency(product.getPrice(), getContext());
        tvProductPrice.setText(getString(R.string.product_price_with_quantity, priceValue, DEFAULT_QUANTITY));
        setInstallment(product.getPrice());
    }

    /**
     * Builds the description from the matrix's title map in that map's iteration order and shows
     * the matrix price instead of the product price.
     */
    private void setOption(OptionMatrix optionMatrix) {
        if (optionMatrix == null) {
            return;
        }
        StringBuilder descBuilder = new StringBuilder();
        descBuilder.append(getString(R.string.option_with_colon));
        // An AtomicBoolean is used because the forEach lambda needs a mutable flag and a captured
        // local must be effectively final.
        AtomicBoolean isAdded = new AtomicBoolean(false);
        optionMatrix.getOptionTitles().forEach((key, value) -> {
            String prefix = isAdded.get() ? ", " : " ";
            descBuilder.append(prefix)
                    .append(key)
                    .append(" (")
                    .append(value)
                    .append(")");
            isAdded.set(true);
        });

        tvProductDescription.setText(descBuilder.toString());
        String priceValue = AppUtils.formatCurrency(optionMatrix.getPrice(), getContext());
        tvProductPrice.setText(getString(R.string.product_price_with_quantity, priceValue, DEFAULT_QUANTITY));
        setInstallment(optionMatrix.getPrice());
    }

    /**
     * With an extra plan: months = first installment's months (0 when there are none) + extra
     * months, fee = given price * percent / 100, and per month = ceil((price + fee +
     * adminFee) / months). Example: price 1,000,000, 10%, adminFee 50,000, 6 + 6 months gives fee
     * 100,000 and 95,834 per month.
     */
    private void setInstallment(double price) {
        // The extra plan adds its months on top of the first standard installment's months.
        if (selectedExtraInstallment != null) {
            int baseMonth = 0;
            if (product.getInstallments() != null && !product.getInstallments().isEmpty() && product.getInstallments().get(0) != null) {
                baseMonth = product.getInstallments().get(0).getMonth();
            }
            int months = baseMonth + selectedExtraInstallment.getMonth();
            double fee = price * selectedExtraInstallment.getAdditionalFeePercent() / 100.0;
            String mustPayPerMonth = AppUtils.formatCurrency((int) Math.ceil((price + fee + product.getAdminFee()) / months), getContext());
            tvInstallmentInMonth.setText(getString(R.string.installment_in_month, months));
            tvInstallmentPerMonth.setText(HtmlCompat.fromHtml(getString(R.string.must_pay_per_month_with_color, mustPayPerMonth),
                    HtmlCompat.FROM_HTML_MODE_LEGACY));
            // The displayed fee is rounded up on its own with ceil, separately from the fee used
            // in the per-month sum.
            tvInstallmentFee.setText(HtmlCompat.fromHtml(getString(R.string.included_installment_fee_value,
                    AppUtils.formatCurrency(Math.ceil(price * selectedExtraInstallment.getAdditionalFeePercent() / 100.0),
                            getContext())),
                    HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else if(product.getInstallments() != null && !product.getInstallments().isEmpty() && product.getInstallments().get(0) != null) {
            String mustPayPerMonth;
            String feeText;
            Installment installment = product.getInstallments().get(0);
            mustPayPerMonth = AppUtils.formatCurrency(Math.ceil(((int) price + product.getAdminFee()) / installment.getMonth()),
                    getContext());
            tvInstallmentInMonth.setText(getString(R.string.installment_in_month,
                    installment.getMonth()));
            tvInstallmentPerMonth.setText(HtmlCompat.fromHtml(getString(R.string.must_pay_per_month_with_color,
                    mustPayPerMonth), HtmlCompat.FROM_HTML_MODE_LEGACY));
            feeText = AppUtils.formatCurrency(0, getContext());
            tvInstallmentFee.setText(HtmlCompat.fromHtml(getString(R.string.included_installment_fee_value,
                    feeText), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            // With neither plan the installment block is hidden; no code path in this class makes
            // it visible again.
            layoutProductInstallmentOption.setVisibility(View.GONE);
        }
    }

    /**
     * Only checks that a matching matrix exists; option completeness is left to
     * ProductOptionView's matching.
     */
    private boolean validate() {
        boolean isValid = true;

        if (selectedOptionMatrix == null) {
            AppUtils.showErrorMessage("Please chose an option");
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        if (v == bvBuyNowPayLater) {
            // Reads the view's current selection again instead of trusting the field, so an
            // injected matrix is replaced by whatever the view reports now.
            selectedOptionMatrix = cvProductOption.getSelectedOptionMatrix(product.getOptionMatrix());
            if (validate()) {
                listener.onButtonClick(selectedOptionMatrix);
                dismiss();
            }
        }
    }

    /**
     * Receives the matrix only after it passes validation, just before the sheet is dismissed.
     */
    public interface SelectProductAttributeListener {
        void onButtonClick(OptionMatrix selectedOptionMatrix);
    }

    /**
     * Passes the dismissal on to the hosting activity when it implements OnDismissListener.
     */
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialogInterface);
        }
    }

}
