/*
 * Lets the user pick one installment option from a list passed in as the "InstallmentOptionList"
 * extra, and returns that list with its selected flags updated. A row tap goes through the adapter
 * listener, which rewrites every item's flag and redraws the list. Confirming sends the whole list
 * back with RESULT_OK, so the caller finds the choice by its flag. Back closes without setting a
 * result.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.InstallmentOption;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviInstallmentOptionAdapter;
import vn.velvatec.member.views.ButtonView;

public class InstallmentOptionSelectActivity extends BaseActivity {
    private List<InstallmentOption> installmentOptionList;
    private InstallmentOptionSelectActivityListener installmentOptionSelectActivityListener;

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvInstallmentOption;
    private ButtonView bvConfirm;
    private MoviInstallmentOptionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_option_select);
        installmentOptionList= (List<InstallmentOption>) getIntent().getSerializableExtra("InstallmentOptionList");
        findViews();
        setData();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        rvInstallmentOption = findViewById(R.id.rv_installment_option);
        bvConfirm = findViewById(R.id.bv_confirm);
    }

    private void setData() {

        tvTitle.setText(R.string.installment_pack);

        ivBack.setOnClickListener(this);
        // ButtonView takes a no-argument listener, so the lambda passes bvConfirm itself to
        // onClick, where the identity check matches it.
        bvConfirm.setOnClickListener(() -> onClick(bvConfirm));
        rvInstallmentOption.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        MoviInstallmentOptionAdapter.MoviInstallmentOptionAdapterListener moviInstallmentOptionAdapterListener = new MoviInstallmentOptionAdapter.MoviInstallmentOptionAdapterListener() {
            @Override
            public void selectItem(InstallmentOption installmentOption) {
                for (int i = 0; i < installmentOptionList.size(); i ++) {
                    installmentOptionList.get(i).setSelected(false);
                    if (installmentOptionList.get(i).getMonth() == installmentOption.getMonth()) {
                        installmentOptionList.get(i).setSelected(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };
        adapter = new MoviInstallmentOptionAdapter(getApplicationContext(), installmentOptionList, moviInstallmentOptionAdapterListener);
        rvInstallmentOption.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == ivBack){
            finish();
        }
        else if (view == bvConfirm){
            Integer selectedPosition = 0;
            for (int i = 0; i < installmentOptionList.size(); i ++){
                if (installmentOptionList.get(i).isSelected()){
                    selectedPosition = i;
                    break;
                }
            }
            // The list goes back as a Serializable extra under the same key it arrived with,
            // carrying the selection flags set by selectItem.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("InstallmentOptionList", (Serializable) installmentOptionList);
            setResult(RESULT_OK, resultIntent);
            finish();

        }
    }

    @Override
    public String getScreenName() {
        return "InstallmentOptionSelectScreen";
    }

    public interface InstallmentOptionSelectActivityListener{
        void confirm(Integer selectedPosition);
    }
}
