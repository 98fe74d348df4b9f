/*
 * Builds one flat settings list from the current user, mixing String section titles with
 * SettingsModel rows for phones, an add-number row, addresses, preferences and account entries.
 * Titles use view type 0 and the title holder, and every other entry uses type 1 and the item
 * holder. A row tap dispatches on the model's type. Integer codes open the add-number, passcode,
 * fingerprint or language flows, while Phone, ShippingInfo and Preference objects open their
 * editors with separate request codes. A long press on the version row leads through an email
 * dialog and a confirmation to saving the supporter. A language change stores the code, restarts
 * MainActivity and posts a FinishEvent.
 */
package vn.velvatec.member.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.CoreRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.SettingsModel;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.AddressActivity;
import vn.velvatec.member.ui.AuthenticatePassCodeActivity;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.PhoneNumberActivity;
import vn.velvatec.member.ui.PickTimeActivity;
import vn.velvatec.member.ui.SetUpPasswordActivity;
import vn.velvatec.member.utils.BiometricCallback;
import vn.velvatec.member.utils.FingerprintUiHelper;

public class SettingsAdapter extends CoreRecyclerAdapter {
    /**
     * Holds Strings and SettingsModels in display order. It is filled only by initData from the
     * constructor, so positions are fixed for the adapter's life.
     */
    private List<Object> data = new ArrayList<>();

    public SettingsAdapter(Context context) {
        super(context);
        initData();
    }

