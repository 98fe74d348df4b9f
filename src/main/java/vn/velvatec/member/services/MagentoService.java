/*
 * Wraps the app's backend endpoints behind one lazily created singleton. Each public method builds
 * a Gson JSON body (or none) for a URL from the Api helpers and sends it through HttpService. It
 * then unpacks the response data, in most methods a JSON array whose first element holds the
 * result, and answers through a Callback or CallbackList. Answers are posted through one Handler,
 * so they run on the looper of the thread that first called getInstance, and a null callback is
 * skipped. Many calls read the logged-in user, store id, country code or client params from
 * MOVIMemberApp, and several write results into DatabaseService caches or preferences before
 * answering. Some calls chain others: the login paths fetch the organization service fee, order
 * confirm and cancel trigger a location-tagged device report, and recognize uploads a local image
 * first.
 */
package vn.velvatec.member.services;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.core.models.magento.Bank;
import vn.velvatec.core.models.magento.BankBrand;
import vn.velvatec.core.models.magento.BankProvince;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.core.models.magento.CreditLimitProductConfig;
import vn.velvatec.core.models.magento.CustomVariable;
import vn.velvatec.core.models.magento.DecisionTable;
import vn.velvatec.core.models.magento.NID;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.TicketType;
import vn.velvatec.core.models.magento.UserInformation;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.magento.http.RecognizeResponse;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.OrderRefreshEvent;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.BankList;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.CancellationReason;
import vn.velvatec.member.models.ConfirmModel;
import vn.velvatec.member.models.ContentOfWeekModel;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.CustomerList;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.models.HttpResponse;
import vn.velvatec.member.models.ICareCenterAddressId;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.LoginResponse;
import vn.velvatec.member.models.MessageModel;
import vn.velvatec.member.models.Nearby;
import vn.velvatec.member.models.NotificationHistory;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.OrderList;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductList;
import vn.velvatec.member.models.Promotion;
import vn.velvatec.member.models.PromotionBanner;
import vn.velvatec.member.models.PromotionList;
import vn.velvatec.member.models.RatingModel;
import vn.velvatec.member.models.ReviewList;
import vn.velvatec.member.models.RmaRequest;
import vn.velvatec.member.models.ShippingAddress;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.ShippingInfoRequest;
import vn.velvatec.member.models.TicketFilter;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.Timeline;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.base.IntegrationBaseModel;
import vn.velvatec.member.models.request.BiometricsRequest;
import vn.velvatec.member.models.request.FaceRecognitionRequest;
import vn.velvatec.member.models.request.OCRRequest;
import vn.velvatec.member.models.response.BaseResponse;
import vn.velvatec.member.services.http.Api;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.http.CallbackList;
import vn.velvatec.member.services.http.HttpCallback;
import vn.velvatec.member.services.http.HttpService;
import vn.velvatec.member.services.http.UnknownException;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.utils.Constants;

/**
 * Holds no per-request state; each call builds its body from scratch, so several calls may be in
 * flight at once. Callers that need one result before the next request must chain through
 * callbacks, as reloadUser, login and refreshUser do with getServiceFee.
 */
public class MagentoService {
    private final static String TAG = MagentoService.class.getSimpleName();
    /**
     * Created by the first getInstance call and kept in this static field afterwards, so every
     * caller shares the same handler.
     */
    private static MagentoService instance;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * singleton, which is the thread that first calls getInstance. All four callback helpers post
     * through it, so results arrive on that thread; a first call from a thread without a Looper
     * makes this constructor throw.
     */
    private final Handler handler = new Handler();

    /**
     * Returns the shared instance, building it on the first call; which thread makes that first
     * call decides where every later callback runs.
     */
    public static MagentoService getInstance() {
        if (instance == null) {
            instance = new MagentoService();
        }
        return instance;
    }

