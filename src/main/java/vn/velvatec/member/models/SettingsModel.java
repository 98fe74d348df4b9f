package vn.velvatec.member.models;

/**
 * One row of the settings list. The type is either the object the row edits (a
 * UserModel.Phone, a ShippingInfo, a UserModel.Preference) or an Integer naming a fixed action
 * (1 add a number, 3 passcode, 4 version, 5 fingerprint switch). An icon of 0 means no icon.
 */
public class SettingsModel {
    private Object type;
    private int icon;
    private String title;
    private String description;
    private boolean arrow;

    /**
     * A row with the arrow shown.
     */
    public SettingsModel(Object type, int icon, String title, String description) {
        this(type, icon, title, description, true);
    }

    public SettingsModel(Object type, int icon, String title, String description, boolean arrow) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.arrow = arrow;
    }

    public Object getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isArrow() {
        return arrow;
    }
}