    /**
     * Adding in this order places each title just above its rows. The integer type codes set here
     * are the ones the click switch reads: 1 adds a number, 2 picks a language, 3 sets the
     * passcode, 4 is the version row and 5 is the fingerprint row.
     */
    private void initData() {
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        data.add(getContext().getString(R.string.phone_numbers));
        for (int i = 0; i < user.getPhoneNumbers(getContext()).size(); i++) {
            UserModel.Phone phone = user.getPhoneNumbers(getContext()).get(i);
            // A preferred phone gets the star icon. Others get icon 0, which bindData turns into
            // an invisible icon.
            data.add(new SettingsModel(phone, phone.isPreferred() ? R.drawable.ic_star_black_24dp : 0, phone.getType(), phone.getPhone()));
        }
        data.add(new SettingsModel(1, R.drawable.ic_add_black_24dp, getContext().getString(R.string.add_new_number), null));
        data.add(getContext().getString(R.string.addresses));
        for (ShippingInfo shippingInfo : user.getAddresses(getContext())) {
            // An address type of "home", in any case, gets one icon and every other type gets the
            // other. The type must be non-null, since equalsIgnoreCase is called on it.
            data.add(new SettingsModel(shippingInfo, shippingInfo.getAddressType().equalsIgnoreCase("home") ? R.drawable.ic_m_icon_14 : R.drawable.ic_m_icon_07, shippingInfo.getAddressType(), shippingInfo.getFullAddress()));
        }
        data.add(getContext().getString(R.string.preferences));
        for (UserModel.Preference preference : user.getPreferences(getContext())) {
            data.add(new SettingsModel(preference, preference.getIcon(), preference.getType(), preference.getPreference()));
        }
        data.add(getContext().getString(R.string.account));
        data.add(new SettingsModel(3, R.drawable.ic_m_icon_31, getContext().getString(R.string.passcode), null));
        data.add(new SettingsModel(2, R.drawable.ic_m_icon_27, getContext().getString(R.string.settings_language), null));
        data.add(new SettingsModel(5, R.drawable.ic_m_icon_26, getContext().getString(R.string.fingerprint), null, false));
        data.add(new SettingsModel(4, R.drawable.ic_m_icon_30, getContext().getString(R.string.version), MOVIMemberApp.getInstance().getVersionName(), false));
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a String, in practice a SettingsModel, uses the row layout.
        if (data.get(position) instanceof String) return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = getInflater().inflate(R.layout.item_settings_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = getInflater().inflate(R.layout.item_settings, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = data.get(position);
        // Both the holder and the entry types are checked, so a mismatch leaves the holder unbound
        // instead of throwing a ClassCastException.
        if (holder instanceof TitleViewHolder && object instanceof String) {
            ((TitleViewHolder) holder).bindData((String) object);
        } else if (holder instanceof ItemViewHolder && object instanceof SettingsModel) {
            ((ItemViewHolder) holder).bindData((SettingsModel) object);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class TitleViewHolder extends CoreViewHolder {
        private TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = findViewById(R.id.tv_title);
        }

        public void bindData(String title) {
            tvTitle.setText(title);
        }
    }

    class ItemViewHolder extends CoreViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvDescription;
        private ImageView ivArrow;
        private SwitchCompat mSwitch;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivIcon = findViewById(R.id.iv_icon);
            tvTitle = findViewById(R.id.tv_title);
            tvDescription = findViewById(R.id.tv_description);
            ivArrow = findViewById(R.id.iv_arrow);
            mSwitch = findViewById(R.id.switch_);
        }

        public void bindData(final SettingsModel settings) {
            // INVISIBLE rather than GONE keeps the icon's space, so titles of rows without an icon
            // line up with the others.
            if (settings.getIcon() == 0)
                ivIcon.setVisibility(View.INVISIBLE);
            else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(settings.getIcon());
            }
            tvTitle.setText(settings.getTitle());
            if (Utils.isNotEmpty(settings.getDescription())) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(settings.getDescription());
            } else
                tvDescription.setVisibility(View.GONE);
            ivArrow.setVisibility(settings.isArrow() ? View.VISIBLE : View.GONE);
            // equals(5) compares against a boxed Integer, so rows whose type is a Phone,
            // ShippingInfo or Preference object never show the switch.
            mSwitch.setVisibility(settings.getType().equals(5) ? View.VISIBLE : View.GONE);
            // The checked state is whether security data is stored for the current user's phone.
            // It is set on every row, but only the fingerprint row shows the switch.
            mSwitch.setChecked(DatabaseService.getInstance().getSecurityData(MOVIMemberApp.getInstance().getCurrentUser().getTelephone()) != null);
            // The switch only shows the state; touches on it are consumed
            mSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is either one of the Integer codes from initData or the domain
                    // object the row was built from, and each branch below handles one of these.
                    Object object = settings.getType();
                    if (object instanceof Integer) {
                        Bundle bundle = new Bundle();
                        switch ((Integer) object) {
                            // Adding a number uses request code 27 and the "New" flag. Editing an
                            // existing phone uses 28 and passes the Phone object, so results from
                            // the two can be told apart.
                            case 1:
                                bundle.putBoolean("New", true);
                                MOVIMemberApp.getInstance().startActivityForResult(PhoneNumberActivity.class, bundle, 27);
                                break;
                            // Type 2 is put under "Type" together with the serialized current user
                            // for the passcode screen.
                            case 3:
                                UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
                                bundle.putInt("Type", 2);
                                bundle.putSerializable("User", user);
                                MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                                break;
                            // Nothing happens if there is no current activity or the API level is
                            // below 23. Levels 23 to 27 use the activity's fingerprint check, and
                            // level 28 and up use the platform BiometricPrompt.
                            case 5:
                                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                                if (activity != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                        activity.checkFingerprint(new FingerprintUiHelper.Callback() {
                                            @Override
                                            public void onAuthenticated() {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("Phone", MOVIMemberApp.getInstance().getCurrentUser().getTelephone());
                                                // On success each path opens
                                                // AuthenticatePassCodeActivity with the user's phone
                                                // and a newly generated verification code, using
                                                // request code 20.
                                                bundle.putString("VerificationCode", Utils.generateVerificationCode());
                                                MOVIMemberApp.getInstance().startActivityForResult(AuthenticatePassCodeActivity.class, bundle, 20);
                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        // The prompt is built only when displayBiometricPrompt
                                        // returns true. Otherwise the tap does nothing.
                                        if (activity.displayBiometricPrompt()) {
                                            BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(activity)
                                                    .setTitle(SettingsAdapter.this.getContext().getString(R.string.authentication_with_your_fingerprint))
                                                    .setSubtitle(SettingsAdapter.this.getContext().getString(R.string.please_authenticate_by_fingerprint))
                                                    .setDescription(SettingsAdapter.this.getContext().getString(R.string.please_touch_the_sensor))
                                                    .setNegativeButton(SettingsAdapter.this.getContext().getString(R.string.cancel), activity.getMainExecutor(), (dialog, which) -> {

                                                    })
                                                    .build();
                                            if (biometricPrompt != null) {
                                                // The CancellationSignal is not kept, so nothing
                                                // here can cancel the prompt. Cancelling it is left
                                                // to the negative button.
                                                biometricPrompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricCallback(new BiometricCallback.Callback() {
                                                    @Override
                                                    public void onAuthenticated() {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("Phone", MOVIMemberApp.getInstance().getCurrentUser().getTelephone());
                                                        bundle.putString("VerificationCode", Utils.generateVerificationCode());
                                                        MOVIMemberApp.getInstance().startActivityForResult(AuthenticatePassCodeActivity.class, bundle, 20);
                                                    }

                                                    @Override
                                                    public void onError() {

                                                    }
                                                }));
                                            }
                                        }

                                    }
                                }
                                break;
                            // Type 4, the version row, has no case, so a tap on it does nothing.
                            // Its action is the long press set below.
                            case 2:
                                SettingsAdapter.this.actionChangeLanguage();
                                break;
                        }
                    } else if (object instanceof UserModel.Phone) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Phone", (UserModel.Phone) object);
                        MOVIMemberApp.getInstance().startActivityForResult(PhoneNumberActivity.class, bundle, 28);
                    } else if (object instanceof ShippingInfo) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Address", (ShippingInfo) object);
                        MOVIMemberApp.getInstance().startActivityForResult(AddressActivity.class, bundle, 30);
                    } else if (object instanceof UserModel.Preference) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Preference", (UserModel.Preference) object);
                        MOVIMemberApp.getInstance().startActivityForResult(PickTimeActivity.class, bundle, 29);
                    }
                }
            });
            // Only the version row gets a long-press action. Other rows clear it because holders
            // are recycled, and a holder that once showed the version row would otherwise keep
            // that listener.
            if (settings.getType() instanceof Integer && (int) settings.getType() == 4) {
                itemView.setOnLongClickListener(v -> {
                    boolean support = PreferenceService.getInstance(SettingsAdapter.this.getContext()).isSupported(MOVIMemberApp.getInstance().getCurrentUser().getId());
                    // If isSupported is already true for this user id, the long press is consumed
                    // without showing the dialog.
                    if (support)
                        return true;
                    SettingsAdapter.this.showDialogInputEmail();
                    return true;
                });
            } else {
                itemView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * The positive button gets a null listener and is given its own listener once the dialog is
     * shown. An AlertDialog button dismisses the dialog after its listener runs, while this
     * replacement listener can return early and keep the dialog open on invalid input. The dialog
     * cannot be cancelled, so it closes only through its buttons.
     */
    private void showDialogInputEmail() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_item_input, null, false);
        final EditText edittext = view.findViewById(R.id.edit_email);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.enter_icare_employee_email))
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> MOVIMemberApp.getInstance().hideSoftKeyboard(edittext))
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                String email = edittext.getText().toString();
                if (!isValidateEmail(email)) {
                    edittext.setError(getContext().getString(R.string.error_invalid_email));
                    return;
                }
                // The email dialog is closed before the confirmation dialog opens, so only one is
                // on screen at a time.
                MOVIMemberApp.getInstance().hideSoftKeyboard(v);
                dialog.dismiss();
                showDialogConfirmInfo(email);
            });
        });
        // The keyboard is hidden on every dismissal, including after a valid OK, and not only on
        // Cancel.
        dialog.setOnDismissListener(dialogInterface -> MOVIMemberApp.getInstance().hideSoftKeyboard(edittext));
        dialog.show();
    }

    private void showDialogConfirmInfo(final String email) {
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(R.string.dialog_message_confirm_save_supporter)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> actionSaveSupporter(email))
                .show();
    }

    /**
     * Sends the email, thanks the user, then records the user id with addSupportICareId. The
     * long-press handler skips the dialog when isSupported returns true for that id.
     */
    private void actionSaveSupporter(String email) {
        MagentoService.getInstance().saveSupporter(email);
        MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.thank_you_for_your_support));
        PreferenceService.getInstance(getContext()).addSupportICareId(MOVIMemberApp.getInstance().getCurrentUser().getId());
    }

    private boolean isValidateEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) return false;
        // The address must match the platform email pattern and also contain one of the listed
        // substrings. The substring may appear anywhere, including before the @.
        return email.contains("icarebenefits") || email.contains("mobivi") || email.contains("movi");
    }

    private void actionChangeLanguage() {
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.choose_language))
                .setItems(R.array.language, (dialog, which) -> {
                    String language = PreferenceService.getInstance(getContext()).getLanguageCode();
                    // The item index follows the order of R.array.language. Any index above 3
                    // keeps the default "en".
                    String languageId = "en";
                    switch (which) {
                        case 0:
                            languageId = "en";
                            break;
                        case 1:
                            languageId = "km";
                            break;
                        case 2:
                            languageId = "vi";
                            break;
                        case 3:
                            languageId = "lo";
                            break;
                    }
                    // Nothing happens when the chosen code equals the stored one. Otherwise
                    // MainActivity is started before the FinishEvent is posted.
                    if (!languageId.equals(language)) {
                        PreferenceService.getInstance(getContext()).setLanguageCode(languageId);
                        MOVIMemberApp.getInstance().changeLanguage(languageId);
                        MOVIMemberApp.getInstance().startActivity(MainActivity.class, null);
                        EventBus.getDefault().post(new FinishEvent());
                    }
                })
                .show();
    }
}
