/*
 * Reads a Firebase Dynamic Link from the launching intent and routes it. With no signed-in user
 * the link is stored on the app instance and the welcome screen opens; otherwise the link goes as
 * intent data to MainActivity. Every outcome, including failure and a null result, ends in
 * finish(), so this screen never stays open.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import vn.velvatec.member.MOVIMemberApp;

public class DynamicLinkHandlerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // A null result means the intent carried no dynamic link, so nothing is
                        // started and the activity just finishes below.
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (MOVIMemberApp.getInstance().getCurrentUser() == null){
                                // The link is saved on the application instance rather than passed
                                // to WelcomeActivity, because this activity finishes right away.
                                MOVIMemberApp.getInstance().setLoginForDynamicLink(deepLink);
                                MOVIMemberApp.getInstance().startActivity(WelcomeActivity.class);
                                finish();
                                // Returning here skips the shared finish() below so finish is
                                // called once on this path.
                                return;
                            }else {
                                Intent intent = new Intent(DynamicLinkHandlerActivity.this, MainActivity.class);
                                intent.setData(deepLink);
                                startActivity(intent);
                            }
                        }
                        finish();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        finish();
                    }
                });
    }

    @Override
    public String getScreenName() {
        return "DynamicLinkHandlerScreen";
    }
}
