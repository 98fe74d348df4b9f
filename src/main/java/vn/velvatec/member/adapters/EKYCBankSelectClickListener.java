/*
 * Adapts InputView's select callback, which takes no arguments, into a call to
 * EKYCComponentAdapter.handleBankInputSelect with a field, value, shared reference and dialog
 * listener captured when it is built.
 */
package vn.velvatec.member.adapters;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.dialogs.SelectBankDialog;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.views.InputView;

public final class EKYCBankSelectClickListener implements InputView.OnSelectClickListener {
    public final EKYCComponentAdapter adapter;
    public final OnboardField field;
    public final String value;
    public final AtomicReference reference;
    public final SelectBankDialog.SelectBankDialogListener listener;

    public EKYCBankSelectClickListener(EKYCComponentAdapter adapter, OnboardField field, String value, AtomicReference reference, SelectBankDialog.SelectBankDialogListener listener) {
        this.adapter = adapter;
        this.field = field;
        this.value = value;
        this.reference = reference;
        this.listener = listener;
    }

    @Override
    public final void onItemClick() {
        // onItemClick passes nothing of its own, so everything the adapter needs has to be
        // supplied to the constructor.
        this.adapter.handleBankInputSelect(this.field, this.value, this.reference, this.listener);
    }
}
