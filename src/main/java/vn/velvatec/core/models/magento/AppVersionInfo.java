/*
 * Version record parsed by field name; isForce reads force as a flag, so 1 gives true and 0 or any
 * negative value gives false.
 */
package vn.velvatec.core.models.magento;

public class AppVersionInfo {
    private int build;
    private String link;
    private int force;

    public int getBuild() {
        return build;
    }

    public String getLink() {
        return link;
    }

    public boolean isForce() {
        return force > 0;
    }
}
