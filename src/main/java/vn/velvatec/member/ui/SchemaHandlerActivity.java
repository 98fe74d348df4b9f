package vn.velvatec.member.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import vn.velvatec.member.MOVIMemberApp;

/**
 * This activity supports handling deep link
 * example icmember://icare?action=share_product&product_id=10
 */
public class SchemaHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (MOVIMemberApp.getInstance().getCurrentUser() == null) {
                return;
            }
            Log.d("schema", getIntent().getData().toString());
            Uri data = getIntent().getData();
            String scheme = data.getScheme(); // "icmember"
            String host = data.getHost(); // "icare"
            // Scheme and host are compared ignoring case. Only the share_product action is
            // handled; any other action does nothing.
            if (scheme != null && "icmember".equalsIgnoreCase(scheme) && host != null && "icare".equalsIgnoreCase(host)) {
                String action = data.getQueryParameter("action");
                Bundle bundle = new Bundle();
                switch (action) {
                    case "share_product":
                        long productId = Long.parseLong(data.getQueryParameter("product_id"));
                        bundle.putLong("ProductId", productId);
                        MOVIMemberApp.getInstance().startActivity(ProductDetailActivity.class, bundle);
                        break;
                }
            }
        } catch (Exception e) {
        } finally {
            // Any exception, such as a missing action or a non-numeric product_id, is ignored.
            // finish still runs, including after the early return for a missing user.
            finish();
        }
    }
}
