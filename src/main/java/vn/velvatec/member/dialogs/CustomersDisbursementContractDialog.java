package vn.velvatec.member.dialogs;

/**
 * Two-button popup about the customer's disbursement contract. It is an InformationDialog, and
 * its listener is an InformationDialog listener, so a contract listener can be handed to any
 * InformationDialog: agreeing calls onPositiveButtonClick, declining onNegativeButtonClick.
 */
public class CustomersDisbursementContractDialog extends InformationDialog {

    public interface CustomersDisbursementContractDialogListener extends InformationDialog.InformationDialogListener {
        @Override
        void onPositiveButtonClick();

        @Override
        void onNegativeButtonClick();
    }
}
