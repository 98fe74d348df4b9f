package vn.velvatec.core.models.mobilegateway;

import java.io.Serializable;

/**
 * The "payment_schedule" of an order summary. Nothing in the app reads it. It is held by the
 * Serializable MoviOrderSummary, which travels as an Intent extra, so it is Serializable too.
 */
public class MoviPaymentSchedule implements Serializable {
}
