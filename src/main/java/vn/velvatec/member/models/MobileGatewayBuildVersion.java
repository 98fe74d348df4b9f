package vn.velvatec.member.models;

/**
 * Each base URL keeps its trailing slash.
 */
public enum MobileGatewayBuildVersion {
    STAGE("https://stge-mobilegateway.shop.example/"),
    PRODUCTION("https://mobilegateway.shop.example/"),
    /**
     * The server of BuildVersion.LOCAL.
     */
    LOCAL(null) {
        @Override
        public String getMobileGatewayUrl() {
            return BuildVersion.getLocalUrl();
        }
    };

    String mobileGatewayUrl;

    MobileGatewayBuildVersion(String url) {
        mobileGatewayUrl = url;
    }

    public String getMobileGatewayUrl() {
        return mobileGatewayUrl;
    }

}
