package vn.velvatec.member;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric uses this class in place of MOVIMemberApp (its "Test" + name convention). It does
 * what Android does around Application.onCreate and Robolectric does not: it creates the
 * manifest's content providers (FirebaseInitProvider, androidx.startup's InitializationProvider)
 * before onCreate. After onCreate it points the app at a fresh backend stand-in (LocalBackend).
 * The app's singletons live in static fields that outlive one test's Application, so they are
 * dropped first, as a new process would.
 */
public class TestMOVIMemberApp extends MOVIMemberApp {
    private static final String[] SINGLETONS = {
            "vn.velvatec.member.database.repository.NotificationRepository",
            "vn.velvatec.member.database.repository.ProductRepository",
            "vn.velvatec.member.services.FPTService",
            "vn.velvatec.member.services.FirebaseAnalyticsService",
            "vn.velvatec.member.services.FirebaseService",
            "vn.velvatec.member.services.MoviFirebaseFirestoreService",
            "vn.velvatec.member.services.GoogleAnalyticsService",
            "vn.velvatec.member.services.http.HttpService",
            "vn.velvatec.member.services.PreferenceService",
            "vn.velvatec.member.services.CalendarService",
            "vn.velvatec.member.services.DatabaseService",
            "vn.velvatec.member.services.FirebaseFirestoreService",
            "vn.velvatec.member.services.mobilegateway.MobileGatewayService",
            "vn.velvatec.member.services.mobilegateway.MobileGatewayLoanService",
            "vn.velvatec.member.services.mobilegateway.MobileGatewayProductService",
            "vn.velvatec.member.services.mobilegateway.MobileGatewayMarketingService",
            "vn.velvatec.member.services.mobilegateway.MoviDatabaseService",
            "vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService",
            "vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService",
            "vn.velvatec.member.services.MagentoService",
            "vn.velvatec.member.services.FirebaseAuthService",
            "vn.velvatec.member.services.B2BService",
            // The Firestore stand-in keeps its documents for the process, as the backend stand-in does.
            "com.google.firebase.firestore.FirebaseFirestore",
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (String name : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // FileProvider keeps the folders it resolved per process: this test's files live elsewhere.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The process lifecycle outlives one test too: this app's observers go to a fresh one. It
        // follows this app's screens only in the tests that attach it (MoviAppLifecycleListenerTest).
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "registry", new LifecycleRegistry(owner));
        ReflectionHelpers.setField(owner, "startedCounter", 0);
        ReflectionHelpers.setField(owner, "resumedCounter", 0);
        ReflectionHelpers.setField(owner, "pauseSent", true);
        ReflectionHelpers.setField(owner, "stopSent", true);
        attachProvider(new FirebaseInitProvider(), "firebaseinitprovider");
        attachProvider(new InitializationProvider(), "androidx-startup");
    }

    @Override
    public void onCreate() {
        // A device always has an ANDROID_ID; Robolectric's settings start without one and drop it
        // after each test, while the last test's requests may still be on their way: it is a default.
        ReflectionHelpers.<java.util.Map<String, java.util.Optional<String>>>getStaticField(
                ShadowSettings.ShadowSecure.class, "SECURE_DEFAULTS")
                .put(Settings.Secure.ANDROID_ID, java.util.Optional.of("5f3c1a2b4d6e7f80"));
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c1a2b4d6e7f80");
        super.onCreate();
        // Each test starts from a fresh install: the Realm stand-in keeps its stores for the whole run.
        Realm.deleteRealm(new RealmConfiguration.Builder().name("iCareMember.realm").build());
        LocalBackend.start();
    }

    private void attachProvider(ContentProvider provider, String suffix) {
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName() + "." + suffix;
        info.name = provider.getClass().getName();
        info.packageName = getPackageName();
        provider.attachInfo(this, info);
    }
}
