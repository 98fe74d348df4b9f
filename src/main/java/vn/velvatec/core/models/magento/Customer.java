/*
 * Empty class with no fields or methods, so every instance carries no data.
 */
package vn.velvatec.core.models.magento;

public class Customer {
}
