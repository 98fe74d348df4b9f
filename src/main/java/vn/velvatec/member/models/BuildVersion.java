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
    PRODUCTION_HACK("https://shop.example/rest"),
    /**
     * Development environment: every backend is one server whose base URL, ending in "/", is the
     * system property LOCAL_URL_PROPERTY. It answers at the paths of the real hosts.
     */
    LOCAL(null) {
        @Override
        public String getMagentoUrl() {
            return getLocalUrl() + "rest";
        }

        @Override
        public String getVendorUrl(String url) {
            return getLocalUrl() + url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
        }
    };

    public static final String LOCAL_URL_PROPERTY = "movi.backend.url";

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

        return urlMagento;
    }

    /**
     * Outside vendors (eKYC, reCAPTCHA) have fixed URLs; only LOCAL sends them elsewhere.
     */
    public String getVendorUrl(String url) {
        return url;
    }

    public static String getLocalUrl() {
        String url = System.getProperty(LOCAL_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("The LOCAL environment needs the system property " + LOCAL_URL_PROPERTY);
        }
        return url;
    }
}
