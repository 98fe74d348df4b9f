/*
 * Offers two next steps, order history or a product, and returns the choice to the caller as an
 * "Actions" extra of "ViewOrderHistory" or "ViewProduct" with RESULT_OK, leaving the caller to act
 * on it. A "SocialId" value is taken from the launching intent and kept across recreation through
 * the saved state bundle.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;

public class PlaceOrderAirTicketSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Button btnOrderHistory;
    private TextView tvExperienceProduct;
    private UserModel user;
    private String socialId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_air_ticket_success);
        // First creation reads the id from the intent; after recreation it comes from the bundle
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
        } else {
            socialId = savedInstanceState.getString("SocialId");
        }
        findViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        socialId = savedInstanceState.getString("SocialId");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
    }

    private void findViews() {
        btnOrderHistory = findViewById(R.id.btn_order_history);
        tvExperienceProduct = findViewById(R.id.tv_experience_product);
        btnOrderHistory.setOnClickListener(this);
        tvExperienceProduct.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnOrderHistory) {
            nextAction("ViewOrderHistory");
        } else if (v == tvExperienceProduct) {
            nextAction("ViewProduct");
        }
    }

    /**
     * Puts the chosen action string in the result intent and closes the screen; the caller reads
     * the "Actions" extra.
     */
    private void nextAction(String nextAction) {
        Intent data = new Intent();
        data.putExtra("Actions", nextAction);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "PlaceOrderAirTicketSuccessScreen";
    }
}
