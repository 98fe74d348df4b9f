package vn.velvatec.core.models.magento;

/**
 * The "role" object of a field sale. Nothing in the app reads its content.
 */
public class UserRole {
}
