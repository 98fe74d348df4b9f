package vn.velvatec.member.models.mobilegateway;

/**
 * One row of the account menu: an icon (drawable resource), a title, and the type that decides
 * what a tap opens.
 */
public class AccountMenuItem {
    private int icon;
    private String title;
    private Type type;

    public AccountMenuItem(int icon, String title, Type type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        PERSONAL_PROFILE,
        MY_ORDER,
        INSTALLMENT_PAYMENT,
        TERMS_AND_CONDITIONS,
        SETTING,
        SUPPORT,
        SUPPLIER_AND_PRODUCT,
        LOGOUT
    }
}
