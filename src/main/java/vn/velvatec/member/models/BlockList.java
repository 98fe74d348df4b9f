package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An amount and tenor pair that a flexible cash advance product does not offer
 * (FlexibleCashAdvanceProduct "block_list").
 */
public class BlockList implements Serializable {
    @Expose
    @SerializedName("amount")
    private int amount;

    @Expose
    @SerializedName("installment")
    private int installment;

    public int getAmount() {
        return amount;
    }

    public int getInstallment() {
        return installment;
    }
}
