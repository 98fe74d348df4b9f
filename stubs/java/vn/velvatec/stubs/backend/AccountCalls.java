// Stand-in for the company's servers: the calls of the app's account screens, added to the
// in-process backends of BackendServer.
package vn.velvatec.stubs.backend;

/**
 * Registers this area's transaction codes and REST routes on the shared backends.
 */
final class AccountCalls {
    private final ServerConfig config;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;

    AccountCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos) {
        this.config = config;
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        this.mifos = mifos;
    }
}
