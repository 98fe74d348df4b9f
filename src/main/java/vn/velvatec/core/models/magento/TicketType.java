/*
 * Pairs each ticket kind with a numeric id and a string code, read through getId and getCode. The
 * ids are not contiguous: 1 to 21 run in sequence, then 38, 50 and 53 follow. Codes do not always
 * match the constant names; for example, FIELDSALES_NEAR_BY has code sale_near_by.
 */
package vn.velvatec.core.models.magento;

/**
 * Enum containing ticket from magento with its corresponding val according to magento api
 */
public enum TicketType {

    INSTALLMENT(1, "installment"),
    SALES_ORDER(2, "sales_order"),
    CREDIT(3, "credit"),
    SECURITY(4, "security"),
    SYSTEM_SUPPORT(5, "system_support"),
    RESET_PINCODE(6, "reset_pincode"),
    LOCK_DEVICE(7, "lock_device"),
    B2B_TICKET(8, "b2b_ticket"),
    SALES_ORDER_CANCEL(9, "sales_order_cancel"),
    DEPOSIT_MONEY(10, "deposit_money"),
    UPDATE_LOAN_INSTALLMENT(11, "update_loan_installment"),
    GENERIC(12, "generic"),
    ACCOUNT_LOGIN(13, "account_login"),
    TELESALES(14, "telesales"),
    RMA_REQUEST(15, "rma_request"),
    LOW_SERVICE_RATING(16, "low_service_rating"),
    FIELDSALES_NEAR_BY(17, "sale_near_by"),
    ICM_DEMOGRAPHIC(18, "icm_demographic"),
    REFUND(19, "refund"),
    AFTER_SALES_SERVICE(20, "after_sale_service"),
    UPDATE_PERSONAL_INFO(21, "update_icm_personal_info"),
    CASH_ADVANCE_TOPUP(38, "cash_advance_topup"),
    BANK_AUTHORIZATION(50, "bank_authorization"),
    CAPTURE_CUSTOMER_SELFIE(53, "capture_customer_selfies");

    private final int id;
    private final String code;

    /**
     * The parameter val is stored as id. Both values are fixed per constant, and the enum defines
     * no reverse lookup from an id or a code back to a constant.
     */
    private TicketType(int val, String code) {
        this.id = val;
        this.code = code;
    }

    public final int getId() {
        return id;
    }

    public final String getCode() {
        return code;
    }
}
