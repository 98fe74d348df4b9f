/*
 * Pairs each gateway build with its base URL, which getMobileGatewayUrl passes through
 * BuildVersion.atBackend before returning it.
 */
package vn.velvatec.member.models;

public enum MobileGatewayBuildVersion {
    STAGE("https://stge-mobilegateway.shop.example/"),
    PRODUCTION("https://mobilegateway.shop.example/");

    String mobileGatewayUrl;

    MobileGatewayBuildVersion(String url) {
        mobileGatewayUrl = url;
    }

    public String getMobileGatewayUrl() {
        return BuildVersion.atBackend(mobileGatewayUrl);
    }

}
