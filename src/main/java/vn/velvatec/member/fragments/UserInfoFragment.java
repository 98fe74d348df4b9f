/*
 * Builds a profile-and-menu screen from the current user held by MOVIMemberApp. onCreateView
 * inflates the layout once, findViews binds the text views and registers this fragment as the
 * click listener on every menu row, and setData fills the text from the same user. Row clicks are
 * not handled here: onClick passes the row's view id to MainActivity.onLeftMenuClick, so the ids
 * registered in findViews must match the ones MainActivity expects.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.MainActivity;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

  /** ATTRIBUTES */
  private CardView layoutUpdateCustomerInfo;

  private TextView tvFullName;
  private TextView tvAddress;
  private TextView tvEmail;
  private TextView tvEmployeeId;
  private LinearLayout changeAddressLayout;
  private CardView changeAddressLayoutMain;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // When the superclass already returns a view, that view is returned unchanged and views are
    // neither looked up nor refilled, so user details are only written when a new view is
    // inflated.
    root = super.onCreateView(inflater, container, savedInstanceState);

    if (root == null) {
      root = inflater.inflate(R.layout.fragment_user_info, container, false);
      // findViews must run before setData, because setData writes into the text views that
      // findViews assigns.
      findViews();
      setData();
    }

    return root;
  }

  private void findViews() {
    tvFullName = findViewById(R.id.tv_full_name);
    tvAddress = findViewById(R.id.tv_address);
    tvEmail = findViewById(R.id.tv_email);
    tvEmployeeId = findViewById(R.id.tv_employee_id);

    findViewById(R.id.layout_my_account).setOnClickListener(this);
    findViewById(R.id.layout_credit_information).setOnClickListener(this);
    findViewById(R.id.layout_place_order_air_ticket).setOnClickListener(this);
    findViewById(R.id.layout_home).setOnClickListener(this);
    findViewById(R.id.layout_change_address_request).setOnClickListener(this);
    findViewById(R.id.layout_update_customer_info).setOnClickListener(this);
    findViewById(R.id.layout_content_of_week).setOnClickListener(this);
    findViewById(R.id.layout_announcement).setOnClickListener(this);
    findViewById(R.id.layout_settings).setOnClickListener(this);
    findViewById(R.id.layout_support).setOnClickListener(this);
    findViewById(R.id.layout_sign_out).setOnClickListener(this);

    changeAddressLayout = findViewById(R.id.layout_change_address_request);
    changeAddressLayoutMain = findViewById(R.id.layout_address_request);
    layoutUpdateCustomerInfo = findViewById(R.id.layout_menu_update_customer_info);

    UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
    // With no current user the menu rows still get their listeners, but the update-info entry
    // keeps the visibility set in the layout.
    if (user == null) return;

    // The comparison ignores case, so both "VN" and "vn" reveal the entry; any other code leaves
    // it as the layout declares.
    if (user.getCountryCode().equalsIgnoreCase("vn")) {
      layoutUpdateCustomerInfo.setVisibility(View.VISIBLE);
    }
  }

  private void setData() {
    UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
    if (user == null) return;

    tvFullName.setText(user.getFullName());

    // Each of the three optional lines is hidden with GONE rather than INVISIBLE when its value is
    // empty, so the lines below close up; tvAddress shows the telephone, tvEmail the social id and
    // tvEmployeeId the company, each through its own format string.
    if (Utils.isNotEmpty(user.getTelephone())) {
      tvAddress.setVisibility(View.VISIBLE);
      tvAddress.setText(getContext().getString(R.string.format_phone, user.getTelephone()));
    } else {
      tvAddress.setVisibility(View.GONE);
    }

    if (Utils.isNotEmpty(user.getSocialId())) {
      tvEmail.setVisibility(View.VISIBLE);
      tvEmail.setText(getContext().getString(R.string.format_social_id, user.getSocialId()));
    } else {
      tvEmail.setVisibility(View.GONE);
    }

    if (Utils.isNotEmpty(user.getCompany())) {
      tvEmployeeId.setVisibility(View.VISIBLE);
      tvEmployeeId.setText(getContext().getString(R.string.format_company, user.getCompany()));
    } else {
      tvEmployeeId.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  @Override
  public void onClick(View view) {
    // Clicks are dropped unless the app's current activity is a MainActivity; there the clicked
    // row's id decides the action.
    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
    if (activity == null || !(activity instanceof MainActivity)) return;

    ((MainActivity) activity).onLeftMenuClick(view.getId());
  }

}