    /**
     * Fetches the current user's tickets with optional filters, replaces or adds them in the local
     * ticket cache, then hands the same list to the callback. A null filter sends only the
     * customer id, so the server applies no status, type or date narrowing.
     */
    public void getListTicketByCustomerId(TicketFilter ticketFilter, final Callback<List<TicketModel>> callback) {
        String url = Api.Magento.getListTicketByCustomerUrl();
        JsonObject params = new JsonObject();
        // Reads the logged-in user directly; with no current user this line throws before any
        // request is sent, and the exception reaches the caller instead of the callback.
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        if (ticketFilter != null) {
            // Zero means "no filter": the ternary yields a null Integer, and
            // JsonObject.addProperty writes a JSON null for it. For example status 0 sends
            // "statusId": null, while status 3 sends "statusId": 3.
            params.addProperty("statusId", ticketFilter.getTicketStatus() == 0 ? null : ticketFilter.getTicketStatus());
            params.addProperty("ticketTypeId", ticketFilter.getTicketType() == 0 ? null : ticketFilter.getTicketType());
            // A range is sent only when both ends are positive; a single bound is dropped. Each
            // bound is divided by 1000 before sending, so a from value of 1,500,000 goes out as
            // 1,500.
            if (ticketFilter.getUpdatedDateFrom() > 0 && ticketFilter.getUpdatedDateTo() > 0) {
                params.addProperty("updatedAtFrom", ticketFilter.getUpdatedDateFrom() / 1000);
                params.addProperty("updatedAtTo", ticketFilter.getUpdatedDateTo() / 1000);
            }
            // Same both-ends rule as the updated range, applied independently, so a filter can
            // carry the updated range, the created range, both or neither.
            if (ticketFilter.getCreatedDateFrom() > 0 && ticketFilter.getCreatedDateTo() > 0) {
                params.addProperty("createdAtFrom", ticketFilter.getCreatedDateFrom() / 1000);
                params.addProperty("createdAtTo", ticketFilter.getCreatedDateTo() / 1000);
            }
        }
        // The server expects the filter nested under "ticketParams", giving {"ticketParams":
        // {"customerId": ..., ...}}.
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("ticketParams", params);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<TicketModel> ticketList = response.getDataObject(new TypeToken<List<TicketModel>>() {
                    }.getType());
                    // Only a null list counts as failure; an empty list is a valid "no tickets"
                    // answer and still goes through the cache update and the success callback.
                    if (ticketList != null) {
                        // The cache is written before callbackSuccess posts the result, so a
                        // listener that reads tickets from the database inside its callback
                        // already sees this batch.
                        DatabaseService.getInstance().addOrUpdateTickets(ticketList);
                        callbackSuccess(callback, ticketList);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Posts a reply to an existing ticket and returns the first message the server sends back,
     * which is taken to be the created reply.
     */
    public void replyMessage(long ticketId, String description, String attachment, final Callback<MessageModel> callback) {
        String url = Api.Magento.getReplyMessageUrl();
        JsonObject dataRequest = new JsonObject();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ticket_id", ticketId);
        jsonObject.addProperty("description", description);
        // A null attachment is written as JSON null rather than left out, so the key is always
        // present in "ticketReplyInfo".
        jsonObject.addProperty("attachment", attachment);
        dataRequest.add("ticketReplyInfo", jsonObject);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<MessageModel> messageList = response.getDataObject(new TypeToken<List<MessageModel>>() {
                    }.getType());
                    // An empty or null message list becomes an UnknownException failure; only the
                    // first element is used when several come back.
                    if (Utils.isNotEmpty(messageList)) {
                        callbackSuccess(callback, messageList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads one ticket by id, refreshes it in the local cache and returns it. The two-argument
     * sendRequest sends no body; the id travels only in the URL.
     */
    public void getTicketDetail(Long ticketId, final Callback<TicketModel> callback) {
        String url = Api.Magento.getTicketDetailUrl(ticketId);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<TicketModel> ticketList = response.getDataObject(new TypeToken<List<TicketModel>>() {
                    }.getType());
                    // The server wraps the single ticket in a list; an empty list is treated as
                    // failure rather than "not found".
                    if (Utils.isNotEmpty(ticketList)) {
                        TicketModel ticketModel = ticketList.get(0);
                        DatabaseService.getInstance().addOrUpdateTicket(ticketModel);
                        callbackSuccess(callback, ticketModel);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Creates a ticket for the logged-in user, optionally with an embedded return (RMA) request,
     * caches the created ticket and returns it. Name, email and customer id always come from the
     * current user, while user_id may be overridden by the caller.
     */
    public void createTicket(String title, String description, String attachment, Long orderId, String params, TicketType ticketType, RmaRequest rmaRequest, Long userId, final Callback<TicketModel> callback) {
        String url = Api.Magento.getCreateTicketUrl();
        JsonObject dataRequest = new JsonObject();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", title);
        jsonObject.addProperty("description", description);
        jsonObject.addProperty("customer_name", MOVIMemberApp.getInstance().getCurrentUser().getFullName());
        jsonObject.addProperty("customer_email", MOVIMemberApp.getInstance().getCurrentUser().getEmail());
        // The store id comes from the app, not from the user object, so it follows whichever store
        // the app currently has selected.
        jsonObject.addProperty("store_id", MOVIMemberApp.getInstance().getStoreId());
        jsonObject.addProperty("customer_id", MOVIMemberApp.getInstance().getCurrentUser().getId());
        jsonObject.addProperty("order_id", orderId);
        jsonObject.addProperty("attachment", attachment);
        // A null userId falls back to the current user's id, so by default user_id and customer_id
        // carry the same value.
        jsonObject.addProperty("user_id", userId == null ? MOVIMemberApp.getInstance().getCurrentUser().getId() : userId);
        jsonObject.addProperty("params", params);
        // ticketType is dereferenced without a check; a null here throws before the request is
        // built, outside any callback.
        jsonObject.addProperty("ticket_type", ticketType.getId());
        jsonObject.addProperty("ticket_type_code", ticketType.getCode());
        // The "rmaRequest" object is only added when a return request is supplied; otherwise the
        // ticket body has no such key at all.
        if (rmaRequest != null) {
            JsonObject rmaObject = new JsonObject();
            rmaObject.addProperty("customerId", rmaRequest.getCustomerId());
            JsonArray jsonArray = new JsonArray();
            // Item ids are copied in order into a JSON string array; two ids ["a","b"] become
            // "soItemIds": ["a","b"], and an empty list sends an empty array.
            for (String soItemId : rmaRequest.getSoItemId()) {
                jsonArray.add(soItemId);
            }
            rmaObject.add("soItemIds", jsonArray);
            rmaObject.addProperty("storeId", rmaRequest.getStoreId());
            rmaObject.addProperty("icareAddressId", rmaRequest.getIcareAddressId());
            rmaObject.addProperty("reason", rmaRequest.getReason());
            rmaObject.addProperty("desiredResolution", rmaRequest.getDesiredResolution());
            rmaObject.addProperty("comment", rmaRequest.getComment());
            jsonObject.add("rmaRequest", rmaObject);
        }
        // Everything goes under "ticketInfo", the same envelope createTicketLoginIssue uses for
        // the same URL.
        dataRequest.add("ticketInfo", jsonObject);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<TicketModel> ticketList = response.getDataObject(new TypeToken<List<TicketModel>>() {
                    }.getType());
                    // The first returned ticket is cached before the success callback is posted,
                    // so a later cache read finds it.
                    if (Utils.isNotEmpty(ticketList)) {
                        TicketModel ticketModel = ticketList.get(0);
                        DatabaseService.getInstance().addOrUpdateTicket(ticketModel);
                        callbackSuccess(callback, ticketModel);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Creates an account-login ticket for someone who is not signed in: identity fields come from
     * the arguments instead of the current user, and the ticket type is fixed to ACCOUNT_LOGIN.
     * Unlike createTicket, the result is returned but not written to the local ticket cache.
     */
    public void createTicketLoginIssue(String title, String description, String customerName, String idNumber, long websiteId, String phoneNumber, String company, final Callback<TicketModel> callback) {
        String url = Api.Magento.getCreateTicketUrl();
        JsonObject dataRequest = new JsonObject();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", title);
        jsonObject.addProperty("description", description);
        jsonObject.addProperty("customer_name", customerName);
        jsonObject.addProperty("customer_social_id", idNumber);
        jsonObject.addProperty("customer_telephone", phoneNumber);
        // The caller's websiteId is sent as "website", since there is no logged-in user to read it
        // from.
        jsonObject.addProperty("website", websiteId);
        jsonObject.addProperty("ticket_type", TicketType.ACCOUNT_LOGIN.getId());
        jsonObject.addProperty("ticket_type_code", TicketType.ACCOUNT_LOGIN.getCode());
        jsonObject.addProperty("company", company);
        dataRequest.add("ticketInfo", jsonObject);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<TicketModel> ticketList = response.getDataObject(new TypeToken<List<TicketModel>>() {
                    }.getType());
                    if (Utils.isNotEmpty(ticketList)) {
                        TicketModel ticketModel = ticketList.get(0);
                        callbackSuccess(callback, ticketModel);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Gets one location fix and then reports device and order details through captureCustomerInfo.
     * Location work only starts when running on the main looper; from any other thread the method
     * re-posts itself to the current activity's UI thread and runs again there.
     */
    private void getLocationAndCaptureCustomerInfo(final Long orderId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SmartLocation.LocationControl smartLocation = SmartLocation.with(MOVIMemberApp.getInstance()).location();
            // When location services are off or no provider is available, the report is still
            // sent, with latitude and longitude both 0.
            if (!smartLocation.state().locationServicesEnabled() || !smartLocation.state().isAnyProviderAvailable()) {
                captureCustomerInfo(orderId, 0, 0);
            } else {
                // oneFix asks SmartLocation for a single update with navigation-level parameters;
                // the report is sent from the listener, so if no fix is ever delivered no report
                // is sent.
                smartLocation.oneFix().config(LocationParams.NAVIGATION).start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        captureCustomerInfo(orderId, location.getLatitude(), location.getLongitude());
                    }
                });
            }
        } else if (MOVIMemberApp.getInstance().getCurrentActivity() != null) {
            // Off the main thread, the call is handed to the current activity's UI thread and
            // repeats the looper check there. With no current activity, the branch is skipped and
            // nothing is reported.
            MOVIMemberApp.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLocationAndCaptureCustomerInfo(orderId);
                }
            });
        }
    }


    /**
     * Sends a device and location report tied to an order for the logged-in user. The call is
     * fire-and-forget: both response handlers are empty, so neither success nor failure is seen by
     * anyone.
     */
    private void captureCustomerInfo(Long orderId, double lat, double lng) {
        // A logout between the order action and the location fix makes this return quietly instead
        // of throwing on the null user.
        if (MOVIMemberApp.getInstance().getCurrentUser() == null)
            return;
        String url = Api.Magento.getCaptureCustomerInfoUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        // Device id, name, OS version and app version all come from MOVIMemberApp, so the report
        // always describes the device the app runs on.
        dataRequest.addProperty("deviceId", MOVIMemberApp.getInstance().getDeviceId_2());
        dataRequest.addProperty("deviceName", MOVIMemberApp.getInstance().getDeviceName());
        dataRequest.addProperty("osVersion", MOVIMemberApp.getInstance().getAndroidVersion());
        dataRequest.addProperty("appVersion", MOVIMemberApp.getInstance().getVersionName());
        dataRequest.addProperty("orderId", orderId);
        dataRequest.addProperty("lat", lat);
        dataRequest.addProperty("long", lng);
        // This flag is always 1 for reports sent from here, for both confirm and cancel paths.
        dataRequest.addProperty("isIcareMemberConfirm", 1);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    /*
     * API GET LIST WEBSITE
     * */
    public void getListWebsite(final Callback<List<Website>> callback) {
        // Loads the website list, drops leading entries whose default group id is 1 or less, saves
        // the rest in preferences and returns it.
        String url = Api.Magento.getListWebsiteUrl();
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Website> websiteList = response.getDataObject(new TypeToken<List<Website>>() {
                    }.getType());
                    if (Utils.isNotEmpty(websiteList)) {
                        // Only leading entries are removed, stopping at the first with a default
                        // group id above 1. For ids [0, 1, 3, 1] the loop removes two entries and
                        // leaves [3, 1]; the trailing 1 stays.
                        while (websiteList.size() > 0 && websiteList.get(0).getDefaultGroupId() <= 1) {
                            websiteList.remove(0);
                        }
                        // If every entry was removed, the empty list is still saved and reported
                        // as success, because the emptiness check ran before the loop.
                        MOVIMemberApp.getInstance().setListWebsiteFromPreferenceService(websiteList);
                        callbackSuccess(callback, websiteList);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads one order by id, flags its items as order items, caches the order and returns it.
     */
    public void getOrderById(String orderId, final Callback<Order> callback) {
        String url = Api.Magento.getOrderByIdUrl(orderId);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Order> orderList = response.getDataObject(new TypeToken<List<Order>>() {
                    }.getType());
                    if (Utils.isNotEmpty(orderList)) {
                        Order order = orderList.get(0);
                        // Each sale item is marked with setOrder(true) before caching, so products
                        // stored through this order can be told apart from catalog products;
                        // orders without items skip the loop.
                        if (Utils.isNotEmpty(order.getSaleItems())) {
                            for (Product orderItem : order.getSaleItems()) {
                                orderItem.setOrder(true);
                            }
                        }
                        DatabaseService.getInstance().addOrUpdateOrder(order);
                        callbackSuccess(callback, order);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Confirms an order with the user's PIN and, when the server reports it updated, announces a
     * refresh, answers the caller and starts a location-tagged device report for the order.
     */
    public void confirmOrder(final Long orderId, final String orderIncrementId, String iCarePin, final Callback<Void> callback) {
        String url = Api.Magento.getConfirmOrderUrl(orderIncrementId);
        Map<String, String> headerParams = new HashMap<>();
        // The PIN travels as the "iCare-Pin" header rather than in the body; the body itself is
        // null for this call.
        headerParams.put("iCare-Pin", iCarePin);
        HttpService.getInstance().sendRequest(url, null, headerParams, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ConfirmModel> confirmModelList = response.getDataObject(new TypeToken<List<ConfirmModel>>() {
                    }.getType());
                    if (Utils.isNotEmpty(confirmModelList)) {
                        // A response that arrives but says not updated is turned into a failure
                        // with the localized confirm-failed message, and no refresh event or
                        // device report follows.
                        if (confirmModelList.get(0).isUpdated()) {
                            // The OrderRefreshEvent goes out on the default EventBus first; the
                            // success callback is posted to the handler and the device report
                            // starts after it, so the report never delays the answer.
                            EventBus.getDefault().post(new OrderRefreshEvent());
                            callbackSuccess(callback, null);
                            getLocationAndCaptureCustomerInfo(orderId);
                        } else {
                            callbackFailed(callback, new Exception(MOVIMemberApp.getInstance().getString(R.string.confirm_order_failed)));
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Cancels an order with the user's PIN and a note; on an updated answer it reports success,
     * removes the order from the local cache and starts a location-tagged device report.
     */
    public void cancelOrder(final Long orderId, final String orderIncrementId, String note, String iCarePin, final Callback<Void> callback) {
        String url = Api.Magento.getCancelOrderUrl(orderIncrementId);
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("iCare-Pin", iCarePin);
        JsonObject params = new JsonObject();
        // The acting user is identified by email, so a logged-in user is required before this
        // line.
        params.addProperty("actor", MOVIMemberApp.getInstance().getCurrentUser().getEmail());
        params.addProperty("note", note);
        HttpService.getInstance().sendRequest(url, params, headerParams, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ConfirmModel> confirmModelList = response.getDataObject(new TypeToken<List<ConfirmModel>>() {
                    }.getType());
                    if (Utils.isNotEmpty(confirmModelList)) {
                        if (confirmModelList.get(0).isUpdated()) {
                            callbackSuccess(callback, null);
                            // The cached copy is dropped only after a confirmed update; a failed
                            // or not-updated cancel leaves the cached order in place.
                            DatabaseService.getInstance().removeOrder(orderId);
                            getLocationAndCaptureCustomerInfo(orderId);
                        } else {
                            callbackFailed(callback, new Exception(MOVIMemberApp.getInstance().getString(R.string.cancel_order_failed)));
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API RELOAD USER
     * */
    public void reloadUser(long userId, final Callback<LoginResponse> callback) {
        // Reloads a user by id, adds the organization service fee and stores the result as the
        // current user in memory and in preferences.
        String url = Api.Magento.getReloadUserUrl(userId);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<LoginResponse> loginResponseList = response.getDataObject(new TypeToken<List<LoginResponse>>() {
                    }.getType());
                    if (Utils.isNotEmpty(loginResponseList)) {
                        LoginResponse loginResponse = loginResponseList.get(0);
                        // The fee lookup is chained: its result is itself posted through the
                        // handler, so this inner callback runs on the handler's thread and then
                        // posts the final answer again.
                        getServiceFee(loginResponse.getCustomer().getOrganizationId(), new Callback<Integer>() {
                            @Override
                            public void onSuccess(Integer organizationServiceFee) {
                                // A successful fee lookup sets the percentage on the user before
                                // it replaces the current user, so readers of the stored user see
                                // the fee.
                                UserModel user = loginResponse.getCustomer();
                                user.setServiceFeePercent(organizationServiceFee);
                                MOVIMemberApp.getInstance().setCurrentUser(user);
                                MOVIMemberApp.getInstance().setUserFromPreferenceService(user);
                                callbackSuccess(callback, loginResponse);
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                // When the fee lookup fails, the user is stored without a fee and
                                // the caller still receives success; fee failures never fail the
                                // reload.
                                UserModel user = loginResponse.getCustomer();
                                MOVIMemberApp.getInstance().setCurrentUser(user);
                                MOVIMemberApp.getInstance().setUserFromPreferenceService(user);
                                callbackSuccess(callback, loginResponse);
                            }
                        });
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API LOGIN
     * */
    public void login(final String ip, final Location location, final String phone, final String social, final Long websiteId, final Callback<UserModel> callback) {
        // Logs in with phone, social id and website, sending device IP and location, then adds the
        // organization service fee to the returned user. Unlike reloadUser, this method does not
        // store the user as current; it only hands it to the callback.
        String url = Api.Magento.getLoginUrl();
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("socialId", social);
        params.addProperty("websiteId", websiteId);

        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("PublicIP", ip);
        // A missing location sends 0 for both coordinates instead of leaving the keys out.
        deviceInfo.addProperty("longitude", location == null ? 0 : location.getLongitude());
        deviceInfo.addProperty("latitude", location == null ? 0 : location.getLatitude());

        JsonObject dataRequest = new JsonObject();
        // deviceInfo is nested inside the credentials, giving {"credentials": {"phone",
        // "socialId", "websiteId", "deviceInfo": {"PublicIP", "longitude", "latitude"}}}.
        params.add("deviceInfo", deviceInfo);
        dataRequest.add("credentials", params);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<UserModel> userList = response.getDataObject(new TypeToken<List<UserModel>>() {
                    }.getType());
                    if (Utils.isNotEmpty(userList)) {
                        UserModel user = userList.get(0);
                        // The fee lookup runs before the answer; as in reloadUser, a failed lookup
                        // still yields success with the user, just without the fee set.
                        getServiceFee(user.getOrganizationId(), new Callback<Integer>() {
                            @Override
                            public void onSuccess(Integer organizationServiceFee) {
                                user.setServiceFeePercent(organizationServiceFee);
                                callbackSuccess(callback, user);
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                callbackSuccess(callback, user);
                            }
                        });

                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Logs in with only a social id and website on the same endpoint as login, sending no phone
     * and no device information, then adds the service fee the same way.
     */
    public void loginWithSocial(final String social, final Long websiteId, final Callback<UserModel> callback) {
        String url = Api.Magento.getLoginUrl();
        JsonObject params = new JsonObject();
        params.addProperty("socialId", social);
        params.addProperty("websiteId", websiteId);
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("credentials", params);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<UserModel> userList = response.getDataObject(new TypeToken<List<UserModel>>() {
                    }.getType());
                    if (Utils.isNotEmpty(userList)) {
                        UserModel user = userList.get(0);
                        getServiceFee(user.getOrganizationId(), new Callback<Integer>() {
                            @Override
                            public void onSuccess(Integer organizationServiceFee) {
                                user.setServiceFeePercent(organizationServiceFee);
                                callbackSuccess(callback, user);
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                callbackSuccess(callback, user);
                            }
                        });
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API REGISTER PIN CODE
     * */
    public void registerPinCode(final UserModel user, final String pinCode, final Callback<String> callback) {
        // Registers a PIN for the given user and returns the token the server issues, after saving
        // it in preferences.
        String url = Api.Magento.getRegisterPinCodeUrl();
        JsonObject params = new JsonObject();
        params.addProperty("customer_id", user.getId());
        params.addProperty("pincode", pinCode);

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // The response data is parsed as raw JSON text with org.json; non-array data
                    // throws and is reported as failure.
                    JSONArray jsonArray = new JSONArray(response.getData());
                    if (jsonArray.length() > 0) {
                        JSONObject jsonDataObject = jsonArray.getJSONObject(0);
                        // The token is saved before the callback is posted, so any request made
                        // from the callback can already find it in preferences.
                        if (jsonDataObject.has("token")) {
                            String token = jsonDataObject.getString("token");
                            MOVIMemberApp.getInstance().setICareTokenFromPreferenceService(token);
                            callbackSuccess(callback, token);
                        } else {
                            callbackFailed(callback, new UnknownException());
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API VERIFY PIN CODE
     * */
    public void verifyPinCode(final String pinCode, final Callback<Void> callback) {
        // Checks a PIN for the logged-in user; success carries no value and any other answer
        // becomes a failure carrying the server message.
        String url = Api.Magento.getVerifyPinCodeUrl();
        JsonObject params = new JsonObject();
        params.addProperty("customer_id", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("pincode", pinCode);

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.getData());
                    if (jsonArray.length() > 0) {
                        JSONObject jsonDataObject = jsonArray.getJSONObject(0);
                        // Success needs both a "code" key and the value 200. Any other code fails
                        // with the server's "message"; if that key is missing, getString throws
                        // and the JSONException itself becomes the failure.
                        if (jsonDataObject.has("code") && jsonDataObject.getInt("code") == 200) {
                            callbackSuccess(callback, null);
                        } else {
                            callbackFailed(callback, new Exception(jsonDataObject.getString("message")));
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Exchanges a PIN plus device IP and location for a token, which is saved in preferences and
     * returned.
     */
    public void authPinCode(final String ip, final Location location, final String pinCode, long customerId, final Callback<String> callback) {
        String url = Api.Magento.getAuthPinCodeUrl();
        JsonObject params = new JsonObject();
        if (MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService() == BuildVersion.PRODUCTION_HACK) {
            params.addProperty("customer_id", "1473");
        } else {
            params.addProperty("customer_id", customerId);
        }

        // PIN and device fields sit at the top level of the body, unlike login, which nests device
        // data under "deviceInfo"; a null location again sends 0 for both coordinates.
        params.addProperty("pincode", pinCode);
        params.addProperty("PublicIP", ip);
        params.addProperty("longitude", location == null ? 0 : location.getLongitude());
        params.addProperty("latitude", location == null ? 0 : location.getLatitude());

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.getData());
                    if (jsonArray.length() > 0) {
                        JSONObject jsonDataObject = jsonArray.getJSONObject(0);
                        // Same token handling as registerPinCode: a first element without "token"
                        // is reported as UnknownException.
                        if (jsonDataObject.has("token")) {
                            String token = jsonDataObject.getString("token");
                            MOVIMemberApp.getInstance().setICareTokenFromPreferenceService(token);
                            callbackSuccess(callback, token);
                        } else {
                            callbackFailed(callback, new UnknownException());
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Places a phone top-up order for an existing cart and returns the created order model.
     */
    public void requestTopup(double amount, String phoneNumber, String operator, double savingAmount, long cartId, final Callback<CreateOrderModel> callback) {
        String url = Api.Magento.getRequestTopupUrl();
        JsonObject params = new JsonObject();
        params.addProperty("amount", amount);
        params.addProperty("subscriber_number", phoneNumber);
        params.addProperty("subscriber_type", operator);
        // The notes field is always sent as an empty string.
        params.addProperty("notes", "");
        // The saving-account flag follows the amount: savingAmount 20,000 sends 1, savingAmount 0
        // sends 0, so callers only pass the amount.
        params.addProperty("saving_account_id", savingAmount > 0 ? 1 : 0);
        params.addProperty("saving_amount", savingAmount);
        params.addProperty("cartId", cartId);

        JsonObject dataRequest = new JsonObject();
        // The body goes under "request", the same envelope topupPreview uses.
        dataRequest.add("request", params);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<CreateOrderModel> createOrderModelList = response.getDataObject(new TypeToken<List<CreateOrderModel>>() {
                    }.getType());
                    if (Utils.isNotEmpty(createOrderModelList)) {
                        callbackSuccess(callback, createOrderModelList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Prices a top-up without placing it, applying an optional coupon, and returns the order
     * summary. It sends the same subscriber and saving fields as requestTopup but no cart id.
     */
    public void topupPreview(double amount, String phoneNumber, String operator, double savingAmount, String couponCode, final Callback<OrderSummary> callback) {
        String url = Api.Magento.getTopupPreviewUrl();
        JsonObject params = new JsonObject();
        params.addProperty("subscriber_number", phoneNumber);
        params.addProperty("subscriber_type", operator);
        params.addProperty("amount", amount);
        params.addProperty("saving_account_id", savingAmount > 0 ? 1 : 0);
        params.addProperty("saving_amount", savingAmount);
        params.addProperty("couponCode", couponCode);

        JsonObject dataRequest = new JsonObject();
        dataRequest.add("request", params);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<OrderSummary> orderSummaryList = response.getDataObject(new TypeToken<List<OrderSummary>>() {
                    }.getType());
                    if (Utils.isNotEmpty(orderSummaryList)) {
                        callbackSuccess(callback, orderSummaryList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Posts a rating object as the request body. Any HTTP success counts as success; the response
     * body is not read.
     */
    public void postRating(RatingModel rating, final Callback<Void> callback) {
        String url = Api.Magento.getPostRatingUrl();
        HttpService.getInstance().sendRequest(url, rating, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                callbackSuccess(callback, null);
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads the week's content for the app's current store; an empty list is a valid success and
     * only a null list is reported as UnknownException.
     */
    public void getContentOfWeek(final Callback<List<ContentOfWeekModel>> callback) {
        String url = Api.Magento.getContentOfWeekUrl(MOVIMemberApp.getInstance().getStoreId());
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ContentOfWeekModel> contentOfWeekList = response.getDataObject(new TypeToken<List<ContentOfWeekModel>>() {
                    }.getType());
                    if (contentOfWeekList != null) {
                        callbackSuccess(callback, contentOfWeekList);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads reviews for one product in the current store and returns the first ReviewList the
     * server sends.
     */
    public void getProductReviews(Long productId, final Callback<ReviewList> callback) {
        String url = Api.Magento.getProductReview();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("productId", productId);
        dataRequest.addProperty("storeId", MOVIMemberApp.getInstance().getStoreId());
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ReviewList> reviewLists = response.getDataObject(new TypeToken<List<ReviewList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(reviewLists)) {
                        ReviewList data = reviewLists.get(0);
                        callbackSuccess(callback, data);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads the current user's most recent pending order. An empty answer becomes an
     * UnknownException failure, so "no pending order" reaches the caller as a failure, not as a
     * null success.
     */
    public void getLastPendingOrder(final Callback<Order> callback) {
        String url = Api.Magento.getLastPendingOrder(MOVIMemberApp.getInstance().getCurrentUser().getId());
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Order> orderList = response.getDataObject(new TypeToken<List<Order>>() {
                    }.getType());
                    if (Utils.isNotEmpty(orderList)) {
                        callbackSuccess(callback, orderList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads one page of the current user's orders, marks their items as order items, keeps the
     * local order cache in step with paging and reports the page with the server's last-page flag.
     */
    public void getListAllOrder(final int page, final CallbackList<Order> callback) {
        String url = Api.Magento.getListOrderPagingUrl();
        // Page size is fixed at 10; callers only choose the page number.
        final int pageSize = 10;
        JsonObject params = new JsonObject();
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        // Without a logged-in user the request still goes out with customer id 0 instead of
        // throwing.
        params.addProperty("customerId", user != null ? user.getId() : 0);
        params.addProperty("pageNum", page);
        params.addProperty("pageSize", pageSize);

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<OrderList> orderListList = response.getDataObject(new TypeToken<List<OrderList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(orderListList)) {
                        OrderList orderList = orderListList.get(0);
                        List<Order> list = orderList.getOrders();
                        // A null orders list is reported as an empty, final page.
                        if (list == null) {
                            callbackListSuccess(callback, new ArrayList<Order>(), true);
                        } else {
                            // Items are flagged with setOrder(true) before caching, matching
                            // getOrderById, so cached order items are marked the same way on both
                            // paths.
                            for (Order order : list) {
                                if (Utils.isNotEmpty(order.getSaleItems())) {
                                    for (Product orderItem : order.getSaleItems()) {
                                        orderItem.setOrder(true);
                                    }
                                }
                            }

                            // A successful first page clears the local order cache before storing,
                            // so the cache then holds the orders loaded since that page. A
                            // null orders list leaves the cache untouched and reports an empty
                            // last page.
                            if (page <= 1) {
                                DatabaseService.getInstance().clearOrder();
                            }
                            DatabaseService.getInstance().addOrUpdateListOrder(list);
                            callbackListSuccess(callback, list, orderList.isLastPage());
                        }
                    } else {
                        callbackListFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackListFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackListFailed(callback, e);
            }
        });
    }

    /**
     * Loads the status timeline of one order; an empty timeline is reported as UnknownException
     * rather than as an empty success.
     */
    public void getOrderTimeline(Long orderId, final Callback<List<Timeline>> callback) {
        String url = Api.Magento.getOrderTimelineUrl(orderId);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Timeline> timelineList = response.getDataObject(new TypeToken<List<Timeline>>() {
                    }.getType());
                    if (Utils.isNotEmpty(timelineList)) {
                        callbackSuccess(callback, timelineList);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads the shipping addresses attached to an order; an empty list is reported as
     * UnknownException.
     */
    public void getListShippingFromOrder(Long orderId, final Callback<List<ShippingAddress>> callback) {
        String url = Api.Magento.getListShippingOrderUrl(orderId);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ShippingAddress> shippingAddressList = response.getDataObject(new TypeToken<List<ShippingAddress>>() {
                    }.getType());
                    if (Utils.isNotEmpty(shippingAddressList)) {
                        callbackSuccess(callback, shippingAddressList);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     *
     * API NEW ADDRESS
     * */
    public void newAddress(ShippingInfoRequest shippingInfoRequest, final Callback<Void> callback) {
        // Saves a new shipping address from the request object; any HTTP success counts as success
        // and the response is not read.
        String url = Api.Magento.getNewAddressUrl();
        HttpService.getInstance().sendRequest(url, shippingInfoRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                callbackSuccess(callback, null);
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET LIST ISSUE
     * */
    public void getListIssue(int categoryId, final Callback<List<IssueModel>> callback) {
        // Loads issues in a category for the user's website, or the app's selected website when
        // nobody is logged in.
        String url = Api.Magento.getListIssueUrl();

        JsonObject params = new JsonObject();
        params.addProperty("categoryId", categoryId);
        // With no current user, the website comes from getWebsite(), which must then be set; the
        // website is read before the request is built.
        params.addProperty("websiteId", MOVIMemberApp.getInstance().getCurrentUser() != null ? MOVIMemberApp.getInstance().getCurrentUser().getWebsiteId() : MOVIMemberApp.getInstance().getWebsite().getId());
        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<IssueModel> list = response.getDataObject(new TypeToken<List<IssueModel>>() {
                    }.getType());
                    // The parsed list is passed through unchecked, so null or empty lists arrive
                    // as success.
                    callbackSuccess(callback, list);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API VOTE
     * */
    public void voteIssue(long aid, String type, final Callback<Void> callback) {
        // Records one vote of the given type on a page; the server's "status" flag decides
        // success.
        String url = Api.Magento.getVoteIssueUrl();

        JsonObject params = new JsonObject();
        params.addProperty("pageId", aid);
        params.addProperty("type", type);
        // The vote weight is fixed at 1 here; voteSystem reuses this endpoint with a caller-chosen
        // number.
        params.addProperty("number", 1);
        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONArray list = new JSONArray(response.getData());
                    if (list.length() > 0) {
                        // A first element whose "status" is false, or an empty array, becomes
                        // UnknownException; a missing "status" key makes getBoolean throw a
                        // JSONException.
                        if (list.getJSONObject(0).getBoolean("status")) {
                            callbackSuccess(callback, null);
                        } else {
                            callbackFailed(callback, new UnknownException());
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (JSONException e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API VOTE SYSTEM
     * */
    public void voteSystem(long aid, int rating, long orderId, String ratingType, String data, final Callback<Void> callback) {
        // Sends a rating through the same vote endpoint as voteIssue, with type "rating", the
        // rating as the number and the order as the entity, plus the current user and free-form
        // data.
        String url = Api.Magento.getVoteIssueUrl();

        JsonObject params = new JsonObject();
        params.addProperty("pageId", aid);
        params.addProperty("type", "rating");
        params.addProperty("number", rating);
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("ratingType", ratingType);
        params.addProperty("entityId", orderId);
        params.addProperty("data", data);

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONArray list = new JSONArray(response.getData());
                    if (list.length() > 0) {
                        if (list.getJSONObject(0).getBoolean("status")) {
                            callbackSuccess(callback, null);
                        } else {
                            callbackFailed(callback, new UnknownException());
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (JSONException e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET CLIENT PARAMS
     * */
    public void getClientParams(final Callback<ClientParams> callback) {
        // Loads the app's client parameters from the search-by-code endpoint, stores them and
        // reconfigures the API before answering.
        String url = Api.Magento.getSearchByCodeUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("code", "mobile_client_params");
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.getData());
                    if (jsonArray.length() > 0) {
                        JSONObject jsonDataObject = jsonArray.getJSONObject(0);
                        // "plain_value" holds JSON as a string, so it is parsed a second time with
                        // Constants.GSON into ClientParams; malformed text throws and is reported
                        // as failure.
                        String clientParams = jsonDataObject.getString("plain_value");
                        ClientParams params = Constants.GSON.fromJson(clientParams, ClientParams.class);
                        // The parameters are saved before configApi() runs and before the callback
                        // is posted, so both see the new values in preferences.
                        MOVIMemberApp.getInstance().setClientParamsFromPreferenceService(params);
                        MOVIMemberApp.getInstance().configApi();
                        callbackSuccess(callback, params);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET LIST BANK
     * */
    public void getListBank(long storeId, boolean cashAdvanceApi, final Callback<List<BankModel>> callback) {
        // Loads bank accounts for a store; the flag picks which URL variant the Api helper builds.
        String url = Api.Magento.getListBankUrl(storeId, cashAdvanceApi);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<BankList> bankLists = response.getDataObject(new TypeToken<List<BankList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(bankLists)) {
                        // Only the first BankList's banks are returned; its bank list may itself
                        // be null or empty and is still passed as success.
                        callbackSuccess(callback, bankLists.get(0).getBanks());
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET LIST CASH ADVANCE
     * */
    public void getCashAdvances(final Callback<List<vn.velvatec.member.models.Product>> callback) {
        // Loads cash-advance products for the current store from the first ProductList in the
        // response.
        String url = Api.Magento.getCashAdvanceUrl(MOVIMemberApp.getInstance().getStoreId());
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ProductList> data = response.getDataObject(new TypeToken<List<ProductList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(data)) {
                        callbackSuccess(callback, data.get(0).getProducts());
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Prices a cash advance and returns the summary. Term loans are handed to calcCashLoan; other
     * products go to the V1 or V2 calculate endpoint with bank, funding and installment details.
     */
    public void calcCashAdvance(vn.velvatec.member.models.Product cashAdvance, BankModel selectedBank, Message validateCashAdvance, Boolean isAcceptInsuranceFee, final Callback<OrderSummary> callback) {
        // The term-loan path forwards sku, cash, installment months, bank and validation only; the
        // insurance flag is not passed on, and calcCashLoan reads validateCashAdvance without a
        // null check.
        if (cashAdvance.isTermLoan()) {
            calcCashLoan(cashAdvance.getSku(), cashAdvance.getCash(), cashAdvance.getInstallmentMonth(), selectedBank, validateCashAdvance, callback);
            return;
        }

        // Custom products use "V2" and fixed products "V1", and only the custom path adds the
        // amount further down.
        String url = Api.Magento.getCalcCashAdvanceUrl(cashAdvance.isCustom() ? "V2" : "V1");
        JsonObject params = new JsonObject();
        params.addProperty("isInsurance", isAcceptInsuranceFee);
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("itemId", cashAdvance.getId());
        params.addProperty("cashAdvanceSku", cashAdvance.getSku());
        params.addProperty("bankName", selectedBank.getBankName());
        params.addProperty("bankAccount", selectedBank.getAccountNumber());
        params.addProperty("bankAccountName", selectedBank.getAccountName());
        params.addProperty("bankBranchName", selectedBank.getBranchName());
        // Saving account and amount are always 0 for cash advances, unlike top-ups and orders.
        params.addProperty("savingAccount", 0);
        params.addProperty("savingAmount", 0);
        params.addProperty("itemInstallment", cashAdvance.getInstallmentMonth());

        // A validation result decides the funding source, fund id and extra data; without one, the
        // product's own funding source is used and the fund id falls back as below.
        if (validateCashAdvance != null) {
            params.addProperty("fundingSource", validateCashAdvance.getFundingSource());
            params.addProperty("fundId", validateCashAdvance.getFundingSourceId());
            params.addProperty("fundingExtraData", validateCashAdvance.getFundingExtraData());
        } else {
            params.addProperty("fundingSource", cashAdvance.getFundingSource());
            // The fund id starts at 4 and is replaced by the current country's credit-limit config
            // when client params and that config exist. With a config fund id of 9 the request
            // sends 9; with no stored client params it sends 4.
            long fundId = 4;
            ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
            if (clientParams != null) {
                CreditLimitProductConfig creditLimitProductConfig = clientParams.getCreditLimitProductConfig(MOVIMemberApp.getInstance().getCountryCode());
                if (creditLimitProductConfig != null) {
                    fundId = creditLimitProductConfig.getFundId();
                }
            }
            params.addProperty("fundId", fundId);
        }

        // Custom products also send the chosen cash amount.
        if (cashAdvance.isCustom()) {
            params.addProperty("amount", cashAdvance.getCash());
            params.addProperty("itemInstallment", cashAdvance.getInstallmentMonth());
        }
        // Bank code and local bank id are sent for every product type, after the funding fields.
        params.addProperty("tcbBankCode", selectedBank.getBankCode());
        params.addProperty("icareBankId", selectedBank.getId());
        params.addProperty("caAutoBanking", cashAdvance.getAutoBanking());

        JsonObject dataRequest = new JsonObject();
        dataRequest.add("cashAdvanceRequest", params);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<OrderSummary> orderSummaryList = response.getDataObject(new TypeToken<List<OrderSummary>>() {
                    }.getType());
                    if (Utils.isNotEmpty(orderSummaryList)) {
                        callbackSuccess(callback, orderSummaryList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Places a cash-advance order on a cart with an optional coupon and returns the created order.
     * It mirrors calcCashAdvance, with term loans forwarded to requestCashLoan without loan
     * application details.
     */
    public void requestCashAdvance(vn.velvatec.member.models.Product cashAdvance, BankModel selectedBank, long cartId, String couponCode, Message validateCashAdvance, boolean isAcceptInsuranceFee, final Callback<CreateOrderModel> callback) {
        if (cashAdvance.isTermLoan()) {
            requestCashLoan(cashAdvance.getSku(), cashAdvance.getCash(), cashAdvance.getInstallmentMonth(), selectedBank, cartId, validateCashAdvance, null, callback);
            return;
        }

        String url = Api.Magento.getRequestCashAdvanceUrl(cashAdvance.isCustom() ? "V2" : "V1");
        JsonObject params = new JsonObject();
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("itemId", cashAdvance.getId());
        params.addProperty("cashAdvanceSku", cashAdvance.getSku());
        params.addProperty("bankName", selectedBank.getBankName());
        params.addProperty("bankAccount", selectedBank.getAccountNumber());
        params.addProperty("bankAccountName", selectedBank.getAccountName());
        params.addProperty("bankBranchName", selectedBank.getBranchName());
        params.addProperty("savingAccount", 0);
        params.addProperty("savingAmount", 0);
        params.addProperty("cartId", cartId);
        params.addProperty("couponCode", couponCode);
        params.addProperty("itemInstallment", cashAdvance.getInstallmentMonth());
        params.addProperty("isInsurance", isAcceptInsuranceFee);
        if (validateCashAdvance != null) {
            params.addProperty("fundingSource", validateCashAdvance.getFundingSource());
            params.addProperty("fundId", validateCashAdvance.getFundingSourceId());
            params.addProperty("fundingExtraData", validateCashAdvance.getFundingExtraData());
        } else {
            params.addProperty("fundingSource", cashAdvance.getFundingSource());
            long fundId = 4;
            ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
            if (clientParams != null) {
                CreditLimitProductConfig creditLimitProductConfig = clientParams.getCreditLimitProductConfig(MOVIMemberApp.getInstance().getCountryCode());
                if (creditLimitProductConfig != null) {
                    fundId = creditLimitProductConfig.getFundId();
                }
            }
            params.addProperty("fundId", fundId);
        }
        if (cashAdvance.isCustom()) {
            params.addProperty("amount", cashAdvance.getCash());
            params.addProperty("itemInstallment", cashAdvance.getInstallmentMonth());
        }
        params.addProperty("tcbBankCode", selectedBank.getBankCode());
        params.addProperty("icareBankId", selectedBank.getId());
        params.addProperty("caAutoBanking", cashAdvance.getAutoBanking());

        JsonObject dataRequest = new JsonObject();
        dataRequest.add("cashAdvanceRequest", params);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<CreateOrderModel> createOrderModelList = response.getDataObject(new TypeToken<List<CreateOrderModel>>() {
                    }.getType());
                    // There is no emptiness check: an empty list makes get(0) throw inside the
                    // try, which becomes a failure callback.
                    callbackSuccess(callback, createOrderModelList.get(0));
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API CALC CASH LOAN
     * */
    public void calcCashLoan(String sku, Double amount, Integer tenure, BankModel selectedBank, Message validateCashAdvance, final Callback<OrderSummary> callback) {
        // Prices a term loan for a sku, amount and tenure with the chosen bank, and returns the
        // summary. The funding fields are always read from validateCashAdvance, so callers must
        // pass one.
        String url = Api.Magento.getCalcCashLoanUrl();
        JsonObject params = new JsonObject();
        params.addProperty("cashAdvanceSku", sku);
        params.addProperty("amount", amount);
        params.addProperty("itemInstallment", tenure);
        params.addProperty("bankName", selectedBank.getBankName());
        params.addProperty("bankAccount", selectedBank.getAccountNumber());
        params.addProperty("bankAccountName", selectedBank.getAccountName());
        params.addProperty("bankBranchName", selectedBank.getBranchName());
        params.addProperty("savingAccount", 0);
        params.addProperty("savingAmount", 0);

        // These three lines dereference validateCashAdvance unconditionally; a null throws before
        // the request is sent, outside the callback.
        params.addProperty("fundingSource", validateCashAdvance.getFundingSource());
        params.addProperty("fundId", validateCashAdvance.getFundingSourceId());
        params.addProperty("fundingExtraData", validateCashAdvance.getFundingExtraData());

        JsonObject dataRequest = new JsonObject();
        dataRequest.add("cashAdvanceRequest", params);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<OrderSummary> orderSummaryList = response.getDataObject(new TypeToken<List<OrderSummary>>() {
                    }.getType());
                    if (Utils.isNotEmpty(orderSummaryList)) {
                        callbackSuccess(callback, orderSummaryList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Places a term-loan order on a cart and returns the created order, optionally with loan
     * application details.
     */
    public void requestCashLoan(String sku, Double amount, Integer tenure, BankModel selectedBank, long cartId, Message validateCashAdvance, LoanApplicationBody loanApplicationInfo, final Callback<CreateOrderModel> callback) {
        String url = Api.Magento.getRequestCashLoanUrl();
        JsonObject params = new JsonObject();
        params.addProperty("cashAdvanceSku", sku);
        params.addProperty("amount", amount);
        params.addProperty("itemInstallment", tenure);
        params.addProperty("bankName", selectedBank.getBankName());
        params.addProperty("bankAccount", selectedBank.getAccountNumber());
        params.addProperty("bankAccountName", selectedBank.getAccountName());
        params.addProperty("bankBranchName", selectedBank.getBranchName());
        params.addProperty("savingAccount", 0);
        params.addProperty("savingAmount", 0);
        params.addProperty("cartId", cartId);

        params.addProperty("fundingSource", validateCashAdvance.getFundingSource());
        params.addProperty("fundId", validateCashAdvance.getFundingSourceId());
        params.addProperty("fundingExtraData", validateCashAdvance.getFundingExtraData());
        // Application details are serialized by a separate Gson that keeps only fields marked
        // @Expose, pretty-printed, and sent as one string value inside the JSON body; without
        // details the key is sent as null.
        params.addProperty("loanApplicationInfo", loanApplicationInfo != null ? new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create().toJson(loanApplicationInfo) : null);

        JsonObject dataRequest = new JsonObject();
        dataRequest.add("cashAdvanceRequest", params);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<CreateOrderModel> createOrderModelList = response.getDataObject(new TypeToken<List<CreateOrderModel>>() {
                    }.getType());
                    // As in requestCashAdvance, an empty result list throws at get(0) and is
                    // reported through the failure path.
                    callbackSuccess(callback, createOrderModelList.get(0));
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API LIST  FLEXIBLE CAs
     * */
    public void getDefaultFlexibleCashAdvances(final Callback<FlexibleCashAdvanceProduct> callback) {
        // Loads the default flexible cash-advance product and returns the first element of the
        // response list.
        String url = Api.Magento.getDefaultFlexibleCashAdvancesUrl();
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<FlexibleCashAdvanceProduct> data = response.getDataObject(new TypeToken<List<FlexibleCashAdvanceProduct>>() {
                    }.getType());
                    if (Utils.isNotEmpty(data)) {
                        callbackSuccess(callback, data.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    public void getFlexibleCashAdvances(final Callback<FlexibleCashAdvanceProduct> callback) {
        // Loads the flexible cash-advance product from its own URL; the handling matches
        // getDefaultFlexibleCashAdvances.
        String url = Api.Magento.getFlexibleCashAdvancesUrl();
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<FlexibleCashAdvanceProduct> data = response.getDataObject(new TypeToken<List<FlexibleCashAdvanceProduct>>() {
                    }.getType());
                    if (Utils.isNotEmpty(data)) {
                        callbackSuccess(callback, data.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API CALC FLEXIBLE CA
     * */
    public void calcFlexibleCashAdvance(FlexibleCashAdvanceProduct cashAdvance, BankModel selectedBank, Message validateCashAdvance, Boolean isAcceptInsuranceFee, final Callback<OrderSummary> callback) {
        // Prices a flexible cash advance from the product's selected amount and tenure instead of
        // fixed product values.
        String url = Api.Magento.getCalcFlexibleCashAdvanceUrl();
        JsonObject params = new JsonObject();
        params.addProperty("isInsurance", isAcceptInsuranceFee);
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("cashAdvanceSku", cashAdvance.getSku());
        params.addProperty("bankName", selectedBank.getBankName());
        params.addProperty("bankAccount", selectedBank.getAccountNumber());
        params.addProperty("bankAccountName", selectedBank.getAccountName());
        params.addProperty("bankBranchName", selectedBank.getBranchName());
        params.addProperty("savingAccount", 0);
        params.addProperty("savingAmount", 0);
        // Tenure and amount come from the user's selection on the product, both read from the
        // FlexibleCashAdvanceProduct.
        params.addProperty("itemInstallment", cashAdvance.getSelectedTenure());
        params.addProperty("amount", cashAdvance.getSelectedAmount());
        if (validateCashAdvance != null) {
            params.addProperty("fundingSource", validateCashAdvance.getFundingSource());
            params.addProperty("fundId", validateCashAdvance.getFundingSourceId());
            params.addProperty("fundingExtraData", validateCashAdvance.getFundingExtraData());
        } else {
            // Without a validation result the fallback funding source is getCaFundingSource, and
            // the fund id follows the same default-4 rule as calcCashAdvance.
            params.addProperty("fundingSource", cashAdvance.getCaFundingSource());
            long fundId = 4;
            ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
            if (clientParams != null) {
                CreditLimitProductConfig creditLimitProductConfig = clientParams.getCreditLimitProductConfig(MOVIMemberApp.getInstance().getCountryCode());
                if (creditLimitProductConfig != null) {
                    fundId = creditLimitProductConfig.getFundId();
                }
            }
            params.addProperty("fundId", fundId);
        }
        params.addProperty("tcbBankCode", selectedBank.getBankCode());
        params.addProperty("icareBankId", selectedBank.getId());
        // The auto-banking flag comes from isAutoBanking here, where the fixed-product paths use
        // getAutoBanking.
        params.addProperty("caAutoBanking", cashAdvance.isAutoBanking());

        JsonObject dataRequest = new JsonObject();
        dataRequest.add("cashAdvanceRequest", params);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<OrderSummary> orderSummaryList = response.getDataObject(new TypeToken<List<OrderSummary>>() {
                    }.getType());
                    if (Utils.isNotEmpty(orderSummaryList)) {
                        callbackSuccess(callback, orderSummaryList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API CREATE ORDER FLEXIBLE CA
     * */
    public void requestFlexibleCashAdvance(FlexibleCashAdvanceProduct cashAdvance, BankModel selectedBank, long cartId, String couponCode, Message validateCashAdvance, boolean isAcceptInsuranceFee, String referral, final Callback<CreateOrderModel> callback) {
        // Places a flexible cash-advance order on a cart, with coupon, insurance choice and an
        // optional referral, and returns the created order.
        String url = Api.Magento.getRequestFlexibleCashAdvanceUrl();
        JsonObject params = new JsonObject();
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("cashAdvanceSku", cashAdvance.getSku());
        params.addProperty("bankName", selectedBank.getBankName());
        params.addProperty("bankAccount", selectedBank.getAccountNumber());
        params.addProperty("bankAccountName", selectedBank.getAccountName());
        params.addProperty("bankBranchName", selectedBank.getBranchName());
        params.addProperty("savingAccount", 0);
        params.addProperty("savingAmount", 0);
        params.addProperty("cartId", cartId);
        params.addProperty("couponCode", couponCode);
        params.addProperty("itemInstallment", cashAdvance.getSelectedTenure());
        params.addProperty("isInsurance", isAcceptInsuranceFee);
        params.addProperty("amount", cashAdvance.getSelectedAmount());
        if (validateCashAdvance != null) {
            params.addProperty("fundingSource", validateCashAdvance.getFundingSource());
            params.addProperty("fundId", validateCashAdvance.getFundingSourceId());
            params.addProperty("fundingExtraData", validateCashAdvance.getFundingExtraData());
        } else {
            params.addProperty("fundingSource", cashAdvance.getCaFundingSource());
            long fundId = 4;
            ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
            if (clientParams != null) {
                CreditLimitProductConfig creditLimitProductConfig = clientParams.getCreditLimitProductConfig(MOVIMemberApp.getInstance().getCountryCode());
                if (creditLimitProductConfig != null) {
                    fundId = creditLimitProductConfig.getFundId();
                }
            }
            params.addProperty("fundId", fundId);
        }
        params.addProperty("tcbBankCode", selectedBank.getBankCode());
        params.addProperty("icareBankId", selectedBank.getId());
        params.addProperty("caAutoBanking", cashAdvance.isAutoBanking());
        // The referral travels as "saleRefId", the same key createOrder uses.
        params.addProperty("saleRefId", referral);
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("cashAdvanceRequest", params);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<CreateOrderModel> createOrderModelList = response.getDataObject(new TypeToken<List<CreateOrderModel>>() {
                    }.getType());
                    callbackSuccess(callback, createOrderModelList.get(0));
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET CUSTOMER BY PHONE
     * */
    public void searchCustomerByPhone(String phone, final Callback<UserModel> callback) {
        // Looks up a customer by phone within the current user's website and the app store, copies
        // credit fields from the match into the current user, and returns the match.
        String url = Api.Magento.getSearchListCustomerByPhone();
        JsonObject params = new JsonObject();
        params.addProperty("telephone", phone);
        params.addProperty("website_id", MOVIMemberApp.getInstance().getCurrentUser().getWebsiteId());
        params.addProperty("store_id", MOVIMemberApp.getInstance().getStoreId());
        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<UserModel> userList = response.getDataObject(new TypeToken<List<UserModel>>() {
                    }.getType());
                    if (Utils.isNotEmpty(userList)) {
                        UserModel user = userList.get(0);
                        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();

                        // Only client id, credit limit, due limit and active state are copied, and
                        // only in memory; preferences are not updated here.
                        currentUser.setClientId(user.getClientId());
                        currentUser.setCreditLimit(user.getCreditLimit());
                        currentUser.setDueLimit(user.getDueLimit());
                        // The boolean active state is stored as 1 or 0 on the current user.
                        currentUser.setActive(user.isActive() ? 1 : 0);
                        callbackSuccess(callback, user);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET CUSTOMER BY SOCIAL ID
     * */
    public void searchCustomerBySocial(final String social, final Long websiteId, final Callback<UserModel> callback) {
        // Looks up a customer by social id and website, then copies the same credit fields into
        // the current user. With no current user the copy throws inside the try and is reported as
        // failure.
        String url = Api.Magento.getSearchListCustomerBySocial();
        JsonObject params = new JsonObject();
        params.addProperty("social_id", social);
        params.addProperty("website_id", websiteId);
        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<UserModel> userList = response.getDataObject(new TypeToken<List<UserModel>>() {
                    }.getType());
                    if (Utils.isNotEmpty(userList)) {
                        UserModel user = userList.get(0);
                        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();

                        currentUser.setClientId(user.getClientId());
                        currentUser.setCreditLimit(user.getCreditLimit());
                        currentUser.setDueLimit(user.getDueLimit());
                        currentUser.setActive(user.isActive() ? 1 : 0);
                        callbackSuccess(callback, user);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API REFRESH CUSTOMER BY ID
     * */
    public void refreshUser(final Callback<UserModel> callback) {
        // Re-reads the current user through the customer search endpoint, adds the organization
        // service fee and stores the result as the current user.
        String url = Api.Magento.getSearchListCustomerUrl();
        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
        JsonObject searchRequest = new JsonObject();
        // The search keyword selects by id: user 42 sends "ids:42", and the first customer in the
        // first page of 10 is taken.
        searchRequest.addProperty("keyword", "ids:" + currentUser.getId());
        searchRequest.addProperty("orgId", currentUser.getOrganizationId());
        searchRequest.addProperty("websiteId", currentUser.getWebsiteId());
        searchRequest.addProperty("storeId", currentUser.getStoreId());
        searchRequest.addProperty("pageNum", 1);
        searchRequest.addProperty("pageSize", 10);
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("search", searchRequest);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<CustomerList> customerLists = response.getDataObject(new TypeToken<List<CustomerList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(customerLists)) {
                        CustomerList customerList = customerLists.get(0);
                        // An empty customer list fails with the localized customer-not-found
                        // message; an empty outer list fails with UnknownException.
                        if (Utils.isNotEmpty(customerList.getCustomers())) {
                            UserModel user = customerList.getCustomers().get(0);
                            getServiceFee(user.getOrganizationId(), new Callback<Integer>() {
                                @Override
                                public void onSuccess(Integer organizationServiceFee) {
                                    // On success the fee is set before the user is stored in
                                    // memory and preferences, then the user is returned.
                                    user.setServiceFeePercent(organizationServiceFee);
                                    MOVIMemberApp.getInstance().setCurrentUser(user);
                                    MOVIMemberApp.getInstance().setUserFromPreferenceService(user);
                                    callbackSuccess(callback, user);
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    // When the fee lookup fails, the refreshed user still replaces
                                    // the current user in memory and in preferences.
                                    MOVIMemberApp.getInstance().setCurrentUser(user);
                                    MOVIMemberApp.getInstance().setUserFromPreferenceService(user);
                                    callbackSuccess(callback, user);
                                }
                            });
                        } else {
                            callbackFailed(callback, new Exception(MOVIMemberApp.getInstance().getString(R.string.customer_not_found)));
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API REGISTER NOTIFICATION
     * */
    public void registerNotification(BaseActivity activity) {
        // Registers the device's push token with the backend and saves the registration id it gets
        // back. Nothing is sent without a stored token.
        String token = MOVIMemberApp.getInstance().getFCMTokenFromPreferenceService();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Boolean renew = MOVIMemberApp.getInstance().getRenewFCMTokenFromPreferenceService();
        String registrationId = MOVIMemberApp.getInstance().getRegistrationIdFromPreferenceService();
        // It re-registers only when asked to renew or when no registration id exists yet: renew
        // false with a saved id returns early; renew true, or no saved id, sends a request.
        if (!renew && !TextUtils.isEmpty(registrationId)) {
            return;
        }

        String url = Api.Magento.getRegisterNotificationUrl();
        JsonObject params = new JsonObject();
        // The platform is always sent as "GCM" with the stored token.
        params.addProperty("platform", "GCM");
        params.addProperty("deviceToken", token);
        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JsonElement element = response.getDataObject(JsonElement.class);
                    // Only a primitive answer is taken as the registration id; it is saved and the
                    // renew flag cleared. Any other shape leaves both untouched, so the next call
                    // tries again.
                    if (element.isJsonPrimitive()) {
                        String regId = element.getAsString();
                        MOVIMemberApp.getInstance().setRegistrationIdFromPreferenceService(regId);
                        MOVIMemberApp.getInstance().setRenewFCMTokenFromPreferenceService(false);
                    }
                } catch (Exception e) {
                    // Failures are only printed; this method has no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
            }
        });

    }

    /*
     * API UNREGISTER NOTIFICATION
     * */
    public void unregisterNotification() {
        // Unregisters the stored registration id; without one it returns at once.
        String registrationId = MOVIMemberApp.getInstance().getRegistrationIdFromPreferenceService();

        if (TextUtils.isEmpty(registrationId)) {
            return;
        }
        String url = Api.Magento.getUnregisterNotificationUrl();
        JsonObject params = new JsonObject();

        params.addProperty("registrationId", registrationId);
        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                // The local id is removed on success and on failure alike, so a failed unregister
                // is not retried by a later call.
                MOVIMemberApp.getInstance().removeRegistrationIdFromPreferenceService();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().removeRegistrationIdFromPreferenceService();
            }
        });
    }

    /*
     * API GET PROMOTIONS
     * */
    public void getPromotions(final Callback<List<Promotion>> callback) {
        // Loads promotions for the current user's website and store; the search window is fixed at
        // 7 days.
        String url = Api.Magento.getPromotionsUrl();
        JsonObject searchCriteria = new JsonObject();
        searchCriteria.addProperty("days", 7);
        searchCriteria.addProperty("websiteId", MOVIMemberApp.getInstance().getCurrentUser().getWebsiteId());
        searchCriteria.addProperty("storeId", MOVIMemberApp.getInstance().getCurrentUser().getStoreId());
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("searchCriteria", searchCriteria);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // The response data is a single PromotionList object, not a list, and its
                    // promotions are returned as they are.
                    PromotionList promotionList = response.getDataObject(PromotionList.class);
                    callbackSuccess(callback, promotionList.getPromotions());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET BEST SELLER PRODUCT
     * */
    public void getBestSellerProducts(final CallbackList<Product> callback) {
        // Loads best-selling products for the current store, caches them and reports them with the
        // server's last-page flag.
        String url = Api.Magento.getBestSellerProductsUrl();

        JsonObject bestSeller = new JsonObject();
        bestSeller.addProperty("storeId", MOVIMemberApp.getInstance().getStoreId());

        JsonObject dataRequest = new JsonObject();
        dataRequest.add("bestSellerParam", bestSeller);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ProductList> productList = response.getDataObject(new TypeToken<List<ProductList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(productList)) {
                        ProductList data = productList.get(0);
                        List<Product> list = data.getProducts();
                        DatabaseService.getInstance().addOrUpdateListProduct(list);
                        callbackListSuccess(callback, list, data.isLastPage());
                    } else {
                        callbackListFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackListFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackListFailed(callback, e);
            }
        });
    }

    /*
     * API GET NEW PRODUCT
     * */
    public void getNewListProduct(final CallbackList<Product> callback) {
        // Loads the newest products for the current store; caching and reporting follow
        // getBestSellerProducts.
        String url = Api.Magento.getNewListProductUrl();

        JsonObject newestProduct = new JsonObject();
        newestProduct.addProperty("storeId", MOVIMemberApp.getInstance().getStoreId());
        JsonObject dataRequest = new JsonObject();

        dataRequest.add("newestProductParam", newestProduct);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ProductList> productList = response.getDataObject(new TypeToken<List<ProductList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(productList)) {
                        ProductList data = productList.get(0);
                        List<Product> list = data.getProducts();
                        DatabaseService.getInstance().addOrUpdateListProduct(list);
                        callbackListSuccess(callback, list, data.isLastPage());
                    } else {
                        callbackListFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackListFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackListFailed(callback, e);
            }
        });
    }

    /*
     * API GET PRODUCT DETAIL
     * */
    public void getProductDetail(final long productId, final Callback<Product> callback) {
        // Loads one product through the list-search endpoint by asking for its id.
        String url = Api.Magento.getListProductUrl();
        JsonObject params = new JsonObject();
        params.addProperty("storeId", MOVIMemberApp.getInstance().getStoreId());
        // The keyword "ids:" plus the id selects the product: id 42 sends "ids:42"; the first
        // product of the first page is returned.
        params.addProperty("keyword", "ids:" + productId);
        params.addProperty("pageNum", 1);
        params.addProperty("pageSize", 10);
        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ProductList> productList = response.getDataObject(new TypeToken<List<ProductList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(productList)) {
                        ProductList data = productList.get(0);
                        if (Utils.isNotEmpty(data.getProducts())) {
                            Product product = data.getProducts().get(0);
                            callbackSuccess(callback, product);
                        } else {
                            // An empty product list fails with the localized no-products message
                            // instead of UnknownException.
                            callbackFailed(callback, new Exception(MOVIMemberApp.getInstance().getString(R.string.no_products)));
                        }
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API CALCULATE
     * */
    public void calculate(Product product, UserModel user, ShippingInfo shippingInfo, Long iCareCenterAddressId, double usedAmount, String couponCode, boolean isPickup, long customerAddressId, boolean isAcceptInsuranceFee, final Callback<OrderSummary> callback) {
        // Prices a single-item order and returns the summary. It sends item, installment, saving,
        // extra months and insurance, then adds any buy-X-get-Y promotion item, the selected
        // option values, pickup or delivery, the address and the coupon.
        String url = Api.Magento.getCalculateUrl();
        JsonObject orderParamsInfo = new JsonObject();
        orderParamsInfo.addProperty("customerId", user.getId());
        orderParamsInfo.addProperty("itemId", product.getId());
        // Quantity is always 1.
        orderParamsInfo.addProperty("qty", 1);
        // The first installment plan's id is used when the product has any; otherwise JSON null is
        // sent.
        orderParamsInfo.addProperty("itemInstallment", Utils.isNotEmpty(product.getInstallments()) ? product.getInstallments().get(0).getId() : null);
        // The saving flag follows the amount: usedAmount above 0 sends 1, otherwise 0.
        orderParamsInfo.addProperty("savingAccount", usedAmount > 0 ? 1 : 0);
        orderParamsInfo.addProperty("savingAmount", usedAmount);
        // An extra month count of 0 is sent as JSON null rather than 0.
        orderParamsInfo.addProperty("extraMonths", product.getExtraMonth() == 0 ? null : product.getExtraMonth());
        orderParamsInfo.addProperty("isInsurance", isAcceptInsuranceFee);

        // Promotion items are only considered when the product carries promotion products. With
        // selected options, the promotion applies only to a matching option combination; without
        // them, the first promotion product is always added.
        if (Utils.isNotEmpty(product.getPromotionProducts())) {
            if (Utils.isNotEmpty(product.getOptionSelected())) {
                //Product case
                Map<Long, Long> optionSelected = new HashMap<>();
                // The selected options are reduced to option id to option type id pairs, for
                // example {10→101, 11→205}, for comparison with the matrix.
                for (Option option : product.getOptionSelected().keySet()) {
                    Option.Value value = product.getOptionSelected().get(option);
                    optionSelected.put(option.getOptionId(), value.getOptionTypeId());
                }
                for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                    // Map.equals compares key-value pairs regardless of order, so {10→101, 11→205}
                    // matches a matrix entry holding the same two pairs. That entry must also be
                    // flagged buy-X-get-Y; a partial match never applies.
                    if (optionMatrix.getOptionValue().equals(optionSelected) && optionMatrix.isPromotionBuyXGetY()) {
                        // Only the first promotion product is used. If several matrix entries
                        // match, the same keys are written again with the same values.
                        Product promotionProduct = product.getPromotionProducts().get(0);
                        orderParamsInfo.addProperty("promotionProductId", promotionProduct.getId());
                        // The guard checks only that the first option has values; the loop then
                        // takes the first value of every option, so each option of the promotion
                        // product is sent with its first choice.
                        if (Utils.isNotEmpty(promotionProduct.getOptions()) && Utils.isNotEmpty(promotionProduct.getOptions().get(0).getValue())) {
                            JsonArray optionValues = new JsonArray();
                            for (Option option : promotionProduct.getOptions()) {
                                JsonObject object = new JsonObject();
                                object.addProperty("id", option.getOptionId());
                                object.addProperty("value", option.getValue().get(0).getOptionTypeId());
                                optionValues.add(object);
                            }
                            orderParamsInfo.add("promotionOptionValues", optionValues);
                        }
                    }
                }
            } else {
                //Simple case
                Product promotionProduct = product.getPromotionProducts().get(0);
                // Without selected options the promotion product is added unconditionally, with
                // the same first-value option rule.
                orderParamsInfo.addProperty("promotionProductId", promotionProduct.getId());
                if (Utils.isNotEmpty(promotionProduct.getOptions()) && Utils.isNotEmpty(promotionProduct.getOptions().get(0).getValue())) {
                    JsonArray optionValues = new JsonArray();
                    for (Option option : promotionProduct.getOptions()) {
                        JsonObject object = new JsonObject();
                        object.addProperty("id", option.getOptionId());
                        object.addProperty("value", option.getValue().get(0).getOptionTypeId());
                        optionValues.add(object);
                    }
                    orderParamsInfo.add("promotionOptionValues", optionValues);
                }
            }
        }

        // Each selected option becomes an {"id", "value"} pair under "optionValues"; the key is
        // left out when nothing is selected.
        JsonArray optionValues = null;
        try {
            HashMap<Option, Option.Value> optionsValues = product.getOptionSelected();
            if (Utils.isNotEmpty(optionsValues)) {
                optionValues = new JsonArray();
                for (Option option : optionsValues.keySet()) {
                    Option.Value value = optionsValues.get(option);
                    JsonObject object = new JsonObject();
                    object.addProperty("id", option.getOptionId());
                    object.addProperty("value", value.getOptionTypeId());
                    optionValues.add(object);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (optionValues != null) {
            orderParamsInfo.add("optionValues", optionValues);
        }

        orderParamsInfo.addProperty("addressIcareId", iCareCenterAddressId);
        // Delivery sends shipping method 2 and pickup sends 1.
        orderParamsInfo.addProperty("shippingMethod", !isPickup ? 2 : 1);
        // A stored address id wins. For example, id 7 sends 7; id 0 with no shipping info sends
        // the user's default address id; id 0 with shipping info sends the address inline under
        // "addressValue".
        if (customerAddressId > 0 || shippingInfo == null) {
            orderParamsInfo.addProperty("customerAddressId", customerAddressId == 0 ? user.getAddressId() : customerAddressId);
        } else {
            JsonArray orderAddressInfo = new JsonArray();
            JsonObject object = new JsonObject();
            object.addProperty("street", shippingInfo.getStreet());
            object.addProperty("postcode", shippingInfo.getPostcode());
            object.addProperty("city", shippingInfo.getCity());
            object.addProperty("district", shippingInfo.getDistrict());
            // The inline address takes its country from the app's country code, not from
            // shippingInfo.
            object.addProperty("country", MOVIMemberApp.getInstance().getCountryCode());
            object.addProperty("telephone", shippingInfo.getTelephone());
            object.addProperty("firstname", shippingInfo.getFirstName());
            object.addProperty("lastname", shippingInfo.getLastName());
            object.addProperty("socialId", shippingInfo.getSocialId());
            orderAddressInfo.add(object);
            orderParamsInfo.add("addressValue", orderAddressInfo);
        }
        orderParamsInfo.addProperty("couponCode", couponCode);
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("orderParamsInfo", orderParamsInfo);
        // The empty map is passed as header parameters, so this call adds no extra headers.
        Map<String, String> args = new HashMap<>();
        HttpService.getInstance().sendRequest(url, dataRequest, args, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<OrderSummary> orderSummaryList = response.getDataObject(new TypeToken<List<OrderSummary>>() {
                    }.getType());
                    if (Utils.isNotEmpty(orderSummaryList)) {
                        callbackSuccess(callback, orderSummaryList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API CREATE ORDER
     * */
    public void createOrder(vn.velvatec.member.models.Product product, UserModel user, Long iCareCenterAddressId, double savingAmount, boolean isPickup, String couponCode, long cartId, long customerAddressId, boolean isAcceptInsuranceFee, String referral, final Callback<CreateOrderModel> callback) {
        // Places a single-item order on a cart and returns the created order. It builds the same
        // item, promotion and option fields as calculate, adds the cart id and referral, and
        // always sends an address id rather than an inline address.
        String url = Api.Magento.getCreateOrderUrl();
        JsonObject orderParamsInfo = new JsonObject();
        orderParamsInfo.addProperty("customerId", user.getId());
        orderParamsInfo.addProperty("itemId", product.getId());
        orderParamsInfo.addProperty("qty", 1);
        orderParamsInfo.addProperty("itemInstallment", Utils.isNotEmpty(product.getInstallments()) ? product.getInstallments().get(0).getId() : null);
        orderParamsInfo.addProperty("savingAccount", savingAmount > 0 ? 1 : 0);
        orderParamsInfo.addProperty("savingAmount", savingAmount);
        orderParamsInfo.addProperty("cartId", cartId);
        orderParamsInfo.addProperty("extraMonths", product.getExtraMonth() == 0 ? null : product.getExtraMonth());
        orderParamsInfo.addProperty("isInsurance", isAcceptInsuranceFee);
        // The referral travels as "saleRefId", as in requestFlexibleCashAdvance.
        orderParamsInfo.addProperty("saleRefId", referral);

        if (Utils.isNotEmpty(product.getPromotionProducts())) {
            if (Utils.isNotEmpty(product.getOptionSelected())) {
                //Product case
                Map<Long, Long> optionSelected = new HashMap<>();
                for (Option option : product.getOptionSelected().keySet()) {
                    Option.Value value = product.getOptionSelected().get(option);
                    optionSelected.put(option.getOptionId(), value.getOptionTypeId());
                }
                for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                    if (optionMatrix.getOptionValue().equals(optionSelected) && optionMatrix.isPromotionBuyXGetY()) {
                        Product promotionProduct = product.getPromotionProducts().get(0);
                        orderParamsInfo.addProperty("promotionProductId", promotionProduct.getId());
                        if (Utils.isNotEmpty(promotionProduct.getOptions()) && Utils.isNotEmpty(promotionProduct.getOptions().get(0).getValue())) {
                            JsonArray optionValues = new JsonArray();
                            for (Option option : promotionProduct.getOptions()) {
                                JsonObject object = new JsonObject();
                                object.addProperty("id", option.getOptionId());
                                object.addProperty("value", option.getValue().get(0).getOptionTypeId());
                                optionValues.add(object);
                            }
                            orderParamsInfo.add("promotionOptionValues", optionValues);
                        }
                    }
                }
            } else {
                //Simple case
                Product promotionProduct = product.getPromotionProducts().get(0);
                orderParamsInfo.addProperty("promotionProductId", promotionProduct.getId());
                if (Utils.isNotEmpty(promotionProduct.getOptions()) && Utils.isNotEmpty(promotionProduct.getOptions().get(0).getValue())) {
                    JsonArray optionValues = new JsonArray();
                    for (Option option : promotionProduct.getOptions()) {
                        JsonObject object = new JsonObject();
                        object.addProperty("id", option.getOptionId());
                        object.addProperty("value", option.getValue().get(0).getOptionTypeId());
                        optionValues.add(object);
                    }
                    orderParamsInfo.add("promotionOptionValues", optionValues);
                }
            }
        }

        JsonArray optionValues = null;
        try {
            HashMap<Option, Option.Value> optionsValues = product.getOptionSelected();
            // Same check as the one calculate makes through Utils.isNotEmpty, written out here.
            if (optionsValues != null && !optionsValues.isEmpty()) {
                optionValues = new JsonArray();
                for (Option option : optionsValues.keySet()) {
                    Option.Value value = optionsValues.get(option);
                    JsonObject object = new JsonObject();
                    object.addProperty("id", option.getOptionId());
                    object.addProperty("value", value.getOptionTypeId());
                    optionValues.add(object);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (optionValues != null) {
            orderParamsInfo.add("optionValues", optionValues);
        }

        orderParamsInfo.addProperty("addressIcareId", iCareCenterAddressId);
        orderParamsInfo.addProperty("shippingMethod", !isPickup ? 2 : 1);
        // An address id of 0 falls back to the user's default address id; there is no inline
        // address path as in calculate.
        orderParamsInfo.addProperty("customerAddressId", customerAddressId == 0 ? user.getAddressId() : customerAddressId);
        orderParamsInfo.addProperty("couponCode", couponCode);

        JsonObject dataRequest = new JsonObject();
        dataRequest.add("orderParamsInfo", orderParamsInfo);
        Map<String, String> args = new HashMap<>();
        HttpService.getInstance().sendRequest(url, dataRequest, args, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<CreateOrderModel> createOrderModelList = response.getDataObject(new TypeToken<List<CreateOrderModel>>() {
                    }.getType());
                    // No emptiness check: an empty result throws at get(0) inside the try and is
                    // reported as failure.
                    callbackSuccess(callback, createOrderModelList.get(0));
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET LIST ICARE CENTER
     *
     * */
    public void getListICareCenter(final Callback<List<ICareCenterModel>> callback) {
        // Loads service centers for a website, caches non-empty results and returns the list as
        // received.
        String url = Api.Magento.getListICareCenterUrl();

        JsonObject params = new JsonObject();
        // With the new-ICM flag set, the app's selected website is used; otherwise the logged-in
        // user's website, so each branch needs its own source to be present.
        if (MOVIMemberApp.getInstance().getIsNewIcm()) {
            params.addProperty("website_id", MOVIMemberApp.getInstance().getWebsite().getId());
        } else {
            params.addProperty("website_id", MOVIMemberApp.getInstance().getCurrentUser().getWebsiteId());
        }

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ICareCenterModel> iCareCenterModelList = response.getDataObject(new TypeToken<List<ICareCenterModel>>() {
                    }.getType());
                    // Empty or null lists skip the cache write but are still reported as success.
                    if (Utils.isNotEmpty(iCareCenterModelList)) {
                        DatabaseService.getInstance().addOrUpdateICareCenters(iCareCenterModelList);
                    }
                    callbackSuccess(callback, iCareCenterModelList);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET LIST PRODUCT
     *
     * */
    public void getListProduct(final String keyword, final Long categoryId, Long priceFrom, Long priceTo, int pageNum, final Callback<ProductList> callback) {
        // Searches products in the current store, 20 per page, optionally narrowed by category and
        // price range, and returns the whole ProductList.
        String url = Api.Magento.getListProductUrl();

        JsonObject params = new JsonObject();
        params.addProperty("storeId", MOVIMemberApp.getInstance().getStoreId());
        // An empty keyword is sent as "_all_", which lists everything.
        params.addProperty("keyword", TextUtils.isEmpty(keyword) ? "_all_" : keyword);
        params.addProperty("pageNum", pageNum);
        params.addProperty("pageSize", 20);
        // Null category or price bounds are written as JSON null rather than omitted.
        params.addProperty("categoryId", categoryId);
        params.addProperty("priceFrom", priceFrom);
        params.addProperty("priceTo", priceTo);
        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ProductList> productList = response.getDataObject(new TypeToken<List<ProductList>>() {
                    }.getType());
                    if (Utils.isNotEmpty(productList)) {
                        ProductList data = productList.get(0);
                        // Unfiltered browsing clears the product cache on every page, not only the
                        // first, so after any such call the cache holds just that page's products.
                        // Keyword searches add to the cache without clearing it.
                        if (TextUtils.isEmpty(keyword)) {
                            DatabaseService.getInstance().clearProduct();
                        }
                        DatabaseService.getInstance().addOrUpdateListProduct(data.getProducts());
                        callbackSuccess(callback, data);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET LIST CATEGORY
     * */
    public void getProductCategory(final long categoryId, final Callback<ProductCategory> callback) {
        // Loads a category tree for the current store. For category 1 it also caches a flat list
        // of the tree for local lookups; the tree itself is returned for every id.
        String url = Api.Magento.getProductCategoriesUrl(categoryId, MOVIMemberApp.getInstance().getStoreId());
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    ProductCategory productCategory = response.getDataObject(ProductCategory.class);
                    // For category 1 with children, the list holds the root, a synthetic "all
                    // categories" entry with id -1, then each child followed by its own children.
                    // A root with children A (a1, a2) and B (no children) gives [root, all, A, a1,
                    // a2, B]; deeper levels are not included.
                    if (categoryId == 1 && Utils.isNotEmpty(productCategory.getChildrenData())) {
                        List<ProductCategory> productCategoryList = new ArrayList<>();

                        //Add "MOVI" category
                        productCategoryList.add(productCategory);

                        //Add "All categories" category
                        productCategoryList.add(new ProductCategory(-1, MOVIMemberApp.getInstance().getString(R.string.all_categories)));

                        //Add rest categories
                        for (ProductCategory childrenCategory : productCategory.getChildrenData()) {
                            productCategoryList.add(childrenCategory);
                            // ArrayList.addAll throws on a null collection, so a child without a
                            // children list ends in the failure callback before anything is
                            // cached.
                            productCategoryList.addAll(childrenCategory.getChildrenData());
                        }
                        DatabaseService.getInstance().addOrUpdateCategories(productCategoryList);
                    }
                    callbackSuccess(callback, productCategory);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });

    }

    /*
     * API GET LIST CITIES
     * */
    public void getListCities(final Callback<List<String>> callback) {
        // Loads city names for the app's country and stores them in preferences.
        String url = Api.Magento.getListCitiesUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("countryCode", MOVIMemberApp.getInstance().getCountryCode());
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // The data is a list of lists; the first inner list holds the cities, and it
                    // is saved before the callback is posted.
                    List<List<String>> cities = response.getDataObject(new TypeToken<List<List<String>>>() {
                    }.getType());
                    if (Utils.isNotEmpty(cities)) {
                        MOVIMemberApp.getInstance().addListProvinceFromPreferenceService(cities.get(0));
                        callbackSuccess(callback, cities.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    public void getDiscountProducts(final Callback<List<Product>> callback) {
        // Loads discounted products; the data is one ProductList object, and its products are
        // returned without caching.
        String url = Api.Magento.getDiscountProductsUrl();

        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    ProductList productList = response.getDataObject(ProductList.class);
                    callbackSuccess(callback, productList.getProducts());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API ADD FAVORITE PRODUCT
     * */
    public void addFavoriteProduct(long productId) {
        // Marks a product as a favorite for the current user; fire-and-forget, with both outcomes
        // ignored.
        final String url = Api.Magento.getaddFavoriteProductUrl();
        JsonObject params = new JsonObject();
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("productId", productId);

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    /*
     * API REMOVE FAVORITE PRODUCT
     * */
    public void removeFavoriteProduct(long productId) {
        // Removes a product from the current user's favorites; fire-and-forget like
        // addFavoriteProduct.
        String url = Api.Magento.getRemoveFavoriteProductUrl();
        JsonObject params = new JsonObject();
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("productId", productId);

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    public void saveSupporter(String email) {
        // Links the current user to a staff member by email; fire-and-forget, both outcomes
        // ignored.
        String url = Api.Magento.getSaveSupporterUrl();
        JsonObject params = new JsonObject();
        params.addProperty("customerId", MOVIMemberApp.getInstance().getCurrentUser().getId());
        params.addProperty("icareEmployeeEmail", email);

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    /*
     * API GET ID ICARE CENTER
     * */
    public void getICareCenterAddressId(String city, final Callback<ICareCenterAddressId> callback) {
        // Resolves the service-center address id for a city in the app's country.
        final String url = Api.Magento.getICareCenterAddressIdUrl();
        JsonObject params = new JsonObject();
        params.addProperty("countryCode", MOVIMemberApp.getInstance().getCountryCode());
        params.addProperty("city", city);

        HttpService.getInstance().sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ICareCenterAddressId> iCareCenterAddressIdList = response.getDataObject(new TypeToken<List<ICareCenterAddressId>>() {
                    }.getType());
                    ICareCenterAddressId iCareCenterAddressId = iCareCenterAddressIdList.get(0);
                    // An address id of 0 means no center was found and becomes a failure with the
                    // localized message; an empty list throws at get(0) and fails through the
                    // catch.
                    if (iCareCenterAddressId.getAddressId() == 0) {
                        callbackFailed(callback, new Exception(MOVIMemberApp.getInstance().getString(R.string.can_not_get_MOVI_center)));
                    } else {
                        callbackSuccess(callback, iCareCenterAddressId);
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET CANCEL ORDER REASON
     * */
    public void getCancellationReason(final Callback<List<CancellationReason>> callback) {
        // Loads the reasons offered when cancelling an order; an empty list is reported as
        // UnknownException.
        String url = Api.Magento.getCancellationReasonUrl();
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<CancellationReason> cancelReasonList = response.getDataObject(new TypeToken<List<CancellationReason>>() {
                    }.getType());
                    if (Utils.isNotEmpty(cancelReasonList)) {
                        callbackSuccess(callback, cancelReasonList);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET LIST COUNTRY
     * */
    public void getListCountry(final Callback<List<Country>> callback) {
        // Loads the country list with a null body through the three-argument overload, drops a
        // leading blank entry, stores the list and returns it.
        String url = Api.Magento.getListCountryUrl();
        HttpService.getInstance().sendRequest(url, null, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Country> countries = response.getDataObject(new TypeToken<List<Country>>() {
                    }.getType());
                    if (Utils.isNotEmpty(countries)) {
                        // Only the first entry is checked: if its value is empty it is removed, as
                        // with a "please select" placeholder; blanks elsewhere stay.
                        if (TextUtils.isEmpty(countries.get(0).getValue())) {
                            countries.remove(0);
                        }
                        MOVIMemberApp.getInstance().addListCountryFromPreferenceService(countries);
                        callbackSuccess(callback, countries);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET LIST STORE
     * */
    public void getListStore(final Callback<List<Store>> callback) {
        // Loads stores, drops those with id 0 or 1, stores the remainder in preferences and
        // returns it.
        String url = Api.Magento.getListStoreUrl();
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Store> stores = response.getDataObject(new TypeToken<List<Store>>() {
                    }.getType());
                    if (Utils.isNotEmpty(stores)) {
                        // Walking from the end keeps removals from shifting entries not yet
                        // checked. For ids [0, 1, 2, 5] the loop removes index 1, then index 0,
                        // leaving [2, 5].
                        int index = stores.size();
                        while (--index >= 0) {
                            if (stores.get(index).getId() == 0 || stores.get(index).getId() == 1) {
                                stores.remove(index);
                            }
                        }
                        MOVIMemberApp.getInstance().addListStoreFromPreferenceService(stores);
                        callbackSuccess(callback, stores);
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET ADDRESS BOOK
     * */
    public void getAddressBook(long customerId, final Callback<List<ShippingInfo>> callback) {
        // Loads a customer's saved addresses; the list is passed through unchecked, so null or
        // empty arrives as success.
        String url = Api.Magento.getAddressBookUrl(customerId);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ShippingInfo> shippingInfoList = response.getDataObject(new TypeToken<List<ShippingInfo>>() {
                    }.getType());
                    callbackSuccess(callback, shippingInfoList);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET NEARBY
     * */
    public void getFSNearby(double lat, double lng, final Callback<Nearby> callback) {
        // Finds the nearest point for a coordinate pair in the current store and returns the first
        // result.
        String nearbyUrl = Api.Magento.getFSNearbyUrl();

        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("storeId", MOVIMemberApp.getInstance().getStoreId());
        dataRequest.addProperty("lat", lat);
        dataRequest.addProperty("long", lng);
        HttpService.getInstance().sendRequest(nearbyUrl, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Nearby> nearbyList = response.getDataObject(new TypeToken<List<Nearby>>() {
                    }.getType());
                    if (Utils.isNotEmpty(nearbyList)) {
                        callbackSuccess(callback, nearbyList.get(0));
                    } else {
                        // An empty result fails with the plain "Not found" message rather than
                        // UnknownException.
                        callbackFailed(callback, new Exception("Not found"));
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API COUNT PENDING ORDER
     * */
    public void countPendingOrder(long userId, final Callback<Integer> callback) {
        // Counts a user's pending orders from the first element of the response.
        String url = Api.Magento.getCountPendingOrderUrl(userId);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.getData());
                    JSONObject jsonDataObject = jsonArray.getJSONObject(0);
                    int count = 0;
                    // "has_records" false yields 0; true yields the "pending" value. An empty
                    // array throws at getJSONObject(0) and is reported as failure.
                    if (jsonDataObject.getBoolean("has_records")) {
                        count = jsonDataObject.getInt("pending");
                        callbackSuccess(callback, count);
                    } else {
                        callbackSuccess(callback, 0);
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API CREATE FAKE ORDER
     * */
    public void createFakeOrder(long customerId, String city, Long iCareCenterId, final Callback<Void> callback) {
        // Asks the backend to create an order for a customer, city and service center, nested
        // under "fakeOrderRequest"; any HTTP success counts as success.
        String url = Api.Magento.getCreateFakeOrderUrl();
        JsonObject fakeOrderRequest = new JsonObject();
        fakeOrderRequest.addProperty("customerId", customerId);
        fakeOrderRequest.addProperty("city", city);
        fakeOrderRequest.addProperty("addressIcareId", iCareCenterId);
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("fakeOrderRequest", fakeOrderRequest);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                callbackSuccess(callback, null);
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET SERVICE FEE
     * */
    public void getServiceFee(long organizationId, final Callback<Integer> callback) {
        // Reads an organization's order fee percentage from the first element of the response.
        String url = Api.Magento.getServiceFeeUrl(organizationId);
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.getData());
                    JSONObject jsonDataObject = jsonArray.getJSONObject(0);
                    // A missing key or empty array throws and is reported as failure; the login
                    // and refresh paths then go on without setting a fee.
                    int percentOrderFee = jsonDataObject.getInt("percent_order_fee");
                    callbackSuccess(callback, percentOrderFee);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /*
     * API GET TOP SOLD BY ORG
     * */
    public void getTopSoldByOrg(long organizationId, final Callback<List<Product>> callback) {
        // Loads best-selling products for one organization in the current store, under the same
        // "bestSellerParam" envelope as getBestSellerProducts plus the organization id.
        String url = Api.Magento.getTopSoldByOrgUrl();
        JsonObject bestSeller = new JsonObject();
        bestSeller.addProperty("storeId", MOVIMemberApp.getInstance().getStoreId());
        bestSeller.addProperty("orgId", organizationId);
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("bestSellerParam", bestSeller);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<ProductList> productList = response.getDataObject(new TypeToken<List<ProductList>>() {
                    }.getType());
                    callbackSuccess(callback, productList.get(0).getProducts());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Sets a ticket's status; any HTTP success counts as success and the local ticket cache is not
     * updated here.
     */
    public void changeTicketStatus(long ticketId, String status, final Callback<Void> callback) {
        String url = Api.Magento.getChangeTicketStatusUrl();
        JsonObject ticketInfo = new JsonObject();
        ticketInfo.addProperty("ticketId", ticketId);
        ticketInfo.addProperty("status", status);
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("ticketInfo", ticketInfo);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    callbackSuccess(callback, null);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Attaches a reason to a cash-advance order; fire-and-forget, with the response and any
     * failure ignored.
     */
    public void addCashAdvanceReason(long orderId, String reason, final Callback<Void> callback) {
        String url = Api.Magento.getAddCashAdvanceReasonUrl();
        JsonObject cashAdvanceReason = new JsonObject();
        cashAdvanceReason.addProperty("orderId", orderId);
        cashAdvanceReason.addProperty("reason", reason);
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("cashAdvanceReason", cashAdvanceReason);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    /**
     * Sends an OTP text message for an order or an information update, after converting a leading
     * 0 in the phone number to the country's dialing prefix.
     */
    public void sendOTP(String phone, String code, boolean isOrder, final Callback<Void> callback) {
        ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
        // The default prefix is replaced by the current country's decision-table prefix when
        // client params and that table exist.
        String phonePrefix = "84";
        if (clientParams != null) {
            DecisionTable decisionTable = clientParams.getCurrentDecisionTable(MOVIMemberApp.getInstance().getCountryCode());
            if (decisionTable != null) {
                phonePrefix = decisionTable.getPhonePrefix();
            }
        }
        // Only a number starting with 0 is changed, and only that first 0: with prefix "84",
        // "0123" becomes "84123", while "84123" is sent unchanged.
        phone = phone.indexOf("0") == 0 ? phone.replaceFirst("0", phonePrefix) : phone;
        // isOrder picks one of two fixed message templates; the code is inserted at %s in either.
        String template = isOrder ? String.format("Ma xac nhan don hang tren ung dung iCare la %s. Vi ly do bao mat, quy khach tuyet doi KHONG cung cap ma so nay cho nguoi khac. Ho tro 18000000.", code) : String.format("Ma xac nhan cap nhat thong tin tren ung dung iCare la %s. Vi ly do bao mat, quy khach tuyet doi KHONG cung cap ma so nay cho nguoi khac. Ho tro 18000000.", code);
        final String url = Api.Magento.getSendSmsUrl();
        JsonObject smsInterface = new JsonObject();
        smsInterface.addProperty("toNumber", phone);
        smsInterface.addProperty("body", template);
        // The body also names the sending app, marks the message as an OTP and carries the app's
        // store id, all under "smsInterface".
        smsInterface.addProperty("app", "android_icaremeber");
        smsInterface.addProperty("messageType", "otp");
        smsInterface.addProperty("storeId", MOVIMemberApp.getInstance().getStoreId());
        JsonObject dataRequest = new JsonObject();
        dataRequest.add("smsInterface", smsInterface);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                callbackSuccess(callback, null);
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads banks for a loan form of the given bank type in the user's store. The same URL serves
     * provinces and branches when more ids are added.
     */
    public void getListBankLoanForm(String bankType, final Callback<List<Bank>> callback) {
        String url = Api.Magento.getListBankLoanFormUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("storeId", MOVIMemberApp.getInstance().getCurrentUser().getStoreId());
        // The bank type is lowercased before sending, so "ABC" and "abc" give the same request.
        dataRequest.addProperty("bankCode", bankType.toLowerCase());
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<vn.velvatec.core.models.magento.BankList> bankLists = response.getDataObject(new TypeToken<List<vn.velvatec.core.models.magento.BankList>>() {
                    }.getType());
                    // The banks of the first BankList are returned; an empty response throws at
                    // get(0) and fails through the catch.
                    callbackSuccess(callback, bankLists.get(0).getBanks());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Narrows the loan-form lookup to one bank by adding its id, and returns that bank's
     * provinces.
     */
    public void getListBankProvinceLoanForm(String bankType, String bankCode, final Callback<List<BankProvince>> callback) {
        String url = Api.Magento.getListBankLoanFormUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("storeId", MOVIMemberApp.getInstance().getCurrentUser().getStoreId());
        dataRequest.addProperty("bankCode", bankType.toLowerCase());
        dataRequest.addProperty("bankId", bankCode);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Bank> bankList = response.getDataObject(new TypeToken<List<Bank>>() {
                    }.getType());
                    callbackSuccess(callback, bankList.get(0).getProvinces());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Narrows further to one province of one bank and returns the branches of the first bank in
     * the answer.
     */
    public void getListBankBrandLoanForm(String bankType, String bankCode, String provinceCode, final Callback<List<BankBrand>> callback) {
        String url = Api.Magento.getListBankLoanFormUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("storeId", MOVIMemberApp.getInstance().getCurrentUser().getStoreId());
        dataRequest.addProperty("bankCode", bankType.toLowerCase());
        dataRequest.addProperty("bankId", bankCode);
        dataRequest.addProperty("provinceId", provinceCode);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<Bank> bankList = response.getDataObject(new TypeToken<List<Bank>>() {
                    }.getType());
                    callbackSuccess(callback, bankList.get(0).getBankBranchs());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Checks a card or account number with the backend and returns the owner name it reports.
     */
    public void validateCashAdvanceCard(String bankNumber, String ca_name, String bankType, final Callback<String> callback) {
        String url = Api.Magento.getValidateCashAdvanceCardUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("number", bankNumber);
        dataRequest.addProperty("type", ca_name);
        dataRequest.addProperty("tcbCode", bankType);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JsonArray dataArray = response.getDataObject(JsonArray.class);
                    JsonObject bankObject = dataArray.get(0).getAsJsonObject();
                    // A missing "ownerName" makes get return null and getAsString throw, which the
                    // catch turns into a failure.
                    String ownerName = bankObject.get("ownerName").getAsString();
                    callbackSuccess(callback, ownerName);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Same check as the three-argument overload, also sending the funding source and the holder
     * name the user entered; the owner name is read back the same way.
     */
    public void validateCashAdvanceCard(String bankNumber, String ca_name, String bankType, String bankFundingSource, String bankHolder, final Callback<String> callback) {
        String url = Api.Magento.getValidateCashAdvanceCardUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("number", bankNumber);
        dataRequest.addProperty("type", ca_name);
        dataRequest.addProperty("tcbCode", bankType);
        dataRequest.addProperty("fundingSource", bankFundingSource);
        dataRequest.addProperty("ownerName", bankHolder);
        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JsonArray dataArray = response.getDataObject(JsonArray.class);
                    JsonObject bankObject = dataArray.get(0).getAsJsonObject();
                    String ownerName = bankObject.get("ownerName").getAsString();
                    callbackSuccess(callback, ownerName);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Runs recognition on an ID image and a face image and returns the result with the raw
     * response attached. A local file path for the ID image is uploaded first, and the call
     * repeats with what the upload returns.
     */
    public void recognize(String idImage, final String faceImage, final boolean extractText, final Callback<RecognizeResponse.Result> callback) {
        //Upload to Google Services if file path
        if (idImage != null && (new File(idImage)).exists()) {
            // The upload result replaces idImage in the recursive call, which repeats the file
            // check on it; an upload failure goes straight to this method's callback.
            GoogleTokenVerificationService.getInstance().upload(idImage, new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    recognize(result, faceImage, extractText, callback);
                }

                @Override
                public void onFailed(Throwable e) {
                    callbackFailed(callback, e);
                }
            });
            return;
        }

        String url = Api.Magento.getRecognizeUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("idImage", idImage);
        dataRequest.addProperty("faceImage", faceImage);
        dataRequest.addProperty("extractText", extractText);
        // The website comes from the app's selection when set, otherwise from the logged-in user.
        dataRequest.addProperty("websiteId", MOVIMemberApp.getInstance().getWebsite() != null ? MOVIMemberApp.getInstance().getWebsite().getId() : MOVIMemberApp.getInstance().getCurrentUser().getWebsiteId());

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<RecognizeResponse> recognizeResponseList = response.getDataObject(new TypeToken<List<RecognizeResponse>>() {
                    }.getType());
                    // A response with isSuccess false fails with its own message; an empty list
                    // throws at get(0) and fails through the catch.
                    if (recognizeResponseList.get(0).isSuccess()) {
                        RecognizeResponse.Result result = recognizeResponseList.get(0).getResult();
                        // The full raw response data is stored on the result so callers can read
                        // fields the model does not map.
                        result.setRawData(response.getData());
                        callbackSuccess(callback, result);
                    } else {
                        callbackFailed(callback, new Exception(recognizeResponseList.get(0).getMessage()));
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads the promotion banner for the current store; an empty list or a null first element is
     * reported as UnknownException.
     */
    public void getPromotionBanner(final Callback<PromotionBanner> callback) {
        String url = Api.Magento.getPromotionBanner(MOVIMemberApp.getInstance().getStoreId());
        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<PromotionBanner> promotionBannerList = response.getDataObject(new TypeToken<List<PromotionBanner>>() {
                    }.getType());
                    if (Utils.isNotEmpty(promotionBannerList) && promotionBannerList.get(0) != null) {
                        callbackSuccess(callback, promotionBannerList.get(0));
                    } else {
                        callbackFailed(callback, new UnknownException());
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Records that a customer accepted the terms; any HTTP success counts as success.
     */
    public void confirmTermsAndConditions(long customerId, final Callback<Void> callback) {
        String url = Api.Magento.getAcceptTermsAndConditionsUrl();

        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("customerId", customerId);

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    callbackSuccess(callback, null);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Queries the search-by-code endpoint and parses the data as one UserInformation object rather
     * than a list.
     */
    public void getUserInformation(final Callback<UserInformation> callback) {
        final String url = Api.Magento.getSearchByCodeUrl();
        JsonObject dataRequest = new JsonObject();
        dataRequest.addProperty("userId", "mobile_client_params");

        HttpService.getInstance().sendRequest(url, dataRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    UserInformation userInformation = response.getDataObject(UserInformation.class);
                    callbackSuccess(callback, userInformation);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads a customer's notification history from a start date; the type key joins "member" and
     * the id, so customer 42 sends "member:42".
     */
    public void getNotificationHistory(long customerId, String fromDate, final Callback<List<NotificationHistory>> callback) {
        String url = Api.Magento.getNotificationHistoryUrl();
        JsonObject searchHistory = new JsonObject();
        searchHistory.addProperty("type", "member" + ":" + customerId);
        searchHistory.addProperty("fromDate", fromDate);

        HttpService.getInstance().sendRequest(url, searchHistory, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<NotificationHistory> notificationHistory = response.getDataObject(new TypeToken<List<NotificationHistory>>() {
                    }.getType());
                    callbackSuccess(callback, notificationHistory);
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Fetches a transaction code, saves it in preferences and returns it.
     */
    public void getTransactionCode(final Callback<String> callback) {
        final String url = Api.Magento.getTransactionCodeUrl();

        HttpService.getInstance().sendRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<FPTResponse<String>> fptResponseList = response.getDataObject(new TypeToken<List<FPTResponse<String>>>() {
                    }.getType());
                    // Success needs status 200 on the first wrapper; other statuses fail with the
                    // wrapper's message. The code is saved before the callback is posted.
                    if (fptResponseList.get(0).getStatus() == 200) {
                        MOVIMemberApp.getInstance().setTransactionCodeFromPreferenceService(fptResponseList.get(0).getData());
                        callbackSuccess(callback, fptResponseList.get(0).getData());
                    } else {
                        callbackFailed(callback, new Throwable(fptResponseList.get(0).getMessage()));
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Sends an OCR request and returns the parsed ID data when the first wrapper has status 200.
     */
    public void getOCR(final OCRRequest ocrRequest, final Callback<NID> callback) {
        final String url = Api.Magento.getOCRUrl();

        // The request object is turned into a JSON tree and cast to JsonObject; a null request
        // gives JsonNull, and the cast then throws before any request is sent.
        JsonObject jsonObjectOCRRequest = (JsonObject) Constants.GSON.toJsonTree(ocrRequest);

        HttpService.getInstance().sendRequest(url, jsonObjectOCRRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<FPTResponse<NID>> fptResponseList = response.getDataObject(new TypeToken<List<FPTResponse<NID>>>() {
                    }.getType());
                    if (fptResponseList.get(0).getStatus() == 200) {
                        callbackSuccess(callback, fptResponseList.get(0).getData());
                    } else {
                        callbackFailed(callback, new Throwable(fptResponseList.get(0).getMessage()));
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Same OCR call as getOCR, but returns the whole status-200 wrapper with its data left as a
     * raw JsonObject.
     */
    public void getOCRJsonObject(final OCRRequest ocrRequest, final Callback<FPTResponse<JsonObject>> callback) {
        final String url = Api.Magento.getOCRUrl();

        JsonObject jsonObjectOCRRequest = (JsonObject) Constants.GSON.toJsonTree(ocrRequest);

        HttpService.getInstance().sendRequest(url, jsonObjectOCRRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<FPTResponse<JsonObject>> fptResponseList = response.getDataObject(new TypeToken<List<FPTResponse<JsonObject>>>() {
                    }.getType());
                    if (fptResponseList.get(0).getStatus() == 200) {
                        callbackSuccess(callback, fptResponseList.get(0));
                    } else {
                        callbackFailed(callback, new Throwable(fptResponseList.get(0).getMessage()));
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Loads the action list, sending the argument as "transactionCode", and returns the data of
     * the first status-200 wrapper.
     */
    public void getActionList(String cashAdvanceReason, final Callback<Actions> callback) {
        final String url = Api.Magento.getActionListUrl();

        JsonObject jsonObjectActionList = new JsonObject();
        jsonObjectActionList.addProperty("transactionCode", cashAdvanceReason);

        HttpService.getInstance().sendRequest(url, jsonObjectActionList, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<FPTResponse<Actions>> fptResponseList = response.getDataObject(new TypeToken<List<FPTResponse<Actions>>>() {
                    }.getType());
                    if (fptResponseList.get(0).getStatus() == 200) {
                        callbackSuccess(callback, fptResponseList.get(0).getData());
                    } else {
                        callbackFailed(callback, new Throwable(fptResponseList.get(0).getMessage()));
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Sends a biometrics request and returns the first BaseResponse when its status is 200,
     * otherwise fails with its message.
     */
    public void biometricsDetection(BiometricsRequest biometricsRequest, final Callback<BaseResponse> callback) {
        final String url = Api.Magento.getBiometricsDetectionUrl();

        JsonObject jsonObjectBiometricsRequest = (JsonObject) Constants.GSON.toJsonTree(biometricsRequest);

        HttpService.getInstance().sendRequest(url, jsonObjectBiometricsRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<BaseResponse> baseResponseList = response.getDataObject(new TypeToken<List<BaseResponse>>() {
                    }.getType());
                    if (baseResponseList.get(0).getStatus() == 200) {
                        callbackSuccess(callback, baseResponseList.get(0));
                    } else {
                        callbackFailed(callback, new Throwable(baseResponseList.get(0).getMessage()));
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Sends two images for comparison and returns the whole status-200 wrapper, whose data is a
     * Double.
     */
    public void faceRecognition(FaceRecognitionRequest faceRecognitionRequest, final Callback<FPTResponse<Double>> callback) {
        final String url = Api.Magento.faceRecognitionUrl();

        JsonObject jsonObjectFaceRecognitionRequest = (JsonObject) Constants.GSON.toJsonTree(faceRecognitionRequest);

        HttpService.getInstance().sendRequest(url, jsonObjectFaceRecognitionRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<FPTResponse<Double>> fptResponseList = response.getDataObject(new TypeToken<List<FPTResponse<Double>>>() {
                    }.getType());
                    if (fptResponseList.get(0).getStatus() == 200) {
                        callbackSuccess(callback, fptResponseList.get(0));
                    } else {
                        callbackFailed(callback, new Throwable(fptResponseList.get(0).getMessage()));
                    }
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Looks up a custom variable by the transaction code through the search-by-code endpoint and
     * returns its HTML value.
     */
    public void getCustomersDisbursementContract(String transactionCode, final Callback<String> callback) {
        final String url = Api.Magento.getSearchByCodeUrl();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", transactionCode);

        HttpService.getInstance().sendRequest(url, jsonObject, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    List<CustomVariable> customVariableList = response.getDataObject(new TypeToken<List<CustomVariable>>() {
                    }.getType());
                    // An empty list throws at get(0) and is reported through the catch as a
                    // failure.
                    callbackSuccess(callback, customVariableList.get(0).getHtmlValue());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Forwards a request to a named system and API through the integration endpoint, wrapping the
     * serialized model as {"integration": {"system", "api", "bodyRequest"}}, and returns the first
     * element of the answer as a JsonObject.
     */
    public void integration(String system, String api, IntegrationBaseModel integrationBaseModel, final Callback<JsonObject> callback) {
        String url = Api.Magento.getIntegrationUrl();
        JsonObject jsonObject = new JsonObject();
        JsonObject bodyRequest = (JsonObject) Constants.GSON.toJsonTree(integrationBaseModel);

        JsonObject integrationJsonObject = new JsonObject();
        integrationJsonObject.addProperty("system", system);
        integrationJsonObject.addProperty("api", api);
        integrationJsonObject.add("bodyRequest", bodyRequest);
        jsonObject.add("integration", integrationJsonObject);
        HttpService.getInstance().sendRequest(url, jsonObject, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JsonArray jsonArray = response.getDataObject(JsonArray.class);
                    // A non-object first element makes getAsJsonObject throw, which becomes a
                    // failure callback.
                    callbackSuccess(callback, jsonArray.get(0).getAsJsonObject());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Same as the model-based overload, but the caller supplies the body as a ready JsonObject, so
     * no serialization step can fail before sending.
     */
    public void integration(String system, String api, JsonObject bodyRequest, final Callback<JsonObject> callback) {
        String url = Api.Magento.getIntegrationUrl();
        JsonObject jsonObject = new JsonObject();
        JsonObject integrationJsonObject = new JsonObject();
        integrationJsonObject.addProperty("system", system);
        integrationJsonObject.addProperty("api", api);
        integrationJsonObject.add("bodyRequest", bodyRequest);
        jsonObject.add("integration", integrationJsonObject);
        HttpService.getInstance().sendRequest(url, jsonObject, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JsonArray jsonArray = response.getDataObject(JsonArray.class);
                    callbackSuccess(callback, jsonArray.get(0).getAsJsonObject());
                } catch (Exception e) {
                    callbackFailed(callback, e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                callbackFailed(callback, e);
            }
        });
    }

    /**
     * Callback result to UI Thread
     */
    private <T> void callbackSuccess(final Callback<T> callback, final T result) {
        // Always posts, even on the handler's own thread, so the callback runs after the current
        // onSuccess returns and after any cache writes made before this call. A null callback
        // makes the posted task do nothing.
        handler.post(() -> {
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    private void callbackFailed(final Callback callback, final Throwable e) {
        // Failure counterpart of callbackSuccess; it takes a raw Callback so one helper serves
        // every result type.
        handler.post(() -> {
            if (callback != null) {
                callback.onFailed(e);
            }
        });
    }

    private <T> void callbackListSuccess(final CallbackList<T> callback, final List<T> result, final boolean isLastPage) {
        // Passes the page together with the last-page flag, so list callers can stop paging when
        // it is true.
        handler.post(() -> {
            if (callback != null) {
                callback.onSuccess(result, isLastPage);
            }
        });
    }

    private void callbackListFailed(final CallbackList callback, final Throwable e) {
        // Failure counterpart for paged lists, posted and null-checked the same way as the other
        // helpers.
        handler.post(() -> {
            if (callback != null) {
                callback.onFailed(e);
            }
        });
    }
}
