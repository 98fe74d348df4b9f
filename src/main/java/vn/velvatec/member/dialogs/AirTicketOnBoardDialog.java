/*
 * Bottom sheet that shows the first booking in a member's air ticket list (price, dates and
 * contact details). Depending on an optional error code, it either offers to continue to an
 * external booking page or to choose an installment plan. newInstance stores the member, client
 * id, code and listener in fields only, and setupData binds and fills the views once the layout is
 * inflated. With no code and a nonzero client id, loadSummaryFromServer fetches the client in the
 * background and setupCreditLimit compares the remaining limit with the parsed ticket price. The
 * continue button either opens the browser or calls getBookingOrder, which requests the booking
 * order and opens the order screen with the result.
 */
package vn.velvatec.member.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.b2b.AirTicket;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.StoreIdAdapter;
import vn.velvatec.member.models.BookingData;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.request.BookingOrderRequest;
import vn.velvatec.member.models.response.B2BOnboardBaseResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CreateAirTicketOrderActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;

public class AirTicketOnBoardDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Optional code from an earlier step; null and the empty string both fall to the default
     * branch in setupData and onClick.
     */
    private String errorCode;
    /**
     * Session id of the first booking, filled in setupData and sent by getBookingOrder; stays null
     * when there is no booking.
     */
    private String transactionId;
    private ICareMember iCareMember;
    private BookingData bookingData;
    private Client client;
    /**
     * 0 means there is no client record to look up, so the member's stored credit limit is shown
     * unchecked.
     */
    private long clientId;
    /**
     * Set only by newInstance, so null marks an instance rebuilt by the system.
     */
    private Context context;

    private BottomSheetDialog bottomSheetDialog;
    private StoreIdAdapter.OnItemClickListener onItemClickListener;
    private AirTicketDialogListener listener;

    private TextView tvMakePaymentNotification;
    private TextView tvBookingCode;
    private TextView tvAirTicketPrice;
    private TextView tvPlaceOrderDate;
    private TextView tvCustomerName;
    private TextView tvPhoneNumber;
    private TextView tvEmail;
    private TextView tvMoviLimitStatus;
    private TextView tvEMIEstimate;
    private Button btnContinue;

    /**
     * Stays 0 when the amount is missing or not a number, in which case any remaining limit of 0
     * or more passes the check in setupCreditLimit.
     */
    double airTicketPrice = 0;

    public static AirTicketOnBoardDialog newInstance(Context context, ICareMember iCareMember, long clientId,
                                                     AirTicketDialogListener listener) {
        AirTicketOnBoardDialog dialog = new AirTicketOnBoardDialog();
        dialog.context = context;
        dialog.iCareMember = iCareMember;
        dialog.clientId = clientId;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Same as the other factory plus errorCode, which for the codes handled in setupData switches
     * the sheet to the external payment variant.
     */
    public static AirTicketOnBoardDialog newInstance(Context context, ICareMember iCareMember, long clientId, String errorCode,
                                                     AirTicketDialogListener listener) {
        AirTicketOnBoardDialog dialog = new AirTicketOnBoardDialog();
        dialog.context = context;
        dialog.iCareMember = iCareMember;
        dialog.clientId = clientId;
        dialog.errorCode = errorCode;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_air_ticket_on_board, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because setupData needs the view inflated by onCreateView.
        setupData(view);
    }

    private void setupData(View view) {
        tvMakePaymentNotification = view.findViewById(R.id.tv_make_payment_notification);
        tvBookingCode = view.findViewById(R.id.tv_booking_code);
        tvAirTicketPrice = view.findViewById(R.id.tv_air_ticket_price);
        tvPlaceOrderDate = view.findViewById(R.id.tv_place_order_date);
        tvCustomerName = view.findViewById(R.id.tv_customer_name);
        tvPhoneNumber = view.findViewById(R.id.tv_phone_number);
        tvEmail = view.findViewById(R.id.tv_email);
        tvMoviLimitStatus = view.findViewById(R.id.tv_movi_limit_status);
        tvEMIEstimate = view.findViewById(R.id.tv_emi_estimate);
        btnContinue = view.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);

        // Recreated by the system without newInstance: there is no member or booking to show.
        if (context == null) {
            dismiss();
            return;
        }
        AirTicket airTicket = null;

        // Only the first booking is read.
        if (iCareMember != null && iCareMember.getBookingList() != null) {
            // The list must hold at least one entry, since get(0) on an empty list throws.
            airTicket = iCareMember.getBookingList().get(0);
            if (airTicket != null) {
                // Each line fills a format string and renders it as HTML so the resource's markup
                // applies; a null value is passed as an empty string so the placeholder never
                // prints null.
                tvMakePaymentNotification.setText(Html.fromHtml(context.getString(R.string.make_payment_notification_format
                        , airTicket.getExpiredAt() != null ? airTicket.getExpiredAt() : "")));

                tvBookingCode.setText(airTicket.getBookingCode());
                // A null amount throws NullPointerException and a non-numeric one
                // NumberFormatException; both leave the price at 0.
                try {
                    airTicketPrice = Double.parseDouble(airTicket.getAmount());
                } catch (Exception ignored) {

                }
                tvAirTicketPrice.setText(Html.fromHtml(context.getString(R.string.air_ticket_price_format_bold
                        , AppUtils.formatCurrency(airTicketPrice, context))));

                tvPlaceOrderDate.setText(Html.fromHtml(context.getString(R.string.place_order_date_format_bold
                        , airTicket.getCreatedAt() != null ? airTicket.getCreatedAt() : "")));

                tvCustomerName.setText(Html.fromHtml(context.getString(R.string.customer_name_format_bold
                        , airTicket.getFullName() != null ? airTicket.getFullName() : "")));

                tvPhoneNumber.setText(Html.fromHtml(context.getString(R.string.phone_number_format_bold
                        , airTicket.getPhone() != null ? airTicket.getPhone() : "")));

                tvEmail.setText(Html.fromHtml(context.getString(R.string.email_format_bold
                        , airTicket.getEmail() != null ? airTicket.getEmail() : "")));

                this.transactionId = airTicket.getSessionId();
            }
        }

        // Null is mapped to the empty string because switching on a null String throws. Codes 11
        // and 105 share a message and 101 and 103 each have their own; all four hide the estimate
        // and relabel the button for outside payment, the same four that onClick groups.
        switch (errorCode != null ? errorCode : "") {
            case "11":
            case "105":
                btnContinue.setText(context.getString(R.string.payment_at_vietjet_air));
                tvEMIEstimate.setVisibility(View.GONE);
                tvMoviLimitStatus.setText(context.getString(R.string.notification_onboard_need_expertise_with_ticket));
                break;
            case "101":
                btnContinue.setText(context.getString(R.string.payment_at_vietjet_air));
                tvEMIEstimate.setVisibility(View.GONE);
                tvMoviLimitStatus.setText(context.getString(R.string.notification_onboard_success_with_not_enough_limit));
                break;
            case "103":
                btnContinue.setText(context.getString(R.string.payment_at_vietjet_air));
                tvEMIEstimate.setVisibility(View.GONE);
                tvMoviLimitStatus.setText(context.getString(R.string.notification_onboard_fail_with_valid_ticket));
                break;
            default:
                btnContinue.setText(context.getString(R.string.choose_installment));
                // With a client id, the limit line keeps the layout's text until the server call
                // fills it.
                if (iCareMember != null) {
                    if (clientId == 0)
                        tvMoviLimitStatus.setText(Html.fromHtml(context.getString(R.string.movi_limit_status
                                , AppUtils.formatCurrency(iCareMember.getCreditLimit(), context))));
                    else
                        loadSummaryFromServer(clientId);
                } else tvMoviLimitStatus.setVisibility(View.GONE);

                // The estimate needs both a tenor and an installment amount, and is hidden if
                // either is 0; for example a tenor of 12 and an amount of 850000 fill the format
                // with 12 and the formatted currency of 850000.
                if (airTicket != null && airTicket.getMaxTenor() != 0 && airTicket.getMaxTenorEmi() != 0)
                    tvEMIEstimate.setText(Html.fromHtml(context.getString(R.string.emi_estimate,
                            airTicket.getMaxTenor(),
                            AppUtils.formatCurrency(airTicket.getMaxTenorEmi(), context))));
                else tvEMIEstimate.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the shared progress dialog, then sends the session id to the order integration; both
     * callbacks hide the progress dialog first.
     */
    private void getBookingOrder(String transactionId) {
        MOVIMemberApp.getInstance().showProgressDialog();
        BookingOrderRequest request = new BookingOrderRequest(transactionId, 3);
        MagentoService.getInstance().integration("b2b", "get-vja-booking-order", request, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject resultData) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    B2BOnboardBaseResponse response = Constants.GSON.fromJson(resultData,
                            new TypeToken<B2BOnboardBaseResponse>() {
                            }.getType());
                    if (response != null) {
                        // A null code makes the switch throw, which the outer catch turns into an
                        // error dialog.
                        String errorCode = response.getErrorCode();

                        switch (errorCode) {
                            // Only "00" counts as success; any other code shows the server's
                            // message in a notification dialog.
                            case "00":
                                Object bookingData = response.getBookingData();
                                // bookingData arrives as an untyped object, so it is written back
                                // to JSON and parsed into BookingData before being put into the
                                // bundle as Serializable.
                                String strBookingData = Constants.GSON.toJson(bookingData);
                                try {
                                    AirTicketOnBoardDialog.this.bookingData = Constants.GSON.fromJson(strBookingData, new TypeToken<BookingData>() {
                                    }.getType());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("SocialId", iCareMember.getSocialId());
                                    bundle.putString("TransactionId", transactionId);
                                    bundle.putSerializable("BookingData", AirTicketOnBoardDialog.this.bookingData);
                                    MOVIMemberApp.getInstance().startActivityForResult(CreateAirTicketOrderActivity.class, bundle, 66);
                                } catch (Exception e) {
                                    // Error dialogs are shown on the app's current activity
                                    // through its fragment manager rather than through this
                                    // fragment.
                                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                                    InformationDialog dialog = InformationDialog.newInstance(activity, getString(R.string.error), e.getLocalizedMessage(), 0);
                                    dialog.show(activity.getSupportFragmentManager(), "dialog");
                                }
                                break;
                            default:
                                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                                InformationDialog dialog = InformationDialog.newInstance(activity, getString(R.string.notifications), response.getErrorMessage(), 0);
                                dialog.show(activity.getSupportFragmentManager(), "dialog");
                                break;
                        }
                    }
                } catch (Exception e) {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog dialog = InformationDialog.newInstance(activity, getString(R.string.error), e.getLocalizedMessage(), 0);
                    dialog.show(activity.getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                MOVIMemberApp.getInstance().hideProgressDialog();
                InformationDialog dialog = InformationDialog.newInstance(activity, getString(R.string.error), throwable.getLocalizedMessage(), 0);
                dialog.show(activity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Client details are fetched on a new thread and delivered on the main thread because
     * setupCreditLimit updates views. On failure the stored limit is shown without the ticket
     * price check, the same text used when there is no client id.
     */
    private void loadSummaryFromServer(long clientId) {
        ApiService.getMifosApi().getClientDetail(clientId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setupCreditLimit, throwable -> {
                    tvMoviLimitStatus.setText(Html.fromHtml(this.context.getString(R.string.movi_limit_status,
                            AppUtils.formatCurrency(iCareMember.getCreditLimit(), this.context))));
                });
    }

    private void setupCreditLimit(Client client) {
        // A null client counts as nothing used.
        double totalUsingMoviLimit = client == null ? 0 : client.getInstallment().getTotalUsingCreditAmount();

        double creditAmount = 0;

        // With a limit of 10000000 and 4000000 in use, creditAmount is 6000000, so a 7000000
        // ticket fails the check; with a limit of 0, creditAmount stays 0 and only a ticket price
        // of 0 or less passes.
        if (iCareMember.getCreditLimit() != 0) {
            creditAmount = iCareMember.getCreditLimit() - totalUsingMoviLimit;
        }

        boolean isCheckLoan = creditAmount >= airTicketPrice;

        if (isCheckLoan) {
            tvMoviLimitStatus.setText(Html.fromHtml(context.getString(R.string.movi_limit_status,
                    AppUtils.formatCurrency(iCareMember.getCreditLimit(), context))));
        } else {
            // Both branches format the member's total credit limit, not the remaining amount.
            tvMoviLimitStatus.setText(Html.fromHtml(context.getString(R.string.error_movi_limit_status,
                    AppUtils.formatCurrency(iCareMember.getCreditLimit(), context))));
        }
    }

    @Override
    public void onClick(View v) {
        // btnContinue is the only view registered with this listener.
        if (v == btnContinue) {
            switch (errorCode != null ? errorCode : "") {
                case "11":
                case "101":
                case "103":
                case "105":
                    // The target page follows the stored environment: the production address for
                    // PRODUCTION, the test address for any other value.
                    String url = PreferenceService.getInstance().getEnvironment() == BuildVersion.PRODUCTION ?
                            "https://www.vietjetair.com/vi/my/search-booking" : "https://uat.vietjet.io/vi/my/search-booking";

                    AppUtils.openBrowser(MOVIMemberApp.getInstance().getCurrentActivity(), url);
                    break;
                default:
                    // transactionId is null when setupData found no booking, and is passed on
                    // unchanged.
                    getBookingOrder(this.transactionId);
                    break;
            }
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets a hosting activity that implements OnDismissListener react when the sheet closes.
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface AirTicketDialogListener {
        void onItemClick();
    }
}
