package vn.velvatec.member.models;

import vn.velvatec.member.MOVIMemberApp;

/**
 * Each constant carries a default base URL that getMagentoUrl may replace by country. PRODUCTION
 * and PRODUCTION_HACK hold the same URL.
 */
public enum BuildVersion {
    TEST("http://staging-shop.example/rest"),
    STAGE("https://staging-shop.example/rest"),
    PRODUCTION("https://shop.example/rest"),
    PRODUCTION_HACK("https://shop.example/rest");

    /**
     * When set, the base URL (ending in "/") of one server that answers for every backend at the
     * paths of the real hosts: it replaces the host of the environment in use.
     */
    public static final String BACKEND_URL_PROPERTY = "movi.backend.url";

    String magentoUrl;

    BuildVersion(String magentoUrl) {
        this.magentoUrl = magentoUrl;
    }

    public String getMagentoUrl() {
        // The country comes from preferences first, then the current user, then "vn". A user code
        // that is null or empty yields "" instead of a URL.
        String country = MOVIMemberApp.getInstance().getCountryCodeFromPreferenceService();
        if (country == null || country.isEmpty()) {
            if (MOVIMemberApp.getInstance().getCurrentUser() != null)
                country = MOVIMemberApp.getInstance().getCurrentUser().getCountryCode();
            else
                country = "vn";

        }
        String urlMagento = "";
        if (country != null && !country.isEmpty()) {
            switch (country) {
                case "kh":
                case "la":
                    // For "kh" and "la" the stored environment decides, not this constant. STAGE
                    // or TEST selects staging, and anything else, including null, selects
                    // production.
                    BuildVersion environment = MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService();
                    if (environment == STAGE || environment == TEST)
                        urlMagento = "https://staging-shop-kh.example/rest";
                    else
                        urlMagento = "https://shop-kh.example/rest";
                    break;
                default:
                    urlMagento = magentoUrl;
            }
        }

        return atBackend(urlMagento);
    }

    /**
     * Outside vendors (eKYC, reCAPTCHA) have fixed URLs; only the BACKEND_URL_PROPERTY setting
     * sends them elsewhere.
     */
    public String getVendorUrl(String url) {
        return atBackend(url);
    }

    public static String atBackend(String url) {
        String backend = System.getProperty(BACKEND_URL_PROPERTY);
        if (backend == null || backend.isEmpty() || url == null || url.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return path < 0 ? backend : backend + url.substring(path + 1);
    }
}
