/*
 * Wraps the arguments of one bank input click so a plain View.OnClickListener can pass them,
 * together with the clicked view, to EKYCComponentAdapter.handleBankInputClick.
 */
package vn.velvatec.member.adapters;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.models.mobilegateway.OnboardField;

public final class EKYCBankInputClickListener implements View.OnClickListener {
    public final EKYCComponentAdapter adapter;
    public final AtomicReference reference;
    public final EKYCComponentAdapter.ViewHolder holder;
    public final boolean flag;
    public final String value;
    public final OnboardField field;

    /**
     * Every value is fixed at construction, so each click forwards the same reference, holder,
     * flag, value and field that were current when the listener was made.
     */
    public EKYCBankInputClickListener(EKYCComponentAdapter adapter, AtomicReference reference, EKYCComponentAdapter.ViewHolder holder, boolean flag, String value, OnboardField field) {
        this.adapter = adapter;
        this.reference = reference;
        this.holder = holder;
        this.flag = flag;
        this.value = value;
        this.field = field;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.handleBankInputClick(this.reference, this.holder, this.flag, this.value, this.field, view);
    }
}
