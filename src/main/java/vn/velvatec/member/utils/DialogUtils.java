/*
 * Static helpers that show the app's dialogs, pickers and popups, and route incoming action URLs
 * either to in-app screens or to an external browser. None of them keep state; most read the
 * current activity, screen size, clipboard, progress dialog and navigation from the MOVIMemberApp
 * singleton. Link handling runs handleLink, then handleDeepLink (an asynchronous Firebase Dynamic
 * Links lookup), then openBrowser as the fallback. The contact popup chains
 * showApplicationOwnerPopup to openActionsPopup when a phone number is tapped. The
 * disbursement-contract helpers put a document description or HTML content into a Bundle and open
 * TermAndConditionDetailActivity for a result.
 */
package vn.velvatec.member.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.ProductDetailActivity;
import vn.velvatec.member.ui.SmartShoppingActivity;
import vn.velvatec.member.ui.TermAndConditionDetailActivity;

public class DialogUtils {

    /**
     * Create alert dialog with size: For Example: newHeightRate = 3/4f; newWidthRate = 2/3f;
     */
    public static void createAlertDialogWithSize(AlertDialog.Builder builder, double newHeightRate, double newWidthRate) {
        // The layout params are changed only after show(), so the dialog window already exists
        // when its attributes are read and written back. A rate of exactly 1 leaves that dimension
        // as the dialog chose it. Any other rate scales the screen size: for example, a 1920 px
        // screen height at 3/4f gives a height of 1440.
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            if (newHeightRate != 1) {
                // The cast to int truncates, so 1001 * 0.5 becomes 500.
                params.height = (int) (MOVIMemberApp.getInstance().getScreenHeight() * newHeightRate);
            }
            if (newWidthRate != 1) {
                params.width = (int) (MOVIMemberApp.getInstance().getScreenWidth() * newWidthRate);
            }
            alertDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Shows a titled, read-only list with one bullet-prefixed row per string and an OK button that
     * only dismisses. The window is then narrowed to three quarters of the screen width.
     */
    public static void createAlertDialog(Context context, String title, ArrayList<String> contents) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View titleView = inflater.inflate(R.layout.custom_alert_dialog, null);
        TextView titleText = titleView.findViewById(R.id.title);
        String[] messages = new String[contents.size()];
        // An empty list yields a dialog with the title and the OK button only.
        for( int i = 0; i < contents.size();i++ ){
            messages[i] = "· " + contents.get(i);
        }

        titleText.setText(title);
        titleText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_alertdialog_with_corner_title_blue));
        builder.setCustomTitle(titleView);
        // Passing a null listener makes the rows display-only, so tapping one does nothing.
        builder.setItems(messages, null);
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog mAlertDialog = builder.create();
        if (mAlertDialog != null) {
            mAlertDialog.show();
            WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
            // Integer division runs first, so a 1082 px wide screen gives 270 * 3 = 810 rather
            // than 811.
            params.width = (MOVIMemberApp.getInstance().getScreenWidth()/4)*3;
            mAlertDialog.getWindow().setAttributes(params);
        }
    }


    /**
     * Only URLs containing the app's dynamic-link host go through the Firebase lookup. Every other
     * URL goes straight to openBrowser, which may still ignore it.
     */
    public static void handleLink(Context context, String actionUrl){
        if(actionUrl.contains("icaremember.page.link")) {
            if(Uri.parse(actionUrl) != null){
                handleDeepLink(context, actionUrl);
            }else{
                openBrowser(context, actionUrl);
            }
        }else{
            openBrowser(context, actionUrl);
        }
    }

    public static void openBrowser(Context context, String actionUrl){
        // Accepts http or https followed by non-whitespace, and rejects any URL that holds a
        // second "://" after the scheme. URLs that do not match are dropped silently, with no
        // intent and no message.
        Pattern pattern = Pattern.compile("^https?:\\/\\/(?!.*:\\/\\/)\\S+");
        if(pattern.matcher(actionUrl).find()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(actionUrl));
            context.startActivity(intent);
        }
    }

    /**
     * The context must be an Activity, because both listeners are registered against it. They run
     * asynchronously after the link resolves.
     */
    public static void handleDeepLink(Context context, String actionUrl){
        Uri deepLink = Uri.parse(actionUrl);

        FirebaseDynamicLinks.getInstance().getDynamicLink(deepLink)
                .addOnSuccessListener((Activity) context, data -> {
                    // A null result means the URL did not resolve to a dynamic link, so it is
                    // opened as an ordinary web URL.
                    if (data != null) {
                        Uri uri = data.getLink();
                        try {
                            String action = uri.getQueryParameter("action");
                            // A resolved link with no action parameter does nothing at all.
                            if (action != null) {
                                Bundle bundle = new Bundle();
                                switch (action) {
                                    // The topup and cash_advance cases both open
                                    // SmartShoppingActivity and differ only in which boolean flag
                                    // the bundle carries.
                                    case "topup":
                                        bundle.putBoolean("TopupType", true);
                                        MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class, bundle);
                                        break;

                                    case "cash_advance":
                                        bundle.putBoolean("CashAdvance", true);
                                        MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class, bundle);
                                        break;

                                    case "product_explorer":
                                        // A missing or non-numeric store_id or product_id makes
                                        // Long.parseLong throw NumberFormatException. The catch
                                        // below only prints that exception, so no screen opens.
                                        long storeId = Long.parseLong(uri.getQueryParameter("store_id"));
                                        // Only open products that belong to the current store
                                        if(storeId ==  MOVIMemberApp.getInstance().getStoreId()) {
                                            long productId = Long.parseLong(uri.getQueryParameter("product_id"));
                                            bundle.putLong("ProductId", productId);
                                            MOVIMemberApp.getInstance().startActivity(ProductDetailActivity.class, bundle);
                                        }
                                        break;

                                    default:
                                        // Unknown actions fall back to the original, unresolved
                                        // URL rather than the resolved deep link.
                                        openBrowser(context, actionUrl);
                                        break;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else{
                        openBrowser(context, actionUrl);
                    }
                })
                .addOnFailureListener((Activity) context, e -> e.printStackTrace());
    }

    /**
     * Passing null for currentDate preselects today. A null minDate or maxDate leaves that side of
     * the range unbounded. Calendar.MONTH is zero-based, which is also what DatePickerDialog
     * expects, so the month needs no adjustment.
     */
    public static void showDialogDatePicker(Context contextActivity, Calendar currentDate, Calendar minDate, Calendar maxDate, DatePickerDialog.OnDateSetListener ondatelistener){
        if(currentDate == null)
            currentDate = Calendar.getInstance();
        int mYear = currentDate.get(Calendar.YEAR);
        int mMonth = currentDate.get(Calendar.MONTH);
        int mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(contextActivity,
                ondatelistener, mYear, mMonth, mDay);
        DatePicker datePicker = dialog.getDatePicker();
        if (minDate != null)
            datePicker.setMinDate( minDate.getTimeInMillis());
        if (maxDate != null)
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        dialog.show();
    }

    /**
     * Builds a five-line message. The last two lines pair a label with a phone number, and the
     * number part is tappable. Tapping copies it, offers to call it through openActionsPopup, and
     * passes the unformatted value to callBack. A null activity returns without showing anything.
     */
    public static void showApplicationOwnerPopup(BaseActivity activity, InformationDialog.InformationDialogListener listener, SimpleCallback callBack){
        if(activity == null){
            return;
        }
        StringBuilder stringBuilderPhoneNumber = new StringBuilder();
        stringBuilderPhoneNumber.append(activity.getString(R.string.application_owner_content_line_4))
                .append(activity.getString(R.string.contact_phone_number))
                .append("\n");

        StringBuilder stringBuilderTollFree = new StringBuilder();
        stringBuilderTollFree.append(activity.getString(R.string.application_owner_content_line_5))
                .append(activity.getString(R.string.hotline))
                .append("\n");

        // Each line gets its own SpannableString so its clickable span can be indexed from the
        // start of that line alone.
        SpannableString spannablePhoneNumber = new SpannableString(stringBuilderPhoneNumber);
        SpannableString spannableTollFree = new SpannableString(stringBuilderTollFree);

        ClickableSpan clickableSpanPhoneNumber = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                DialogUtils.openActionsPopup(activity, activity.getString(R.string.contact_phone_number_without_format), listener);
                callBack.callback(activity.getString(R.string.contact_phone_number_without_format));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanTollFree = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                DialogUtils.openActionsPopup(activity, activity.getString(R.string.hotline), listener);
                callBack.callback(activity.getString(R.string.hotline));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // The span starts right after the label and runs to the end of the builder, trailing
        // newline included. For example, a 6-character label plus a 12-character number gives a
        // span from 6 to 19.
        spannablePhoneNumber.setSpan(clickableSpanPhoneNumber, activity.getString(R.string.application_owner_content_line_4).length(), stringBuilderPhoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableTollFree.setSpan(clickableSpanTollFree, activity.getString(R.string.application_owner_content_line_5).length(), stringBuilderTollFree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(activity.getString(R.string.application_owner_content_line_1)).append("\n")
                .append(activity.getString(R.string.application_owner_content_line_2)).append("\n")
                .append(activity.getString(R.string.application_owner_content_line_3)).append("\n");

        // TextUtils.concat keeps the spans of the two spannable parts in the combined text, while
        // the plain lines stay unstyled.
        InformationDialog dlg = InformationDialog.newInstance(activity, activity.getString(R.string.application_owner_title), TextUtils.concat(stringBuilder, spannablePhoneNumber, spannableTollFree), 0);
        dlg.show(activity.getSupportFragmentManager(), "dialog");
    }

    public static void openActionsPopup(Context context, String phoneNumber, InformationDialog.InformationDialogListener listener){
        // The clipboard copy and the toast happen before the emptiness check, so they also run for
        // a null or empty number.
        MOVIMemberApp.getInstance().copyText(phoneNumber);
        Toast.makeText(context, context.getString(R.string.phone_number_copied), Toast.LENGTH_LONG).show();
        if(phoneNumber != null && !phoneNumber.isEmpty()){
            // The dialog is attached to the app's current activity, not to the passed context, so
            // the two may differ.
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog alertDialog = InformationDialog.newInstance(context, context.getString(R.string.notifications), context.getString(R.string.call_with_phone_number, phoneNumber),
                    context.getString(R.string.call),
                    context.getString(R.string.cancel), listener, 2);
            alertDialog.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    public static void openCustomersDisbursementContract(Order order, Context context, String type, int Code){
        // Does nothing unless the order, its cash-advance info and a non-empty document URL are
        // all present.
        if(order != null && order.getCashAdvanceInfo() != null && order.getCashAdvanceInfo().getDocumentUrl() != null && !order.getCashAdvanceInfo().getDocumentUrl().isEmpty()){
            String downloadUrl = order.getCashAdvanceInfo().getDocumentUrl();
            // The file name is the last "/"-separated segment, so "a/b/contract.pdf" gives
            // "contract.pdf". String.split drops trailing empty strings, so "a/b/" gives "b".
            String[] stringArray = downloadUrl.split("/");
            String fileName = stringArray[stringArray.length - 1];
            String name = context.getString(R.string.customers_disbursement_contract);
            LegalDocumentUrl documentUrl = new LegalDocumentUrl(name, downloadUrl,fileName, "", type);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Document Url", documentUrl);
            // The caller's Code is the request code, so the caller's result handler must check for
            // that same value.
            MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, Code);
        }
    }

    /**
     * Same as the Order overload, but takes the URL directly. Only an empty string is rejected
     * here.
     */
    public static void openCustomersDisbursementContract(String downloadUrl, Context context, String type, int Code){
        if(downloadUrl.isEmpty()){
            return;
        }
        String[] stringArray = downloadUrl.split("/");
        String fileName = stringArray[stringArray.length - 1];
        String name = context.getString(R.string.customers_disbursement_contract);
        LegalDocumentUrl documentUrl = new LegalDocumentUrl(name, downloadUrl,fileName, "", type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Document Url", documentUrl);
        MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, Code);
    }

    /**
     * Fetches the contract HTML template by key, with the progress dialog shown from the start of
     * the request until either callback. On success it opens the detail screen with the HTML plus
     * the amount, tenor and type under fixed keys, using the fixed request code 56. On failure it
     * shows the error's localized message instead.
     */
    public static void showCustomersDisbursementContract(final double amount, final int tenor, final String type) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().getCustomersDisbursementContract("hds_disbursement_contract_html_template", new Callback<String>(){
            @Override
            public void onSuccess(String content) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("WebContent", content);
                bundle.putDouble("Amount", amount);
                bundle.putInt("Tenor", tenor);
                bundle.putString("Type", type);
                MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, 56);
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(throwable.getLocalizedMessage());
            }
        });
    }
    /**
     * Shows an InformationDialog on whichever activity the app reports as current, not on a
     * caller-given one.
     */
    public static void showMessage(String title, String message) {
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

        InformationDialog alertDialog = InformationDialog.newInstance(activity,title,
                message, 0);
        alertDialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Shows an ActionDialog with an error image, a fixed "sorry" title and a single agree button.
     * No listener is attached, so the button is not wired to any callback here.
     */
    public static void showErrorMessage(String message) {
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        ActionDialog alertDialog = ActionDialog.newInstance(activity, R.drawable.img_error_action_dialog, activity.getString(R.string.sorry), null,
                message, activity.getString(R.string.agree),
                0, null, 0, null, ActionDialog.Type.NORMAL);
        alertDialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
