/*
 * Shows one installment option chosen from a list of InstallmentOption objects: the number of
 * months, the per-month amount and the included fee. The amounts are formatted with
 * AppUtils.formatCurrency and placed into HTML string resources. The constructor only reads two
 * attributes and binds the child views; nothing is shown in them until setInstallmentOptionList
 * picks an index and calls setupView. getSelectedMonth reads the month at that same index.
 */
package vn.velvatec.member.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.InstallmentOption;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class InstallmentOptionView extends ConstraintLayout {
    private View layoutContainer;
    private TextView tvInstallmentTenor;
    private TextView tvEmi;
    private TextView tvInstallmentFee;
    private ImageView ivInstallmentSelectImage;
    private int ivInstallmentSelectImageVisibility;
    private List<InstallmentOption> installmentOptionList;
    /**
     * Index into installmentOptionList of the option on display; it is kept across calls to
     * setInstallmentOptionList.
     */
    private int selectedIndex = 0;
    /**
     * Drawable resource id for the container, read from XML with a rounded filled default.
     */
    private int background;

    public InstallmentOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.InstallmentOptionView, 0, 0
        );
        try {
            ivInstallmentSelectImageVisibility = a.getInteger(R.styleable.InstallmentOptionView_ivInstallmentSelectImageVisibility, View.GONE);
            background = a.getResourceId(R.styleable.InstallmentOptionView_containerBackground, R.drawable.bg_rounded_conner_fill_primary_50);
        } finally {
            a.recycle();
        }
        // The attributes are stored but not applied here; the visibility and background reach the
        // views only once setupView runs.
        initView(context);
        findViews();
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_installment_option_view, this);
    }

    private void findViews() {
        layoutContainer = findViewById(R.id.layout_container);
        tvInstallmentTenor = findViewById(R.id.tv_installment_tenor);
        tvEmi = findViewById(R.id.tv_emi);
        tvInstallmentFee = findViewById(R.id.tv_installment_fee);
        ivInstallmentSelectImage = findViewById(R.id.iv_installment_select_image);
    }

    /**
     * Re-applies the select image visibility and the background on every call, then fills the
     * three texts only when the list holds at least one option. An empty list leaves the earlier
     * texts in place.
     */
    private void setupView() {
        ivInstallmentSelectImage.setVisibility(ivInstallmentSelectImageVisibility);
        layoutContainer.setBackground(getContext().getDrawable(background));
        if (installmentOptionList != null && installmentOptionList.size() > 0) {
            // The month becomes a String by appending an empty string, and that fills the
            // resource's placeholder.
            tvInstallmentTenor.setText(getContext().getString(R.string.installment_in_months,
                    installmentOptionList.get(selectedIndex).getMonth() + ""));
            tvInstallmentFee.setText(HtmlCompat.fromHtml(
                    getContext().getString(R.string.included_installment_fee_value,
                            AppUtils.formatCurrency(Double.valueOf(installmentOptionList.get(selectedIndex).getInstallmentFee()),
                                    getContext())), HtmlCompat.FROM_HTML_MODE_LEGACY));
            String strEmi = AppUtils.formatCurrency(Double.valueOf(installmentOptionList.get(selectedIndex).getInstallmentAmount()),
                    getContext());
            // The fee and the per-month amount are both formatted first, then parsed as legacy
            // HTML, so markup in the string resources renders.
            tvEmi.setText(HtmlCompat.fromHtml(getContext().getString(R.string.must_pay_per_month_with_color,
                    strEmi), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }

    /**
     * The list must not be null. The last option with isSelected true is the one shown. If none is
     * marked, the previous index stays if it is still within the list, else it becomes 0.
     */
    public void setInstallmentOptionList(List<InstallmentOption> installmentOptionList) {
        this.installmentOptionList = installmentOptionList;
        for (int i = 0; i < installmentOptionList.size(); i++) {
            if (installmentOptionList.get(i).isSelected() == true) {
                selectedIndex = i;
            }
        }
        if (selectedIndex >= installmentOptionList.size()) {
            selectedIndex = 0;
        }
        setupView();
    }

    /**
     * Returns null instead of a month when no list has been set or the list is empty.
     */
    public Integer getSelectedMonth() {
        if (installmentOptionList != null && installmentOptionList.size() > 0) {
            return installmentOptionList.get(selectedIndex).getMonth();
        }
        return null;
    }

    public ImageView getIvInstallmentSelectImage() {
        return ivInstallmentSelectImage;
    }
}
