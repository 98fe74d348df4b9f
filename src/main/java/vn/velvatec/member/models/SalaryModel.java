/*
 * Two read-only limits with no setters or constructor, so only reflection-based parsing can fill
 * them.
 */
package vn.velvatec.member.models;

public class SalaryModel {
    private double creditLimit;
    private double dueLimit;

    public double getCreditLimit() {
        return creditLimit;
    }

    public double getDueLimit() {
        return dueLimit;
    }
}
