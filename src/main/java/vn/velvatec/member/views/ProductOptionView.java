package vn.velvatec.member.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.core.models.mobilegateway.OptionMatrix;
import vn.velvatec.member.adapters.MoviProductOptionAdapter;

/**
 * Option picker of a MOVI product: one row per option with its values as chips
 * (MoviProductOptionAdapter). One value per option can be selected; tapping the selected value
 * again clears it. A value stays selectable only while some option matrix entry has it together
 * with the values chosen in the other options. The option matrix maps option id to value id
 * (option_type_id), both as text.
 */
public class ProductOptionView extends LinearLayout {

    public interface OnOptionClickListener {
        void onClick(Option option, Option.Value value);
    }

    private RecyclerView recyclerView;
    private MoviProductOptionAdapter adapter;
    private List<Option> options;
    private List<OptionMatrix> optionMatrices;
    private OnOptionClickListener onOptionClickListener;

    public ProductOptionView(Context context) {
        super(context);
        init(context);
    }

    public ProductOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        addView(recyclerView);
    }

    public void setProductOptionList(List<Option> options, List<OptionMatrix> optionMatrices) {
        this.options = options;
        this.optionMatrices = optionMatrices;
        updateSelectable();
        adapter = new MoviProductOptionAdapter(getContext(), options, this::onValueClick);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called after every value tap, once the selection and the selectable values are updated.
     */
    public void setOnClickListener(OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }

    /**
     * The entry whose option values are exactly the chosen ones, or null while an option has no
     * value chosen or no entry matches. A product without options (none set here) has one entry,
     * with no option values.
     */
    public OptionMatrix getSelectedOptionMatrix(List<OptionMatrix> optionMatrices) {
        if (optionMatrices == null) {
            return null;
        }
        Map<String, String> selected = options != null ? getSelectedValues() : new HashMap<>();
        if (options != null && selected.size() != options.size()) {
            return null;
        }
        for (OptionMatrix optionMatrix : optionMatrices) {
            Map<String, String> optionValue = optionMatrix.getOptionValue();
            if (selected.equals(optionValue != null ? optionValue : new HashMap<>())) {
                return optionMatrix;
            }
        }
        return null;
    }

    private void onValueClick(Option option, Option.Value value) {
        boolean select = !value.isSelected();
        for (Option.Value item : option.getValue()) {
            item.setSelected(false);
        }
        value.setSelected(select);
        updateSelectable();
        adapter.notifyDataSetChanged();

        if (onOptionClickListener != null) {
            onOptionClickListener.onClick(option, value);
        }
    }

    private Map<String, String> getSelectedValues() {
        Map<String, String> selected = new HashMap<>();
        for (Option option : options) {
            if (option.getValue() == null) {
                continue;
            }
            for (Option.Value value : option.getValue()) {
                if (value.isSelected()) {
                    selected.put(String.valueOf(option.getOptionId()), String.valueOf(value.getOptionTypeId()));
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * Without option matrix entries nothing is restricted.
     */
    private void updateSelectable() {
        if (options == null || optionMatrices == null || optionMatrices.isEmpty()) {
            return;
        }
        Map<String, String> selected = getSelectedValues();
        for (Option option : options) {
            if (option.getValue() == null) {
                continue;
            }
            String optionId = String.valueOf(option.getOptionId());
            for (Option.Value value : option.getValue()) {
                value.setSelectable(isAvailable(optionId, String.valueOf(value.getOptionTypeId()), selected));
            }
        }
    }

    private boolean isAvailable(String optionId, String valueId, Map<String, String> selected) {
        for (OptionMatrix optionMatrix : optionMatrices) {
            Map<String, String> optionValue = optionMatrix.getOptionValue();
            if (optionValue == null || !valueId.equals(optionValue.get(optionId))) {
                continue;
            }
            boolean matches = true;
            for (Map.Entry<String, String> entry : selected.entrySet()) {
                if (!entry.getKey().equals(optionId) && !entry.getValue().equals(optionValue.get(entry.getKey()))) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }
}
