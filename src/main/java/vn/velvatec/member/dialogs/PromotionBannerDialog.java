/*
 * Shows a promotional banner image and sends a tap on it to an in-app screen, the browser, or a
 * plain close. The image comes from a URL or a drawable id given to a factory. A tap URL-decodes
 * actionUrl. Links containing the substring checked in handleLink are resolved through Firebase
 * Dynamic Links and dispatched on their action parameter; anything else goes to openBrowser. Every
 * closing path goes through getDialogDismiss, which also notifies the optional listener.
 */
package vn.velvatec.member.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.ProductDetailActivity;
import vn.velvatec.member.ui.SmartShoppingActivity;
import vn.velvatec.member.utils.AppUtils;

public class PromotionBannerDialog extends DialogFragment implements View.OnClickListener {
    private String actionUrl;
    private String imgUrl;
    private ImageView bannerView;
    private ImageView closeBannerView;
    private PromotionDialogListener listener;
    /**
     * Zero means no drawable; any nonzero id is shown as the banner.
     */
    private int imgDrawable = 0;

    public static PromotionBannerDialog newInstance(String actionUrl, String imgUrl) {
        PromotionBannerDialog fragment = new PromotionBannerDialog();
        fragment.actionUrl = actionUrl;
        fragment.imgUrl = imgUrl;
        return fragment;
    }

    public static PromotionBannerDialog newInstance(String actionUrl, String imgUrl, PromotionDialogListener listener) {
        PromotionBannerDialog fragment = new PromotionBannerDialog();
        fragment.actionUrl = actionUrl;
        fragment.imgUrl = imgUrl;
        fragment.listener = listener;
        return fragment;
    }

    public static PromotionBannerDialog newInstance(int placeHolderId){
        PromotionBannerDialog promotionBannerDialog = new PromotionBannerDialog();
        promotionBannerDialog.imgDrawable = placeHolderId;
        return promotionBannerDialog;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        @SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_promotion_banner, null, false);
        findViews(view);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void findViews(View view) {
        bannerView = view.findViewById(R.id.web_view);
        closeBannerView = view.findViewById(R.id.close_banner_iv);
        // The close button becomes visible only when an image URL or drawable is set. If both are
        // set, both loads run and the drawable is requested second.
        if (Utils.isNotEmpty(imgUrl)) {
            AppUtils.displayImage(getContext(), bannerView, imgUrl);
            closeBannerView.setVisibility(View.VISIBLE);
        }
        if (imgDrawable != 0) {
            AppUtils.displayImage(getContext(), bannerView, imgDrawable);
            closeBannerView.setVisibility(View.VISIBLE);
        }
        closeBannerView.setOnClickListener(this);
        bannerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeBannerView) {
            getDialogDismiss();
        } else if (v == bannerView) {
            if (Utils.isNotEmpty(actionUrl)) {
                try {
                    String actionUrl = URLDecoder.decode(this.actionUrl, "UTF-8");
                    handleLink(actionUrl);
                } catch (Exception e) {
                    getDialogDismiss();
                }
            } else {
                getDialogDismiss();
            }
        }
    }


    private void handleLink(String urlLink) {
        // Only links containing this substring are treated as dynamic links; everything else is
        // checked by openBrowser.
        if (urlLink.contains("links.example")) {
            Uri uri = Uri.parse(urlLink);
            if (uri != null) {
                handleDeepLink(uri);
            } else {
                openBrowser(urlLink);
            }
        } else {
            openBrowser(urlLink);
        }
    }


    public void openBrowser(String urlLink) {
        String regex = "^https?:\\/\\/(?!.*:\\/\\/)\\S+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(urlLink);
        if (matcher.find()) {
            // The dialog closes before the browser intent starts. With no activity attached, the
            // intent is not started but the dialog still closes.
            getDialogDismiss();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(urlLink));
            if (getActivity() != null) {
                getActivity().startActivity(browserIntent);
            }
        } else {
            getDialogDismiss();
        }
    }

    private void handleDeepLink(Uri uri) {
        if (getActivity() == null) {
            getDialogDismiss();
        }
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(uri)
                .addOnSuccessListener(getActivity(), pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        try {
                            String action = deepLink.getQueryParameter("action");
                            // When the link has no action parameter, nothing is started and the
                            // dialog stays open.
                            if (action != null) {
                                Bundle bundle = new Bundle();
                                switch (action) {
                                    case "topup":
                                        getDialogDismiss();
                                        bundle.putBoolean("TopupType", true);
                                        MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class, bundle);
                                        break;
                                    case "cash_advance":
                                        getDialogDismiss();
                                        bundle.putBoolean("CashAdvance", true);
                                        MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class, bundle);
                                        break;
                                    case "product_explorer":
                                        getDialogDismiss();
                                        // store_id and product_id must parse as longs; a missing
                                        // or non-numeric value throws, is caught below and closes
                                        // the dialog. The product screen opens only when the
                                        // link's store equals the app's current store; otherwise
                                        // the dialog just closes.
                                        if (Long.parseLong(deepLink.getQueryParameter("store_id")) == MOVIMemberApp.getInstance().getStoreId()) {
                                            bundle.putLong("ProductId", Long.parseLong(deepLink.getQueryParameter("product_id")));
                                            MOVIMemberApp.getInstance().startActivity(ProductDetailActivity.class, bundle);
                                        }
                                        break;
                                    default:
                                        // Inside this lambda actionUrl is the field, so the
                                        // browser check gets the link as stored, before decoding.
                                        openBrowser(actionUrl);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getDialogDismiss();
                        }
                    } else {
                        // A link that resolves to no data is checked as an ordinary URL.
                        openBrowser(actionUrl);
                    }
                })
                .addOnFailureListener(getActivity(), e -> {
                    getDialogDismiss();
                });
    }

    private void getDialogDismiss() {
        // The listener is notified only when there is a dialog to dismiss.
        if (getDialog() != null) {
            getDialog().dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public interface PromotionDialogListener {
        void onDismiss();
    }
}
