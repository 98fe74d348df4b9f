/*
 * Receives Firebase Cloud Messaging data messages, turns each into a PushNotification and reacts
 * by type. onMessageReceived builds a JSON string from the payload and hands the parsed object to
 * processNotification. For a logged-in account, processNotification updates the app-wide
 * notification flag; it posts EventBus events for some types, forces logout when asked, and
 * otherwise calls showNotification to post a system notification that opens HomeActivity.
 * processNotificationOld is a second dispatcher with a stored unread counter and in-place refresh
 * of open comment screens. onNewToken stores a refreshed token and registers it with the gateway
 * under the best customer id it can find.
 */
package vn.velvatec.member.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.ICMActivationEvent;
import vn.velvatec.member.events.MoviNotificationCountEvent;
import vn.velvatec.member.events.NotificationCommentEvent;
import vn.velvatec.member.events.NotificationCountEvent;
import vn.velvatec.member.events.OrderRefreshEvent;
import vn.velvatec.member.events.RegistrationFormApproveEvent;
import vn.velvatec.member.events.RegistrationFormRejectEvent;
import vn.velvatec.member.events.ReworkHomeScreenEvent;
import vn.velvatec.member.events.TicketChangeEvent;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CommentICareMemberActivity;
import vn.velvatec.member.ui.CommentLoanFormActivity;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.utils.Constants;

public class FCMMessageHandler extends FirebaseMessagingService {
    private static final String TAG = FCMMessageHandler.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> map = remoteMessage.getData();
        // A payload with a default entry carries the whole message as one JSON string. Otherwise
        // the flat key/value map itself is turned into JSON, so the map messageType=ORDER, id=5
        // becomes the object with those two string members, and both shapes go through the same
        // parse.
        String msgJSONString = map.get("default");
        if (msgJSONString == null) {
            JSONObject jsonObject = new JSONObject(map);
            msgJSONString = jsonObject.toString();
        }
        PushNotification pushNotification = null;
        // Any parse failure leaves pushNotification null, and processNotification then returns
        // without doing anything.
        try {
            pushNotification = Constants.GSON.fromJson(msgJSONString, PushNotification.class);
        } catch (Exception e) {
            //do nothing
        }

