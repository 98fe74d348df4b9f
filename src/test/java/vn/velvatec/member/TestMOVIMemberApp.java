package vn.velvatec.member;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

/**
 * Robolectric uses this class in place of MOVIMemberApp (its "Test" + name convention). It only
 * does what Android does before Application.onCreate and Robolectric does not: it creates the
 * manifest's content providers (FirebaseInitProvider, androidx.startup's InitializationProvider).
 */
public class TestMOVIMemberApp extends MOVIMemberApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attachProvider(new FirebaseInitProvider(), "firebaseinitprovider");
        attachProvider(new InitializationProvider(), "androidx-startup");
    }

    private void attachProvider(android.content.ContentProvider provider, String suffix) {
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName() + "." + suffix;
        info.name = provider.getClass().getName();
        info.packageName = getPackageName();
        provider.attachInfo(this, info);
    }
}
