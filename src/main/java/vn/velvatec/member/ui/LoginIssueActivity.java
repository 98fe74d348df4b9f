/*
 * Collects a name, social ID, phone number, company and country so the user can file a ticket
 * about a login problem. Intent extras prefill the social ID and phone and may supply a website
 * that sets the starting country. The country list comes from the list cached in preferences, or
 * from MagentoService when that list is empty. Pressing send checks the fields, starts the
 * button's progress animation, and creates the ticket only when that animation ends. On success a
 * dialog closes the screen once dismissed; on failure the button returns to idle and the error
 * message is shown.
 */
package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class LoginIssueActivity extends BaseActivity implements View.OnClickListener {

    private Spinner spinCountry;
    private EditText editName;
    private EditText editSocialId;
    private EditText editPhoneNumber;
    private EditText editCompany;
    private CircularProgressButton btnSend;
    private String socialId;
    private String phone;

    /**
     * Website passed in through the "Website" extra; when non-null, its code picks the first
     * spinner selection ahead of any stored or device country code.
     */
    private Website website;

    /**
     * Created in findViews, so findViews must run before setCountryData adds items to it.
     */
    private ArrayAdapter<Website> countryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_login_issue);
        setTitle(R.string.tell_us_more);

        // Missing extras leave these null; a null website makes setCountryData fall back to the
        // stored country code, then the device's.
        website = (Website) getIntent().getSerializableExtra("Website");
        socialId = getIntent().getStringExtra("SocialId");
        phone = getIntent().getStringExtra("Phone");
        // Must come before the setText calls and before setCountryData, because both use the views
        // and adapter this creates.
        findViews();
        editSocialId.setText(socialId);
        editPhoneNumber.setText(phone);

        // A non-empty cached list fills the spinner at once; otherwise the list is fetched over
        // the network.
        List<Website> websites = PreferenceService.getInstance(this).getListWebsite();
        if (Utils.isNotEmpty(websites)) {
            setCountryData(websites);

        } else {
            getListWebsite();
        }
    }

    private void getListWebsite() {
        // On failure nothing is added, so the spinner stays empty and a later send stops at the
        // empty-country check.
        MagentoService.getInstance().getListWebsite(new Callback<List<Website>>() {
            @Override
            public void onSuccess(List<Website> data) {
                setCountryData(data);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * Appends every website, then picks a selection code. The order is the passed website's code,
     * then the stored country code, then the device country code. The match ignores case, so "vn"
     * selects an item with code "VN". The first match wins; with no match the spinner keeps its
     * default position.
     */
    private void setCountryData(List<Website> data) {
        countryAdapter.addAll(data);
        String countryCode;
        if (website != null) {
            countryCode = website.getCode();
        } else {
            countryCode = PreferenceService.getInstance(this).getCountryCode();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Utils.getDeviceCountryCode(this);
            }
        }
        for (int i = 0; i < data.size(); i++) {
            if (countryCode.equalsIgnoreCase(data.get(i).getCode())) {
                spinCountry.setSelection(i);
                break;
            }
        }
    }

    private void findViews() {
        spinCountry = findViewById(R.id.spin_country);
        editName = findViewById(R.id.edit_name);
        editSocialId = findViewById(R.id.edit_social_id);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        editCompany = findViewById(R.id.edit_company);
        btnSend = findViewById(R.id.btn_send);

        // Each row shows the website name with a flag looked up by its code; an unknown code gives
        // drawable 0, which leaves the row without an icon.
        countryAdapter = new ArrayAdapter<Website>(this, R.layout.layout_item_country) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView itemView = (TextView) super.getView(position, convertView, parent);
                Website country = getItem(position);
                Country pCountry = AppUtils.getCountry(country.getCode());
                itemView.setCompoundDrawablesWithIntrinsicBounds(pCountry == null ? 0 : pCountry.getIcon(), 0, 0, 0);

                itemView.setText(country.getName());

                return itemView;
            }

            // Reuses getView so the open dropdown rows look the same as the closed spinner.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }
        };
        spinCountry.setAdapter(countryAdapter);

        btnSend.setOnClickListener(this);
    }

    /**
     * Checks the fields in screen order and stops at the first failure, so only one error shows at
     * a time. The country error goes to a snackbar because a Spinner has no setError.
     */
    private boolean isValidateFields() {
        Website website = (Website) spinCountry.getSelectedItem();
        if (website == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_country));
            return false;
        }
        if (TextUtils.isEmpty(editName.getText().toString())) {
            editName.setError(getString(R.string.error_empty_your_name));
            return false;
        }
        if (TextUtils.isEmpty(editSocialId.getText().toString())) {
            editSocialId.setError(getString(R.string.error_empty_social_id));
            return false;
        }
        if (TextUtils.isEmpty(editPhoneNumber.getText().toString())) {
            editPhoneNumber.setError(getString(R.string.error_empty_phone_number));
            return false;
        }

        if (TextUtils.isEmpty(editCompany.getText().toString())) {
            editCompany.setError(getString(R.string.error_empty_your_company));
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            if (!isValidateFields()) {
                return;
            }
            // The ticket request waits until the button's progress animation has finished.
            btnSend.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                @Override
                public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                    actionCreateTicket();
                }
            });

        }
    }


    /**
     * Subject and description are fixed strings. The website is read again from the spinner; it is
     * non-null here because validation passed before the request was started.
     */
    private void actionCreateTicket() {
        String subject = getString(R.string.ticket_login_issue_title);
        String description = getString(R.string.ticket_login_issue_description);
        String fullName = editName.getText().toString();
        String nationalId = editSocialId.getText().toString();
        String phoneNumber = editPhoneNumber.getText().toString();
        String company = editCompany.getText().toString();
        Website website = (Website) spinCountry.getSelectedItem();

        MagentoService.getInstance().createTicketLoginIssue(
                subject,
                description,
                fullName,
                nationalId,
                website.getId(),
                phoneNumber,
                company,
                new Callback<TicketModel>() {
                    @Override
                    public void onSuccess(TicketModel data) {
                        // The button returns to idle before the outcome is shown, and the screen
                        // closes only when the user presses the dialog button.
                        btnSend.idle();
                        MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.submit_login_issue_success), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onFailed(Throwable e) {
                        btnSend.idle();
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                    }
                });
    }


    @Override
    public String getScreenName() {
        return "LoginIssueScreen";
    }
}
