/*
 * Serializable value for an instalment option with id, title, month count and description; only
 * the month can change after construction, and the empty constructor leaves 0 and null.
 */
package vn.velvatec.member.models;

import java.io.Serializable;

public class Installment implements Serializable {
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

    public void setMonth(int month){
        this.month = month;
    }

    public Installment(){

    }

    public Installment(long id, String title, int month, String description){
        this.id = id;
        this.title = title;
        this.month = month;
        this.description = description;
    }
}
