/*
 * Holds one payment option as plain data: a type key, an int logo value, a title, a description
 * and a text for why it is inactive. It is Serializable, and it can be built empty and filled
 * through setters or built in one step with the all-fields constructor. Nothing here checks or
 * derives values.
 */
package vn.velvatec.member.models;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

    private String type;
    private int paymentLogo;
    private String title;
    private String description;
    private String inactiveReason;

    /**
     * No-argument constructor: the strings stay null and paymentLogo stays 0 until setters run.
     */
    public PaymentMethod() {
    }

    public PaymentMethod(String type, int paymentLogo, String title, String description, String inactiveReason) {
        this.type = type;
        this.paymentLogo = paymentLogo;
        this.title = title;
        this.description = description;
        this.inactiveReason = inactiveReason;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPaymentLogo() {
        return paymentLogo;
    }

    public void setPaymentLogo(int paymentLogo) {
        this.paymentLogo = paymentLogo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInactiveReason() {
        return inactiveReason;
    }

    public void setInactiveReason(String inactiveReason) {
        this.inactiveReason = inactiveReason;
    }
}
