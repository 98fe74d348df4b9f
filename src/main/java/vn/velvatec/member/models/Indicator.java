package vn.velvatec.member.models;

/**
 * One dot of a page indicator; the status is "ActiveStatus" for the current page and
 * "InactiveStatus" for the others.
 */
public class Indicator {
    private String status;

    public Indicator(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
