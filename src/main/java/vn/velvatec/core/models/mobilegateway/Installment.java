/*
 * Plain installment plan entry with an id, title, month count and description. It has no Gson
 * annotations, so JSON mapping, if any, uses the field names as they stand.
 */
package vn.velvatec.core.models.mobilegateway;

import java.io.Serializable;

public class Installment implements Serializable{
    private long id;
    private String title;
    private int month;
    private String description;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getMonth() {
        return month;
    }

    public String getDescription() {
        return description;
    }

    /**
     * month is the only field that can change after construction.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Leaves id and month at 0 and both strings null.
     */
    public Installment() {
    }

    public Installment(long id, String title, int month, String description) {
        this.id = id;
        this.title = title;
        this.month = month;
        this.description = description;
    }
}
