/*
 * An empty interface that declares no endpoints, methods or constants.
 */
package vn.velvatec.core.services.magento;

public interface MagentoApi {

}
