/*
 * Builds the full endpoint URLs the app calls on its server: each one is a static method under the
 * nested Magento class that joins a base URL with a fixed path and, for some, an id or query
 * values. Every builder calls getUrl first, and getUrl reads the base URL from the app's
 * environment preferences on each call. Nothing is cached here, so a change of environment shows
 * up in the next URL built. The builders share no state and may be called in any order.
 */
package vn.velvatec.member.services.http;

import vn.velvatec.member.MOVIMemberApp;

public class Api {

    /**
     * Holds only static builders. They join parts with a single slash, so a base URL that ends in
     * a slash gives a doubled slash: base B/ with path icare/order/add becomes B//icare/order/add.
     */
    public static class Magento {

        /**
         * Looked up again on every call through the app singleton and its preference service.
         * Whatever string comes back becomes the prefix of the URL, and a null is rendered by
         * String.format as the text null.
         */
        private static String getUrl() {
            return MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService().getMagentoUrl();
        }

        /**
         * Puts the version segment V1 between base and path as a separate argument, giving
         * B/V1/icare/content. Other builders carry V1 or V2 inside the path string instead, which
         * gives the same shape.
         */
        public static String getVersionInfoUrl() {
            return String.format("%s/%s/%s", getUrl(), "V1", "icare/content");
        }

        public static String getListOrderUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/order/list");
        }

        public static String getCreateTicketUrl() {
            return String.format("%s/%s", getUrl(), "icare/helpdesk/ticket/create");
        }

        public static String getListTicketByCustomerUrl() {
            return String.format("%s/%s", getUrl(), "V2/icare/helpdesk/customer");
        }

        /**
         * The Long id is formatted with %s, so 42 gives B/icare/helpdesk/order/42. A null id gives
         * the literal segment null rather than an exception.
         */
        public static String getListTicketByOrderIdUrl(Long orderId) {
            return String.format("%s/%s/%s", getUrl(), "icare/helpdesk/order", orderId);
        }

        public static String getReplyMessageUrl() {
            return String.format("%s/%s", getUrl(), "icare/helpdesk/ticket/reply");
        }

        public static String getTicketDetailUrl(Long ticketId) {
            return String.format("%s/%s/%s", getUrl(), "icare/helpdesk/ticket", ticketId);
        }

        public static String getCaptureCustomerInfoUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/capture/add");
        }

        /**
         * The increment id sits between two fixed segments, so 000123 gives
         * B/icare/order/000123/canceled. The string is inserted as given, with no escaping of
         * slashes, spaces or other reserved characters.
         */
        public static String getCancelOrderUrl(String incrementId) {
            return String.format("%s/%s/%s/%s", getUrl(), "icare/order", incrementId, "canceled");
        }

        /**
         * Unlike most builders, this URL ends in a trailing slash: B/icare/product/search/.
         */
        public static String getListProductUrl() {
            return String.format("%s/%s", getUrl(), "icare/product/search/");
        }

        public static String getLoginWithPhoneUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/login");
        }

        public static String getCreateOrderUrl() {
            return String.format("%s/%s", getUrl(), "icare/order/add");
        }

        public static String getOrderByIdUrl(String incrementId) {
            return String.format("%s/%s/%s", getUrl(), "icare/order/detail", incrementId);
        }

        /**
         * Yields exactly the same URL as getLoginWithPhoneUrl, B/icare/customer/login.
         * getNewLoginUrl uses icare/member/login instead.
         */
        public static String getLoginUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/login");
        }

        public static String getNewLoginUrl() {
            return String.format("%s/%s", getUrl(), "icare/member/login");
        }

        /**
         * Ends in a trailing slash after the version segment: B/V1/store/websites/.
         */
        public static String getListWebsiteUrl() {
            return String.format("%s/%s/%s/", getUrl(), "V1", "store/websites");
        }

        public static String getConfirmOrderUrl(String incrementId) {
            return String.format("%s/%s/%s/%s", getUrl(), "icare/order", incrementId, "confirm");
        }

        public static String getContentOfWeekUrl(Long storeId) {
            return String.format("%s/%s/%s", getUrl(), "icare/product/contentofweek", storeId);
        }

        public static String getProductReview() {
            return String.format("%s/%s", getUrl(), "review/reviews/product");
        }

        public static String getListOrderPagingUrl() {
            return String.format("%s/%s", getUrl(), "icare/order/customer/list");
        }

        public static String getPostRatingUrl() {
            return String.format("%s/%s", getUrl(), "review/post");
        }

        public static String getOrderTimelineUrl(Long orderId) {
            return String.format("%s/%s/%s", getUrl(), "icare/order/history", orderId);
        }

        public static String getListShippingOrderUrl(Long orderId) {
            return String.format("%s/%s/%s", getUrl(), "icare/customer/shipping", orderId);
        }

        public static String getNewAddressUrl() {
            return String.format("%s/%s", getUrl(), "icare/order/address/shipping");
        }

        public static String getListIssueUrl() {
            return String.format("%s/%s", getUrl(), "icare/cms/page/list");
        }

        public static String getVoteIssueUrl() {
            return String.format("%s/%s", getUrl(), "icare/cms/page/vote");
        }

        public static String getSearchByCodeUrl() {
            return String.format("%s/%s", getUrl(), "icare/variable/search_by_code");
        }

        public static String getSearchListCustomerBySocial() {
            return String.format("%s/%s", getUrl(), "icare/customer/search_by_social_id");
        }

        public static String getTokenUrl() {
            return String.format("%s/%s", getUrl(), "V1/integration/admin/token");
        }

        public static String getSearchListCustomerByPhone() {
            return String.format("%s/%s", getUrl(), "icare/customer/search_by_telephone");
        }

        public static String getRegisterPinCodeUrl() {
            return String.format("%s/%s", getUrl(), "icare/m/security/register");
        }

        public static String getVerifyPinCodeUrl() {
            return String.format("%s/%s", getUrl(), "icare/m/security/verify_pincode");
        }

        public static String getAuthPinCodeUrl() {
            return String.format("%s/%s", getUrl(), "icare/m/security/auth");
        }

        public static String getLoginWithSocialUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/social/login");
        }

        public static String getRegisterNotificationUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/m/push/register");
        }

        public static String getUnregisterNotificationUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/m/push/unregister");
        }

        public static String getPromotionsUrl() {
            return String.format("%s/%s", getUrl(), "icare/sale/rule/search");
        }

        public static String getBestSellerProductsUrl() {
            return String.format("%s/%s", getUrl(), "icare/product/bestseller");
        }

        public static String getNewListProductUrl() {
            return String.format("%s/%s", getUrl(), "icare/product/newlist");
        }

        public static String getCalculateUrl() {
            return String.format("%s/%s", getUrl(), "icare/order/calculate");
        }

        public static String getListICareCenterUrl() {
            return String.format("%s/%s", getUrl(), "icare/center/list");
        }

        /**
         * Picks one of two query shapes by comparing parentId with 1. With parentId 1 and storeId
         * 5 it gives B/icare/category?level=2&storeId=5, and parentId is not sent. With parentId 7
         * it gives B/icare/category?rootCategoryId=7&level=1&storeId=5. Both values are primitive
         * longs, so no null case arises.
         */
        public static String getProductCategoriesUrl(long parentId, long storeId) {
            if (parentId == 1) {
                return String.format("%s/%s?level=2&storeId=%s", getUrl(), "icare/category",storeId);
            } else {
                return String.format("%s/%s?rootCategoryId=%s&level=1&storeId=%s", getUrl(), "icare/category",parentId,storeId);
            }
        }

        public static String getListCitiesUrl() {
            return String.format("%s/%s", getUrl(), "icare/country/cities");
        }

        public static String getDiscountProductsUrl() {
            return String.format("%s/%s", getUrl(), "icare/discount/products");
        }

        public static String getaddFavoriteProductUrl() {
            return String.format("%s/%s", getUrl(), "icare/wishlist/add");
        }

        public static String getSaveSupporterUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/savesupporter");
        }

        public static String getICareCenterAddressIdUrl() {
            return String.format("%s/%s", getUrl(), "icare/icarecenter");
        }

        public static String getRemoveFavoriteProductUrl() {
            return String.format("%s/%s", getUrl(), "icare/wishlist/unfavorite");
        }

        public static String getRequestTopupUrl() {
            return String.format("%s/%s", getUrl(), "V1/icare/customer/topup/request");
        }

        public static String getTopupPreviewUrl() {
            return String.format("%s/%s", getUrl(), "V1/icare/customer/topup/preview");
        }

        /**
         * The primitive storeId becomes the last path segment, for example 3 gives
         * B/V1/icare/cashadvances/3.
         */
        public static String getCashAdvanceUrl(long storeId) {
            return String.format("%s/%s/%s", getUrl(), "V1/icare/cashadvances", storeId);
        }

        /**
         * The caller's version string is concatenated straight onto the path, so V2 gives
         * B/V2/icare/cashadvances/calculate. A version with a leading or trailing slash produces
         * doubled slashes, and a null version becomes the text null.
         */
        public static String getCalcCashAdvanceUrl(String version) {
            return String.format("%s/%s", getUrl(), version + "/icare/cashadvances/calculate");
        }

        public static String getRequestCashAdvanceUrl(String version) {
            return String.format("%s/%s", getUrl(), version + "/icare/cashadvances");
        }

        /**
         * Mixes a path segment and a query value: storeId 4 with true gives
         * B/V1/icare/banks/4?cashAdvanceApi=true. The boolean is written as true or false.
         */
        public static String getListBankUrl(long storeId, boolean cashAdvanceApi) {
            return String.format("%s/%s/%s?cashAdvanceApi=%s", getUrl(), "V1/icare/banks", storeId, cashAdvanceApi);
        }

        public static String getCancellationReasonUrl() {
            return String.format("%s/%s", getUrl(), "icare/order/cancellation_reason");
        }

        public static String getListCountryUrl() {
            return String.format("%s/%s", getUrl(), "icare/country/list");
        }

        public static String getListStoreUrl() {
            return String.format("%s/%s", getUrl(), "icare/store/storeViews");
        }

        /**
         * The member id is wrapped between two fixed segments: 9 gives
         * B/V1/icare/customer/id/9/addressbook.
         */
        public static String getAddressBookUrl(long iCareMemberId) {
            return String.format("%s/%s/%s/%s", getUrl(), "V1/icare/customer/id", iCareMemberId, "addressbook");
        }

        public static String getFSNearbyUrl() {
            return String.format("%s/%s", getUrl(), "V1/icare/gps/nearby");
        }

        /**
         * The status filter is fixed in the query string, so customer 12 always yields
         * B/icare/customer/order/check/12?statuses=pending. No other status can be requested
         * through this builder.
         */
        public static String getCountPendingOrderUrl(long customerId) {
            return String.format("%s/%s/%s?statuses=pending", getUrl(), "icare/customer/order/check", customerId);
        }

        public static String getCreateFakeOrderUrl() {
            return String.format("%s/%s", getUrl(), "V1/icare/order/fake");
        }

        public static String getSearchListCustomerUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/search");
        }

        public static String getServiceFeeUrl(long orgId) {
            return String.format("%s/%s/%s", getUrl(), "V1/icare/customer/service_fee", orgId);
        }

        public static String getTopSoldByOrgUrl() {
            return String.format("%s/%s", getUrl(), "V1/icare/product/bestseller_by_org");
        }

        public static String getChangeTicketStatusUrl() {
            return String.format("%s/%s", getUrl(), "icare/helpdesk/ticket/update");
        }

        public static String getAddCashAdvanceReasonUrl() {
            return String.format("%s/%s", getUrl(), "V1/icare/cashadvances/record_reason");
        }

        /**
         * The inner format builds the path with the id in the middle first, and the outer one
         * prefixes the base: 5 gives B/icare/member/5/load.
         */
        public static String getReloadUserUrl(long userId) {
            return String.format("%s/%s", getUrl(), String.format("icare/member/%s/load", userId));
        }

        public static String getLastPendingOrder(long userId) {
            return String.format("%s/%s", getUrl(), String.format("icare/member/%s/last_pending_order", userId));
        }

        public static String getSendSmsUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/sms");
        }

        public static String getListBankLoanFormUrl() {
            return String.format("%s/%s", getUrl(), "icare/banks/payment");
        }

        public static String getCalcCashLoanUrl() {
            return String.format("%s/%s", getUrl(), "icare/termloan/calculate");
        }

        public static String getRequestCashLoanUrl() {
            return String.format("%s/%s", getUrl(), "icare/termloan/request");
        }

        public static String getValidateCashAdvanceCardUrl() {
            return String.format("%s/%s", getUrl(), "icare/cashadvance/card/validate");
        }

        public static String getRecognizeUrl() {
            return String.format("%s/%s", getUrl(), "icare/customer/image/recognize");
        }

        /**
         * The store id is appended by string concatenation before formatting, giving
         * B/V1/icare/popup/lastactive/2 for 2.
         */
        public static String getPromotionBanner(long storeId) {
            return String.format("%s/%s", getUrl(), "V1/icare/popup/lastactive/"+storeId);
        }

        public static String getDefaultFlexibleCashAdvancesUrl() {
            return String.format("%s/%s", getUrl(),"V1/icare/cashadvance/flexible/default");
        }

        /**
         * Returns the same URL as getRequestFlexibleCashAdvanceUrl,
         * B/V1/icare/cashadvance/flexible.
         */
        public static String getFlexibleCashAdvancesUrl() {
            return String.format("%s/%s", getUrl(), "V1/icare/cashadvance/flexible");
        }

        public static String getCalcFlexibleCashAdvanceUrl() {
            return String.format("%s/%s", getUrl(),"V1/icare/cashadvance/flexible/calculate");
        }

        public static String getRequestFlexibleCashAdvanceUrl() {
            return String.format("%s/%s", getUrl(), "V1/icare/cashadvance/flexible");
        }

        public static String getAcceptTermsAndConditionsUrl(){
            return String.format("%s/%s", getUrl(), "movi/customer/confirmtemrsandconditions");
        }

        public static String getTransactionCodeUrl () {
            return String.format("%s/%s", getUrl(),"movi/customer/ekyc/transaction");
        }

        public static String getOCRUrl () {
            return String.format("%s/%s", getUrl(), "movi/customer/ekyc/ocr");
        }

        public static String getActionListUrl() {
            return String.format("%s/%s", getUrl(),"movi/customer/ekyc/action_list");
        }

        public static String getBiometricsDetectionUrl() {
            return String.format("%s/%s", getUrl(), "movi/customer/ekyc/biometrics");
        }

        public static String faceRecognitionUrl(){
            return String.format("%s/%s", getUrl(), "movi/customer/ekyc/compare_image");
        }

        public static String getNotificationHistoryUrl() {
            return String.format("%s/%s", getUrl(), "movi/m/getnotifications");
        }

        /**
         * The path is written into the format pattern itself, so only the base is substituted,
         * giving B/movi/integration.
         */
        public static String getIntegrationUrl() {
            return String.format("%s/movi/integration", getUrl());
        }
    }
}