        processNotification(pushNotification);
    }

    /**
     * Dispatches by message type with a stored unread counter. Ticket, order and repayment
     * messages increase the counter and broadcast the new value. Comment messages for a screen the
     * user already has open refresh that screen instead of notifying.
     */
    private void processNotificationOld(PushNotification data) {
        if (data == null) {
            return;
        }

        BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();

        // Matching is exact and case-sensitive; a type not listed reaches the empty default and is
        // dropped.
        switch (data.getMessageType()) {
            case "TICKET":
            case "ORDER":
                // The counter is increased before it is read below, so the broadcast count already
                // includes this message.
                MOVIMemberApp.getInstance().increaseNotificationCountFromPreferenceService();
                // Only a TICKET whose status is closed, in any letter case, marks the local ticket
                // record closed by its entity number.
                if (data.getMessageType().equalsIgnoreCase("TICKET") && data.getStatus().equalsIgnoreCase("closed")) {
                    DatabaseService.getInstance().updateTicketClosed(data.getEntityNo());
                }
                // Count and refresh events go out only while the app has a current activity; the
                // system notification is shown either way.
                if (MOVIMemberApp.getInstance().getCurrentActivity() != null) {
                    int count = MOVIMemberApp.getInstance().getNotificationCountFromPreferenceService();
                    EventBus.getDefault().post(new NotificationCountEvent(count));

                    if (data.getMessageType().equalsIgnoreCase("ORDER")) {
                        EventBus.getDefault().post(new OrderRefreshEvent());
                    } else if (data.getMessageType().equalsIgnoreCase("TICKET")) {
                        // The ticket event carries entityId parsed as a long, so this path expects
                        // numeric text there.
                        EventBus.getDefault().post(new TicketChangeEvent(Long.parseLong(data.getEntityId())));
                    }
                }
                showNotification(data);
                break;

            case "REQUEST_TICKET_PROCESSING":
            case "THANKS_MESSAGE_PURCHASED":
            case "REQUEST_TICKET_APPROVED":
            case "REQUEST_TICKET_REJECTED":
            case "REQUEST_TICKET_RETURNED":
            case "CALCULATE_FALSE":
            case "PLACE_ORDER_SUCCESS":
            case "PLACE_ORDER_FALSE":
            case "THANKS_MESSAGE_REPAYMENT":
            case "LOAN_APPLICATION_FORM_APPROVED":
            case "LOAN_APPLICATION_FORM_REJECTED":
            case "LOAN_APPLICATION_FORM_RETURNED":
            case "ANNOUNCEMENT_PUBLISH":
            case "ZALO_OA":
            case "ICM_INFORMATION_FORM_APPROVED":
            case "ICM_INFORMATION_FORM_REJECTED":
            case "ICM_REJECTED":
            case "other":
                showNotification(data);
                break;

            case "CUSTOMER_SELF_ONBOARD_REWORK":
            case "CUSTOMER_SELF_ONBOARD_REJECTED":
            case "CUSTOMER_SELF_ONBOARD_APPROVED":
                showNotification(data);
                EventBus.getDefault().post(new ReworkHomeScreenEvent());
                break;

            case "ICM_REGISTRATION_FORM_APPROVED":
                showNotification(data);
                EventBus.getDefault().post(new RegistrationFormApproveEvent());
                break;

            case "ICM_REGISTRATION_FORM_REJECTED":
                showNotification(data);
                EventBus.getDefault().post(new RegistrationFormRejectEvent());
                break;

            case "ICM_ACTIVATION":
                showNotification(data);
                EventBus.getDefault().post(new ICMActivationEvent());
                break;

            case "ORDER_AUTO_CONFIRM_WITH_APPROVE_FORM":
                showNotification(data);
                break;

            case "ICM_COMMENT":
                // For loan-form comments, if the user is already on that form's comment screen,
                // the screen is refreshed and the break leaves the switch, so no notification or
                // event is sent.
                if ("LOAN_APPLICATION_FORM".equalsIgnoreCase(data.getCommentType())) {
                    if (currentActivity instanceof CommentLoanFormActivity) {
                        CommentLoanFormActivity commentLoanFormActivity = (CommentLoanFormActivity) currentActivity;
                        if (commentLoanFormActivity.getLoanApplicationFormId() == data.getLoanApplicationFormId()) {
                            commentLoanFormActivity.onRefresh();
                            break;
                        }
                    }

                    showNotification(data);
                    EventBus.getDefault().post(new NotificationCommentEvent(data));
                } else if ("INFORMATION_FORM".equalsIgnoreCase(data.getCommentType())) {
                    showNotification(data);
                } else {
                    // Any other comment type is matched the same way against an open
                    // CommentICareMemberActivity by getICareMemberId.
                    if (currentActivity instanceof CommentICareMemberActivity) {
                        CommentICareMemberActivity commentICareMemberActivity = (CommentICareMemberActivity) currentActivity;
                        if (commentICareMemberActivity.getICareMemberId().longValue() == data.getiCareMemberId()) {
                            commentICareMemberActivity.onRefresh();
                            break;
                        }
                    }

                    showNotification(data);
                    EventBus.getDefault().post(new NotificationCommentEvent(data));
                }
                break;
            case "FORCE_LOGOUT":
                // With an activity on screen, the message is shown first and signOut runs from the
                // dialog button; with none, sign-out happens at once.
                if (currentActivity != null) {
                    MOVIMemberApp.getInstance().showMessageDialog(data.getMessage(),
                            (dialog, which) -> MOVIMemberApp.getInstance().signOut());
                } else {
                    MOVIMemberApp.getInstance().signOut();
                }
                break;
            case "REPAYMENT": {
                // Same counter handling as tickets and orders, without a refresh event.
                MOVIMemberApp.getInstance().increaseNotificationCountFromPreferenceService();
                if (MOVIMemberApp.getInstance().getCurrentActivity() != null) {
                    int count = MOVIMemberApp.getInstance().getNotificationCountFromPreferenceService();
                    EventBus.getDefault().post(new NotificationCountEvent(count));
                }
                showNotification(data);
                break;
            }
            default:
        }
    }

    /**
     * Dispatcher used by onMessageReceived: no unread counter, only a have-notification flag, and
     * apart from FORCE_LOGOUT every listed type ends in showNotification.
     */
    private void processNotification(PushNotification data) {
        if (data == null) {
            return;
        }

        CustomerLoginResponse currentAccount = MOVIMemberApp.getInstance().getCurrentAccount();
        // Only for a logged-in account does a message raise the have-notification flag and post a
        // count event of 1 rather than a stored total.
        if (currentAccount != null) {
            MOVIMemberApp.getInstance().setIsHaveNotificationFromPreferenceService(true);
            EventBus.getDefault().post(new MoviNotificationCountEvent(1));
            // Stores the new notifications, so that the one this push opens is found by its id.
            MOVIMemberApp.getInstance().addPushNotification();
        }

        // Read once up front; only FORCE_LOGOUT uses it, to decide between a dialog and an
        // immediate logout.
        BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();

        // A missing messageType is treated as an unknown type.
        switch (data.getMessageType() == null ? "" : data.getMessageType()) {
            case "TICKET":
                showNotification(data);
                break;
            case "REQUEST_TICKET_PROCESSING":
            case "THANKS_MESSAGE_PURCHASED":
            case "REQUEST_TICKET_APPROVED":
            case "REQUEST_TICKET_REJECTED":
            case "REQUEST_TICKET_RETURNED":
            case "CALCULATE_FALSE":
            case "PLACE_ORDER_SUCCESS":
            case "PLACE_ORDER_FALSE":
            case "THANKS_MESSAGE_REPAYMENT":
            case "LOAN_APPLICATION_FORM_APPROVED":
            case "LOAN_APPLICATION_FORM_REJECTED":
            case "LOAN_APPLICATION_FORM_RETURNED":
            case "ANNOUNCEMENT_PUBLISH":
            case "ZALO_OA":
            case "ICM_INFORMATION_FORM_APPROVED":
            case "ICM_INFORMATION_FORM_REJECTED":
            case "ICM_REJECTED":
            case "other":
                showNotification(data);
                break;

            case "ICM_REGISTRATION_FORM_APPROVED":
            case "ICM_REGISTRATION_FORM_REJECTED":
            case "ICM_ACTIVATION":
            case "ORDER_AUTO_CONFIRM_WITH_APPROVE_FORM":
            case "REPAYMENT": {
                showNotification(data);
                break;
            }
            case "CUSTOMER_SELF_ONBOARD_REWORK":
            case "CUSTOMER_SELF_ONBOARD_REJECTED":
            case "CUSTOMER_SELF_ONBOARD_APPROVED":
                EventBus.getDefault().post(new ReworkHomeScreenEvent());
                showNotification(data);
                break;
            // ORDER and the three onboarding types are the only ones here that also post an
            // EventBus event, each before its notification.
            case "ORDER":
                EventBus.getDefault().post(new OrderRefreshEvent());
                showNotification(data);
                break;
            case "ICM_COMMENT":
                showNotification(data);
                break;
            // Unlike the other dispatcher, this calls logout rather than signOut, either from the
            // dialog button or at once when no activity is shown.
            case "FORCE_LOGOUT":
                if (currentActivity != null) {
                    MOVIMemberApp.getInstance().showMessageDialog(data.getMessage(),
                            (dialog, which) -> MOVIMemberApp.getInstance().logout());
                } else {
                    MOVIMemberApp.getInstance().logout();
                }
                break;
            // Unknown or missing types fall here and produce no notification, though a logged-in
            // account's flag was already set above.
            default:
        }
    }

    /**
     * Posts one heads-up system notification whose tap opens HomeActivity with the message id;
     * callers reach it only with a matched type, so getMessageType is non-null here.
     */
    private void showNotification(PushNotification data) {
        switch (data.getMessageType()) {
            case "CUSTOMER_SELF_ONBOARD_APPROVED":
            case "CUSTOMER_SELF_ONBOARD_REWORK":
            case "CUSTOMER_SELF_ONBOARD_REJECTED":
            case "other":
                break;
            default:
        }

        Intent intent;
        // NEW_TASK with CLEAR_TASK clears any existing task of the app and starts HomeActivity as
        // its new root.
        intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("NotificationId", data.getId());
        int flagIntent;
        // Ids are drawn from 0 to 999998; if two shown notifications get the same value, the later
        // one replaces the earlier one in the tray.
        int notificationId = new SecureRandom().nextInt(999999);
        // From Android 12 (S) a PendingIntent must declare mutability. Both branches use the
        // notification id as request code, so each shown notification keeps its own PendingIntent.
        // Tapping one delivers its own NotificationId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flagIntent = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                    intent, flagIntent);

            // A message without HTML text posts nothing, even though its PendingIntent was already
            // created.
            CharSequence message = data.getMessageHtml();
            if (message == null) {
                return;
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Both branches post on the icmApp channel with the same title, text, icon and high
            // priority; they differ only in the PendingIntent flags.
            String channelId = "icmApp";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_logo_indicator_14dp)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            // Always true inside this branch; creating a channel that already exists does not
            // duplicate it, so each message re-registers the same channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "General Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(notificationId, builder.build());
        } else {
            // Below Android 12, FLAG_UPDATE_CURRENT alone is enough; the request code is still the
            // random id.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            CharSequence message = data.getMessageHtml();
            if (message == null) {
                return;
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "icmApp";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_logo_indicator_14dp)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            // Versions before Android 8 have no channels, and there the builder's channel id is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "General Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Stores the new token and a renew flag first. It then registers the token only if a customer
     * id can be found, from the saved account or, failing that, the first register-history entry.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed FCM token");
        MOVIMemberApp.getInstance().setFCMTokenFromPreferenceService(token);
        MOVIMemberApp.getInstance().setRenewFCMTokenFromPreferenceService(true);
        String customerId;
        CustomerLoginResponse customerLoginResponse = MOVIMemberApp.getInstance().getAccount();
        if (customerLoginResponse != null) {
            customerId = customerLoginResponse.getCustomerId();
        } else {
            customerId = "";
        }
        // A null or empty id from the account falls back to the first RegisterHistory entry, when
        // the list exists, is non-empty and that entry is non-null.
        if (customerId == null || customerId.isEmpty()) {
            List<RegisterHistory> registerHistories = MOVIMemberApp.getInstance().getRegisterHistory();
            if (registerHistories != null && !registerHistories.isEmpty() && registerHistories.get(0) != null) {
                customerId = registerHistories.get(0).getCustomerId();
            }
        }
        // With no id at all, nothing is sent; the stored token and renew flag remain set.
        if (customerId != null && !customerId.isEmpty()) {
            registerPushNotification(customerId);
        }
    }

    /**
     * Sends the customer id to MobileGatewayService; success does nothing and failure is only
     * printed, with no retry here.
     */
    public void registerPushNotification(String customerId) {
        MobileGatewayService.getInstance().pushNotificationRegister(customerId, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
