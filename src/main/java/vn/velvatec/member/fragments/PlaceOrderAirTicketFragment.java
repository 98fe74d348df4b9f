/*
 * Shows the current user's air-ticket bookings, which it fetches through a backend integration
 * call and can filter by a booking code. Tapping a booking fetches its booking order and opens an
 * order-creation screen. Both fetches follow the same path: show the progress dialog, call the
 * integration, hide the dialog, then parse a B2BOnboardBaseResponse whose error code "00" means
 * success. On success the untyped booking data is turned into a concrete type. Any other code,
 * parse exception or transport failure ends in an information dialog on the current activity.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.velvatec.core.models.b2b.AirTicket;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.AirTicketAdapter;
import vn.velvatec.member.dialogs.AirTicketOnBoardDialog;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.BookingData;
import vn.velvatec.member.models.request.BookingListRequest;
import vn.velvatec.member.models.request.BookingOrderRequest;
import vn.velvatec.member.models.response.B2BOnboardBaseResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CreateAirTicketOrderActivity;
import vn.velvatec.member.utils.Constants;

public class PlaceOrderAirTicketFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView rvAirTicket;
    private AirTicketAdapter adapter;
    /**
     * Filled in when the view is first built and reused by the search button, so onClick depends
     * on onCreateView having run.
     */
    private String socialId;
    private EditText editSearch;
    private Button btnSearchBookingCode;
    /**
     * Stays null until a booking list has been parsed. onCreateView checks it to decide whether
     * the first fetch is needed.
     */
    private List<AirTicket> airTickets;
    private AirTicketAdapter.AirTicketAdapterListener airTicketAdapterListener;
    private AirTicketOnBoardDialog.AirTicketDialogListener airTicketDialogListener;
    /**
     * Holds the last parsed booking order, which is also the object passed to the order screen.
     */
    private BookingData bookingData;

    public static PlaceOrderAirTicketFragment newInstance() {
        return new PlaceOrderAirTicketFragment();
    }

    @Override
    public String getScreenName() {
        return "PlaceOrderAirTicketScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class already returns a view, inflation, view lookup and the first fetch
        // are all skipped.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_place_order_air_ticket, container, false);
            findViews();
            // Needs a logged-in user, because the social id is read straight from the app's
            // current user.
            socialId = MOVIMemberApp.getInstance().getCurrentUser().getSocialId();
            // Once a list has been parsed, a rebuilt view does not fetch it again. The first fetch
            // passes a null code, so the list is not filtered.
            if (airTickets == null) {
                getBookingList(socialId, null);
            }
        }
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.place_order_air_ticket);
    }

    private void findViews() {
        editSearch = findViewById(R.id.edit_search);
        btnSearchBookingCode = findViewById(R.id.btn_search_booking_code);
        rvAirTicket = findViewById(R.id.rv_air_ticket);

        // All three watcher callbacks are empty, so typing does nothing. A search only starts from
        // the button in onClick.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rvAirTicket.setLayoutManager(new LinearLayoutManager(getContext()));

        // Selecting a ticket loads its booking order and opens the order screen
        airTicketAdapterListener = airTicket -> {
            // The ticket's session id becomes the transaction id of the booking-order request.
            getBookingOrder(airTicket.getSessionId());
        };

        airTicketDialogListener = () -> {
        };

        btnSearchBookingCode.setOnClickListener(this);
    }

    /**
     * Each successful load builds a new adapter and replaces the old one, so earlier results are
     * dropped and not merged.
     */
    private void setData(List<AirTicket> airTickets) {
        adapter = new AirTicketAdapter(getContext(), airTickets, airTicketAdapterListener);
        // Gives the adapter its empty-data message and ticket icon along with the list.
        adapter.setEmpty(getContext().getResources().getString(R.string.empty_data), R.drawable.ic_air_ticket_fill_primary);
        rvAirTicket.setAdapter(adapter);
    }

    /**
     * Fetches bookings for the social id. It uses the three-argument request only when bookingCode
     * is non-null and non-empty, and the two-argument request otherwise. A null code gives the
     * unfiltered list, and "AB12" gives the filtered one.
     */
    private void getBookingList(String socialId, String bookingCode) {
        MOVIMemberApp.getInstance().showProgressDialog();
        BookingListRequest bookingListRequest;

        if (bookingCode != null && !bookingCode.isEmpty()) {
            bookingListRequest = new BookingListRequest(bookingCode, socialId, 3);
        } else {
            bookingListRequest = new BookingListRequest(socialId, 3);
        }


        // The first argument picks the "b2b" group and the second the action name. The callback
        // receives the raw JSON object.
        MagentoService.getInstance().integration("b2b", "get-vja-flight-booking", bookingListRequest, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // The progress dialog is hidden before parsing, so a parse error still clears it
                // before the error dialog appears.
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    B2BOnboardBaseResponse response = Constants.GSON.fromJson(jsonObject, new TypeToken<B2BOnboardBaseResponse>() {
                    }.getType());

                    // A null response only hides the progress dialog and shows nothing else.
                    if (response != null) {

                        // A null error code makes this switch throw. The outer catch then reports
                        // that as an error dialog.
                        switch (response.getErrorCode()) {
                            case "00": {
                                Object object = response.getBookingData();

                                // The booking data comes in untyped, so Gson reads nested JSON
                                // into generic maps and lists. Writing it back to JSON and reading
                                // it again with a List<AirTicket> type turns those maps into
                                // AirTicket objects.
                                String json = Constants.GSON.toJson(object);

                                try {
                                    airTickets = Constants.GSON.fromJson(json, new TypeToken<List<AirTicket>>() {
                                    }.getType());

                                    setData(airTickets);
                                } catch (Exception e) {
                                    BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                                    InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.error), e.getLocalizedMessage(), 0);
                                    informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
                                }
                                break;
                            }

                            // Any code other than "00" shows the server's own message under the
                            // notifications title, and the list stays unchanged.
                            default: {
                                BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                                InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.notifications), response.getErrorMessage(), 0);
                                informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
                                break;
                            }
                        }

                    }

                } catch (Exception e) {
                    BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.error), e.getLocalizedMessage(), 0);
                    informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.error), throwable.getLocalizedMessage(), 0);
                informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
            }
        });

    }

    /**
     * Fetches the booking order for one transaction. On success it converts the data to
     * BookingData and starts CreateAirTicketOrderActivity with request code 66.
     */
    private void getBookingOrder(String transactionId) {
        MOVIMemberApp.getInstance().showProgressDialog();
        BookingOrderRequest bookingOrderRequest = new BookingOrderRequest(transactionId, 3);
        MagentoService.getInstance().integration("b2b", "get-vja-booking-order", bookingOrderRequest, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    B2BOnboardBaseResponse response = Constants.GSON.fromJson(result, new TypeToken<B2BOnboardBaseResponse>() {
                    }.getType());

                    if (response != null) {

                        switch (response.getErrorCode()) {
                            case "00": {
                                Object object = response.getBookingData();

                                String json = Constants.GSON.toJson(object);

                                try {
                                    // This uses the same JSON round trip as the list fetch, here
                                    // to get a typed BookingData from the untyped response field.
                                    bookingData = Constants.GSON.fromJson(json, new TypeToken<BookingData>() {
                                    }.getType());

                                    Bundle bundle = new Bundle();
                                    // The social id is read again from the current user here, not
                                    // taken from the socialId field.
                                    bundle.putString("SocialId", MOVIMemberApp.getInstance().getCurrentUser().getSocialId());
                                    bundle.putString("TransactionId", transactionId);
                                    // putSerializable takes a Serializable, so BookingData must
                                    // implement it for this line to compile.
                                    bundle.putSerializable("BookingData", bookingData);

                                    // The activity starts only after every bundle entry has been
                                    // set. If the conversion fails, the jump to the catch means no
                                    // screen opens.
                                    MOVIMemberApp.getInstance().startActivityForResult(CreateAirTicketOrderActivity.class, bundle, 66);

                                } catch (Exception e) {
                                    BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                                    InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.error), e.getLocalizedMessage(), 0);
                                    informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
                                }
                                break;
                            }

                            default: {
                                BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                                InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.notifications), response.getErrorMessage(), 0);
                                informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
                                break;
                            }
                        }

                    }

                } catch (Exception e) {
                    BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.error), e.getLocalizedMessage(), 0);
                    informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.error), throwable.getLocalizedMessage(), 0);
                informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Nothing is written to the bundle, so airTickets and bookingData are not carried through
     * saved instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onClick(View view) {
        // The text is trimmed before the check: "  AB12 " searches for "AB12", while a blank field
        // shows an empty-field error and sends no request.
        if (view == btnSearchBookingCode) {
            String code = editSearch.getText().toString().trim();
            if (!code.isEmpty()) {
                getBookingList(socialId, code);
            } else {
                BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog informationDialog = InformationDialog.newInstance(baseActivity, getString(R.string.error), getString(R.string.error_empty_field), 0);
                informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
            }
        }
    }
}
