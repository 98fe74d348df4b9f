/*
 * Acts as the process-wide singleton that starts shared services and holds session state for the
 * member app. onCreate publishes the static instance, applies the saved or device language, sets
 * up the default Realm database and the four API configs, saves the FCM token, and registers the
 * job creator, the lifecycle observer and the notification repository. Screens and services then
 * reach user, store, account and onboarding data through getInstance(). Some getters lazily fill a
 * field from PreferenceService, and many methods just forward to it. signOut and the logout
 * methods clear preferences, the database, the calendar and some in-memory fields, then open a
 * start screen and post a FinishEvent on the event bus.
 */
package vn.velvatec.member;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.evernote.android.job.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.CoreApplication;
import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.FlexibleOnboardBody;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.MoviStore;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.core.models.realm.CoreModule;
import vn.velvatec.core.services.ApiServiceConfig;
import vn.velvatec.member.database.repository.NotificationRepository;
import vn.velvatec.member.events.ClearNotificationHomeScreenEvent;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.GCMMessage;
import vn.velvatec.member.models.LoginResponse;
import vn.velvatec.member.models.MobileGatewayBuildVersion;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.mobilegateway.MoviNotificationHistory;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.ListCMSPageResponse;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.models.startup.Startup;
import vn.velvatec.member.services.CalendarService;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.JobCreatorService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.MoviAppLifecycleListener;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.b2b.B2BApiConfigImpl;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.magento.MagentoApiConfigImpl;
import vn.velvatec.member.services.mifos.MifosApiConfigImpl;
import vn.velvatec.member.services.mobilegateway.MobileGatewayAPIConfigImpl;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CreateAccountActivity;
import vn.velvatec.member.ui.FinishActivity;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.ui.InputPhoneActivity;
import vn.velvatec.member.ui.LoginActivity;
import vn.velvatec.member.ui.LoginWithCacheActivity;
import vn.velvatec.member.ui.WelcomeActivity;
import vn.velvatec.member.utils.Constants;

public class MOVIMemberApp extends CoreApplication {

	/**
	 * Assigned in onCreate, so getInstance() returns null for any caller that runs before the
	 * Application is created.
	 */
	private static MOVIMemberApp instance;


	/**
	 * In-memory cache of the signed-in user. getCurrentUser refills it from preferences when it is
	 * null, and clearUserData sets it back to null.
	 */
	private UserModel currentUser;
	private Store store;
	private Website website;

	private int pendingOrderCount = 0;
	private Product product;

	private Tracker tracker;
	private ICareMember iCareMember;

	private LoginResponse loginResponse;

	// Login with social account
	private String socialId;
	private String phoneNumber;
	private String dob;
	private String fullName;

	// Check new ICM or not
	private boolean isNewIcm = false;

	// Dynamic link
	private Uri loginForDynamicLink;

	public static MOVIMemberApp getInstance() {
		return instance;
	}

	private final static String TAG = "MOVIMemberApp";

	/**
	 * Labels in a fixed order, read from string resources in onCreate. getRelationship maps a
	 * 1-based id onto this list, so reordering the list changes which label every stored id means.
	 */
	public List<String> relationships;

	/**
	 * These onboarding bodies live only in fields and not in preferences, so they are gone if the
	 * process is killed and restarted.
	 */
	@Nullable
	private ICareMemberBody iCareMemberBody;
	@Nullable
	private FlexibleOnboardBody flexibleOnboardBody;

	//region variable for mobilegateway
	private NotificationRepository notificationRepository;

	/**
	 * Handed to NotificationRepository once in onCreate. Subscriptions the repository makes are
	 * collected here for the life of the process.
	 */
	private final CompositeDisposable compositeDisposable = new CompositeDisposable();
	private CustomerLoginResponse account;
	private ListCMSPageResponse cmsPageList;
	/**
	 * Starts at 0 and changes only through setSessionId.
	 */
	private long sessionId = 0L;
	//endregion

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the rest of setup, so any later step in this method that calls
		// getInstance() gets this object rather than null.
		instance = this;
		// Runs before the resource lookups further down, so the relationship labels read in this
		// method come from the chosen locale.
		updateLocalize();

		Realm.init(this);
		// The configuration below is installed only when Realm reports a default module. Otherwise
		// Realm keeps its own default configuration.
		Object module = Realm.getDefaultModule();
		if (module != null) {
			// Schema version 2 with deleteRealmIfMigrationNeeded means that when the stored schema
			// does not match, Realm deletes the local file instead of migrating it, and all
			// locally cached Realm data is lost.
			RealmConfiguration configuration = new RealmConfiguration.Builder()
					.name("iCareMember.realm")
					.modules(module, new CoreModule())
					.schemaVersion(2)
					.deleteRealmIfMigrationNeeded()
					.build();
			Realm.setDefaultConfiguration(configuration);
		}

		configApi();
		// The token arrives asynchronously, after onCreate has returned. On success it is saved
		// and the renew flag is set to true. On failure the error is only logged and any
		// previously saved token is left as it was.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					if (!task.isSuccessful()) {
						Log.w(TAG, "Fetching FCM registration token failed", task.getException());
					} else {
						String token = task.getResult();
						PreferenceService.getInstance(this).setFCMToken(token);
						PreferenceService.getInstance(this).setRenewFCMToken(true);
					}
				});

		// Register job creator
		JobManager.create(this).addJobCreator(new JobCreatorService());
		// Lets MoviAppLifecycleListener receive whole-process foreground and background events
		// rather than events for each activity.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new MoviAppLifecycleListener());


		// Six labels. List index 0 corresponds to relationship id 1 in getRelationship.
		relationships = Arrays.asList(getString(R.string.spouse), getString(R.string.sibbling_child), getString(R.string.parent),
				getString(R.string.aunt_uncle), getString(R.string.co_worker), getString(R.string.neighbor));

		//region initialize repositories
		notificationRepository = NotificationRepository.instance(compositeDisposable, MoviDatabaseService.getInstance(this).notificationDao());
		//endregion
	}

	/**
	 * Registers one config object for each backend with ApiServiceConfig. The Magento and mobile
	 * gateway configs also receive the application context.
	 */
	public void configApi() {
		Context context = getApplicationContext();
		ApiServiceConfig.configB2BApi(new B2BApiConfigImpl());
		ApiServiceConfig.configMifosApi(new MifosApiConfigImpl());
		ApiServiceConfig.configMagentoApi(new MagentoApiConfigImpl(), context);
		ApiServiceConfig.configMobileGateway(new MobileGatewayAPIConfigImpl(), context);
	}

	public void setWebsite(Website website) {
		this.website = website;
	}

	public Website getWebsite() {
		return website;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public LoginResponse getLoginResponse(){
		return this.loginResponse;
	}

	public void setLoginResponse(LoginResponse loginResponse){
		this.loginResponse = loginResponse;
	}

	/**
	 * Narrows the base class's current activity to BaseActivity. A current activity of any other
	 * type would throw ClassCastException here.
	 */
	@Override
	public BaseActivity getCurrentActivity() {
		return (BaseActivity) super.getCurrentActivity();
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two trackers. The first call
	 * creates and configures the tracker, and later calls return the same object. Automatic
	 * activity tracking is off, so screen views are sent only where code reports them.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker("UA-XXXXXXXX-X");
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(false);
		}
		return tracker;
	}

	/**
	 * A saved language code always wins. With none saved, the device language is kept only if it
	 * is vi, lo or km. For example, a device set to French with nothing saved ends up with en.
	 */
	private void updateLocalize() {
		String language = PreferenceService.getInstance(this).getLanguageCode();
		if (TextUtils.isEmpty(language)) {
			Locale locale = Locale.getDefault();
			switch (locale.getLanguage()) {
				case "vi":
				case "lo":
				case "km":
					changeLanguage(locale.getLanguage());
					break;
				default:
					changeLanguage("en");
					break;
			}
		} else {
			changeLanguage(language);
		}
	}

	/**
	 * Sets both the JVM default locale and the application Resources configuration. Later
	 * getString calls and locale-aware formatting then use lang.
	 */
	public void changeLanguage(String lang) {
		Log.d("devtag", "Trigger language - " + lang);
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);

		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration conf = resources.getConfiguration();
		conf.setLocale(locale);
		resources.updateConfiguration(conf, dm);
	}



	public void setCurrentUser(UserModel user) {
		this.currentUser = user;
	}

	/**
	 * Lazy: when the field is null, it reads the saved user from preferences and caches it. The
	 * result can still be null if preferences hold no user.
	 */
	@Nullable
	public UserModel getCurrentUser() {
		if (currentUser == null) {
			currentUser = PreferenceService.getInstance(this).getUser();
		}
		return currentUser;
	}

	/**
	 * This helper and the dialog helpers below do nothing when no activity is current, so calls
	 * made at such a time are dropped without error.
	 */
	@Override
	public void showProgressDialog() {
		if (getCurrentActivity() != null) {
			getCurrentActivity().showProgressDialog(getString(R.string.loading));
		}
	}

	public void showLoadingDialog() {
		if (getCurrentActivity() != null) {
			getCurrentActivity().showLoadingDialog(null, null);
		}
	}

	public void showLoadingDialog(String content) {
		if (getCurrentActivity() != null) {
			getCurrentActivity().showLoadingDialog(content, null);
		}
	}

	public void showLoadingDialog(String headContent, String subContent) {
		if (getCurrentActivity() != null) {
			getCurrentActivity().showLoadingDialog(headContent, subContent);
		}
	}

	public void hideLoadingDialog() {
		if (getCurrentActivity() != null) {
			getCurrentActivity().hideLoadingDialog();
		}
	}

	@Override
	public void showMessageDialog(String msg) {
		if (getCurrentActivity() != null) {
			getCurrentActivity().showDialog(getString(R.string.message), msg, null, null, getString(R.string.ok), null);
		}
	}

	@Override
	public void showMessageDialog(String msg, DialogInterface.OnClickListener onClickListener) {
		if (getCurrentActivity() != null) {
			getCurrentActivity().showDialog(getString(R.string.message), msg, null, null, getString(R.string.ok), onClickListener);
		}
	}

	/**
	 * The No button gets a null listener, so only Yes triggers onClickListener.
	 */
	@Override
	public void showConfirmDialog(String msg, DialogInterface.OnClickListener onClickListener) {
		if (getCurrentActivity() != null) {
			getCurrentActivity().showDialog(getString(R.string.confirm), msg, getString(R.string.no)
					, null, getString(R.string.yes), onClickListener);
		}
	}

	/**
	 * Returns the saved id when preferences hold a non-empty one. Otherwise it uses ANDROID_ID,
	 * falls back to a random UUID when that is empty, and saves the result so later calls return
	 * the same value.
	 */
	public String getDeviceId_2() {
		String deviceId = PreferenceService.getInstance(this).getDeviceId();
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		if (TextUtils.isEmpty(deviceId)) {
			UUID uuid = UUID.randomUUID();
			deviceId = uuid.toString();
		}

		PreferenceService.getInstance(this).setDeviceId(deviceId);
		return deviceId;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getAndroidVersion() {
		// For example, a device reporting release 13 gives "Android 13".
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Posts FinishEvent without starting a replacement screen, unlike signOut and logout.
	 */
	public void exit() {
		EventBus.getDefault().post(new FinishEvent());
	}

	/**
	 * Prefers the user's country code, then the website code, and returns an empty string when
	 * neither is set. It reads the currentUser field directly, so unlike getCurrentUser it never
	 * loads the user from preferences.
	 */
	public String getCountryCode() {
		if (currentUser != null) {
			return currentUser.getCountryCode();
		} else if (website != null) {
			return website.getCode();
		}
		return "";
	}

	/**
	 * Same order as getCountryCode: user store id, then the selected store's id, else 0.
	 */
	public long getStoreId() {
		if (currentUser != null) {
			return currentUser.getStoreId();
		} else if (store != null) {
			return store.getId();
		}
		return 0;
	}

	/**
	 * Unlike getStoreId, this reads the shopping location saved in preferences and returns null
	 * when none is selected. It calls getSelectedShoppingLocation twice, which reads preferences
	 * each time.
	 */
	public String getStoreIdAsString() {
		return getSelectedShoppingLocation() != null ? getSelectedShoppingLocation().getStoreId() : null;
	}

	public Product getProduct() {
		return this.product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ICareMember getICareMember() {
		return iCareMember;
	}

	public void setICareMember(ICareMember iCareMember) {
		this.iCareMember = iCareMember;
	}

	public int getPendingOrderCount() {
		return pendingOrderCount;
	}

	public void setPendingOrderCount(int count) {
		this.pendingOrderCount = count;
	}

	/**
	 * Clears data first, then starts the welcome screen, then posts FinishEvent so listeners can
	 * close while the new screen remains.
	 */
	public void signOut() {
		clearUserData();
		getInstance().startActivity(WelcomeActivity.class, null);
		EventBus.getDefault().post(new FinishEvent());
	}

	/**
	 * Clears the Magento notification registration, preferences, database and repayment calendar,
	 * then nulls the in-memory user, store, website and login response. Unlike removeUserData, it
	 * leaves the cached account and the notification table untouched.
	 */
	public void clearUserData() {
		MagentoService.getInstance().unregisterNotification();
		MOVIMemberApp.getInstance().cancelAlarmNotification();
		PreferenceService.getInstance(this).signOut();
		DatabaseService.getInstance().clearDatabase();
		CalendarService.getInstance().removeRepaymentCalendar();
		MOVIMemberApp.getInstance().setCurrentUser(null);
		MOVIMemberApp.getInstance().setStore(null);
		MOVIMemberApp.getInstance().setWebsite(null);
		setLoginResponse(null);
	}

	/**
	 * Returns the default number when there is no user or the user's country code is empty.
	 * Otherwise it chooses by store code: la and kh each have their own number, and any other code
	 * gets the default.
	 */
	public String getCSPhoneNumber() {
		if (currentUser == null || !Utils.isNotEmpty(currentUser.getCountryCode())) {
			return "+84 10000000";
		}

		switch (currentUser.getStoreCode()) {
			case "la":
				return "+856 20 0000000";
			case "kh":
				return "+855 10000000";

		}
		return "+84 10000000";
	}

	/**
	 * Returns early when no activity is current or the current one is InputPhoneActivity.
	 * Otherwise it asks that activity to show its invalid-token dialog.
	 */
	public void showDialogUnauthorized() {
		BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
		if (activity == null) {
			return;
		}

		if (activity instanceof InputPhoneActivity) {
			return;
		}

		activity.showDialogInvalidToken();
	}

	/**
	 * Returns early on the welcome, registration and both login screens, which are listed below.
	 */
	public void showUnauthorizedDialog() {
		BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
		if (activity != null) {

			//check for screen welcome, login, register
			if (activity instanceof WelcomeActivity ||
					activity instanceof CreateAccountActivity ||
					activity instanceof LoginActivity ||
					activity instanceof LoginWithCacheActivity) return;

			// On the home screen, only the order and account tabs show the dialog, and the other
			// tabs return quietly.
			if (activity instanceof HomeActivity) {
				HomeActivity homeActivity = (HomeActivity) activity;
				// For example, if HomeActivity is on PAGE_ORDER the dialog shows, while on any tab
				// other than order or account the method returns without showing anything.
				if (homeActivity.getCurrentPosition() != HomeActivity.PAGE_ORDER && homeActivity.getCurrentPosition() != HomeActivity.PAGE_ACCOUNT)
					return;
			}

			activity.showInvalidTokenDialog();
		}
	}

	// Relationship label by 1-based id
	public String getRelationship(int position) {
		// Position 1 gives the first label. 0, negative values and anything above the list size (7
		// or more with six labels) give an empty string instead of throwing.
		if (position <= 0 || relationships.size() < position) {
			return "";
		}
		return relationships.get(position - 1);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSocialId() {
		return socialId;
	}

	public void setSocialId(String id) {
		this.socialId = id;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	// Check new ICM or not
	public void setIsNewIcm(boolean isNewIcm) {
		this.isNewIcm = isNewIcm;
	}

	public boolean getIsNewIcm() {
		return isNewIcm;
	}

	@Nullable
	public ICareMemberBody getiCareMemberBody() {
		return iCareMemberBody;
	}

	public void setiCareMemberBody(@Nullable ICareMemberBody iCareMemberBody) {
		this.iCareMemberBody = iCareMemberBody;
	}

	@Nullable
	public FlexibleOnboardBody getFlexibleOnboardBody() {
		return flexibleOnboardBody;
	}

	public void setFlexibleOnboardBody(@Nullable FlexibleOnboardBody flexibleOnboardBody) {
		this.flexibleOnboardBody = flexibleOnboardBody;
	}

	public Uri getLoginForDynamicLink() {
		return loginForDynamicLink;
	}

	public void setLoginForDynamicLink(Uri goFromDynamicLink) {
		this.loginForDynamicLink = goFromDynamicLink;
	}

	public String getGUID() {
		return PreferenceService.getInstance(getInstance()).getGUID();
	}

	/**
	 * Reads ANDROID_ID on each call with no caching or fallback, and returns an empty string only
	 * if the lookup throws. Compare getDeviceId_2, which stores a value.
	 */
	public String getDeviceID() {
		String uuid = "";
		try {
			uuid = Settings.Secure.getString(MOVIMemberApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * Each of these wrappers fetches PreferenceService and delegates exactly one call to it, with
	 * no caching of its own.
	 */
	public String getCountryCodeFromPreferenceService() {
		return PreferenceService.getInstance(this).getCountryCode();
	}

	public BuildVersion getEnvironmentFromPreferenceService() {
		return PreferenceService.getInstance(this).getEnvironment();
	}

	public void increaseNotificationCountFromPreferenceService() {
		PreferenceService.getInstance(this).increaseNotificationCount();
	}

	public int getNotificationCountFromPreferenceService() {
		return PreferenceService.getInstance(this).getNotificationCount();
	}

	public void setFCMTokenFromPreferenceService(String fcmToken) {
		PreferenceService.getInstance(this).setFCMToken(fcmToken);
	}

	public String getFCMTokenFromPreferenceService() {
		return PreferenceService.getInstance(this).getFCMToken();
	}

	public void setRenewFCMTokenFromPreferenceService(Boolean isRenewFCMToken) {
		PreferenceService.getInstance(this).setRenewFCMToken(isRenewFCMToken);
	}

	public void saveQuestionFromPreferenceService(long type, String content) {
		PreferenceService.getInstance(this).saveQuestion(type, content);
	}

	public void setListWebsiteFromPreferenceService(List<Website> listWebSite) {
		PreferenceService.getInstance(this).setListWebsite(listWebSite);
	}

	public void setUserFromPreferenceService(UserModel currUser) {
		PreferenceService.getInstance(this).setUser(currUser);
	}

	public void setICareTokenFromPreferenceService(String iCareToken) {
		PreferenceService.getInstance(this).setICareToken(iCareToken);
	}

	public void setClientParamsFromPreferenceService(ClientParams clientParams) {
		PreferenceService.getInstance(this).setClientParams(clientParams);
	}

	public ClientParams getClientParamsFromPreferenceService() {
		return PreferenceService.getInstance(this).getClientParams();
	}

	public boolean getRenewFCMTokenFromPreferenceService() {
		return PreferenceService.getInstance(this).getRenewFCMToken();
	}

	public String getRegistrationIdFromPreferenceService() {
		return PreferenceService.getInstance(this).getRegistrationId();
	}

	public void setRegistrationIdFromPreferenceService(String registrationId) {
		PreferenceService.getInstance(this).setRegistrationId(registrationId);
	}

	public void removeRegistrationIdFromPreferenceService() {
		PreferenceService.getInstance(this).removeRegistrationId();
	}

	public void addListProvinceFromPreferenceService(List<String> listProvince) {
		PreferenceService.getInstance(this).addListProvince(listProvince);
	}

	public void addListCountryFromPreferenceService(List<Country> listCountry) {
		PreferenceService.getInstance(this).addListCountry(listCountry);
	}

	public void addListStoreFromPreferenceService(List<Store> listStore) {
		PreferenceService.getInstance(this).addListStore(listStore);
	}

	public List<Store> getListStoreFromPreferenceService() {
		return PreferenceService.getInstance(this).getListStore();
	}

	public void setTransactionCodeFromPreferenceService(String transactionCode) {
		PreferenceService.getInstance(this).setTransactionCode(transactionCode);
	}

	public String getTransactionCodeFromPreferenceService() {
		return PreferenceService.getInstance(this).getTransactionCode();
	}

	public String getB2BAuthorizationFromPreferenceService() {
		return PreferenceService.getInstance(this).getB2BAuthorization();
	}

	public void setB2BAuthorizationFromPreferenceService(String b2bToken) {
		PreferenceService.getInstance(this).setB2BAuthorization(b2bToken);
	}

	public void setMagentoTokenFromPreferenceService(String magentoToken) {
		PreferenceService.getInstance(this).setMagentoToken(magentoToken);
	}

	public String getMagentoTokenFromPreferenceService() {
		return PreferenceService.getInstance(this).getMagentoToken();
	}

	public String getICareTokenFromPreferenceService() {
		return PreferenceService.getInstance(this).getICareToken();
	}

	public String getMifosTokenFromPreferenceService() {
		return PreferenceService.getInstance(this).getMifosToken();
	}

	public void setMifosTokenFromPreferenceService(String mifosToken) {
		PreferenceService.getInstance(this).setMifosToken(mifosToken);
	}

	/**
	 * Same steps as logout(Class) with HomeActivity as the target, whereas signOut opens
	 * WelcomeActivity.
	 */
	public void logout() {
		removeUserData();
		getInstance().startActivity(HomeActivity.class, null);
		EventBus.getDefault().post(new FinishEvent());
	}

	public void logout(Class<?> cls) {
		removeUserData();
		getInstance().startActivity(cls, null);
		EventBus.getDefault().post(new FinishEvent());
	}

	/**
	 * Push unregistration runs before PreferenceService.logout, so it sees preferences as they
	 * were before logout. Afterwards the cached account and login response are set to null, but
	 * currentUser, store and website keep their values.
	 */
	public void removeUserData() {
		unregisterPushNotification();
		MOVIMemberApp.getInstance().cancelAlarmNotification();
		PreferenceService.getInstance(this).logout();
		DatabaseService.getInstance().clearDatabase();
		clearNotification();
		CalendarService.getInstance().removeRepaymentCalendar();
		MOVIMemberApp.getInstance().setCurrentAccount(null);
		MOVIMemberApp.getInstance().setLoginResponse(null);
	}

	/**
	 * Skips the gateway unregister call when the saved register history contains at least one
	 * non-null entry. It unregisters only when that list is empty or every entry is null.
	 */
	public void unregisterPushNotification() {
		boolean shouldSkipUnregisterPushNotification = false;

		List<RegisterHistory> registerHistories = getRegisterHistory();
		if (!registerHistories.isEmpty()) {
			for (RegisterHistory registerHistory : registerHistories) {
				if (registerHistory != null) {
					shouldSkipUnregisterPushNotification = true;
					break;
				}
			}
		}

		if (!shouldSkipUnregisterPushNotification) {
			MobileGatewayService.getInstance().unregisterPushNotification();
		}
	}

	/**
	 * Empties the local notification table, then posts ClearNotificationHomeScreenEvent for any
	 * listeners.
	 */
	public void clearNotification() {
		notificationRepository.clearTable();
		EventBus.getDefault().post(new ClearNotificationHomeScreenEvent());
	}


	/**
	 * Sets only the in-memory field. setAccount is the method that writes the account to
	 * preferences.
	 */
	public void setCurrentAccount(CustomerLoginResponse customerLoginResponse) {
		account = customerLoginResponse;
	}

	/**
	 * Lazy: a null field is refilled from the saved account on first use.
	 */
	public CustomerLoginResponse getCurrentAccount() {
		if (account == null) {
			account = PreferenceService.getInstance(this).getAccount();
		}
		return account;
	}

	public void setCmsPageList(ListCMSPageResponse listCMSPageResponse) {
		cmsPageList = listCMSPageResponse;
	}

	/**
	 * Lazy like getCurrentAccount: when nothing is cached, the list is loaded from preferences on
	 * first call.
	 */
	public ListCMSPageResponse getCmsPageList() {
		if (cmsPageList == null) {
			cmsPageList = PreferenceService.getInstance(this).getCmsPageList();
		}
		return cmsPageList;
	}

	public MobileGatewayBuildVersion getMobileGatewayEnvironmentFromPreferenceService() {
		return PreferenceService.getInstance(this).getMobileGatewayEnvironment();
	}

	public void setScreenListFromPreferenceService(List<Startup> startupList) {
		PreferenceService.getInstance(this).setScreenList(startupList);
	}

	public List<Startup> getScreenListFromPreferenceService() {
		return PreferenceService.getInstance(this).getScreenList();
	}

	public void setCyclingIntervalFromPreferenceService(long cyclingInterval) {
		PreferenceService.getInstance(this).setCyclingInterval(cyclingInterval);
	}

	public long getCyclingIntervalFromPreferenceService() {
		return PreferenceService.getInstance(this).getCyclingInterval();
	}

	public List<RegisterHistory> getRegisterHistory () {
		return PreferenceService.getInstance(this).getRegisterHistory();
	}

	public void addRegisterHistory(RegisterHistory registerHistory) {
		PreferenceService.getInstance(this).addRegisterHistory(registerHistory);
	}

	public void removeRegisterHistory(RegisterHistory registerHistory) {
		PreferenceService.getInstance(this).removeRegisterHistory(registerHistory);
	}

	public void setRegisterHistories(List<RegisterHistory> registerHistories) {
		PreferenceService.getInstance(this).setRegisterHistories(registerHistories);
	}

	public void setMobileGatewayToken(String token) {
		PreferenceService.getInstance(this).setKeyMobileGatewayToken(token);
	}

	/**
	 * Writes to preferences without touching the cached account field, so getCurrentAccount can
	 * keep returning the older object until setCurrentAccount is called.
	 */
	public void setAccount(CustomerLoginResponse account) {
		PreferenceService.getInstance(this).setAccount(account);
	}

	public CustomerLoginResponse getAccount() {
		return PreferenceService.getInstance(this).getAccount();
	}

	public void removeAccount() {
		PreferenceService.getInstance(this).removeAccount();
	}

	public void setMemberProfile(MemberProfile memberProfile) {
		PreferenceService.getInstance(this).setMemberProfile(memberProfile);
	}

	public MemberProfile getMemberProfile() {
		return PreferenceService.getInstance(this).getMemberProfile();
	}

	public void setSelectedShoppingLocation(SelectItem selectItem) {
		PreferenceService.getInstance(this).setSelectedShoppingLocation(selectItem);
	}

	public SelectItem getSelectedShoppingLocation() {
		return PreferenceService.getInstance(this).getSelectedShoppingLocation();
	}

	public void setMoviClientParamsFromPreferenceService(MoviClientParams clientParams) {
		PreferenceService.getInstance(this).setMoviClientParams(clientParams);
	}

	public MoviClientParams getMoviClientParamsFromPreferenceService() {
		return PreferenceService.getInstance(this).getMoviClientParams();
	}

	public void addMoviListStoreFromPreferenceService(List<MoviStore> listStore) {
		PreferenceService.getInstance(this).addMoviListStore(listStore);
	}

	public List<MoviStore> getMoviListStoreFromPreferenceService() {
		return PreferenceService.getInstance(this).getMoviListStore();
	}

	/**
	 * Reads the stored notifications and treats item 0's time, in seconds, as the newest, so the
	 * repository's order decides the cut-off. One second is added and the sum is converted to
	 * milliseconds. For example, a stored time of 100 becomes 101000 ms, which is formatted as the
	 * fromTime string.
	 */
	public void addPushNotification () {
		notificationRepository.getNotifications(new Callback<List<PushNotification>>() {
			@Override
			public void onSuccess(List<PushNotification> pushNotifications) {
				String fromTime = "";
				// With no stored notifications, fromTime stays empty and that empty value is
				// passed on to the gateway request.
				if (pushNotifications != null && !pushNotifications.isEmpty()) {
					long lastTimeGetNotification = pushNotifications.get(0).getTime();
					Log.d("devtag", "lastTimeGetNotification - " + lastTimeGetNotification);
					fromTime = Utils.formatTime((lastTimeGetNotification + 1) * 1000, "yyyy-MM-dd HH:mm:ss");
				}
				addPushNotification(fromTime);
			}

			@Override
			public void onFailed(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * The customer id starts from the saved account, but a non-null first register-history entry
	 * overrides it. When no id results, the method returns without any request.
	 */
	private void addPushNotification(String fromTime) {
		CustomerLoginResponse customerLoginResponse = MOVIMemberApp.getInstance().getAccount();

		String customerId = "";
		if (customerLoginResponse != null) {
			customerId = customerLoginResponse.getCustomerId();
		}

		List<RegisterHistory> registerHistories = getRegisterHistory();
		if (!registerHistories.isEmpty() && registerHistories.get(0) != null) {
			customerId = registerHistories.get(0).getCustomerId();
		}

		if (TextUtils.isEmpty(customerId)) return;

		Log.d("devtag", "fromTime - " + fromTime);
		MobileGatewayService.getInstance().getNotifications(customerId, fromTime, new Callback<List<MoviNotificationHistory>>() {
			@Override
			public void onSuccess(List<MoviNotificationHistory> result) {
				// Only a successful response is stored. A failure is printed and nothing changes
				// locally.
				setNotifications(result);
			}

			@Override
			public void onFailed(Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * Parses each history item's GCM string as JSON and takes its data payload. The item's date,
	 * converted to seconds, becomes both the time and the id. For example, 5000 ms gives 5. A date
	 * result of 0 gives time 0, and two items in the same second get the same id.
	 */
	private void setNotifications(List<MoviNotificationHistory> result) {
		GCMMessage gcmMessage;
		String gcm;
		for (int i = 0; i < result.size(); i++) {
			gcm = result.get(i).getGCM();
			if (gcm != null) {
				try {
					gcmMessage = Constants.GSON.fromJson(gcm, GCMMessage.class);
					if (gcmMessage != null) {
						PushNotification pushNotification = gcmMessage.getData();
						long dateTimeInMilliSecond = Utils.getMilliSecondFromDateStringWithPattern("yyyy-MM-dd HH:mm:ss", result.get(i).getDateTime());
						long dateTime = dateTimeInMilliSecond != 0 ? dateTimeInMilliSecond / 1000 : 0;
						pushNotification.setTime(dateTime);
						pushNotification.setId(dateTime);
						notificationRepository.addNotification(pushNotification);
					}
				} catch (Exception ex) {
					// Malformed notification payloads are skipped
				}
			}
		}
	}

	public void setMoviClientParams(MoviClientParams clientParams) {
		PreferenceService.getInstance(this).setMoviClientParams(clientParams);
	}

	public MoviClientParams getMoviClientParams() {
		return PreferenceService.getInstance(this).getMoviClientParams();
	}

	public String getDeviceName() {
		return "";
	}

	public void setAlarmNotification() {
		return;
	}

	public void cancelAlarmNotification() {
		return;
	}

	public void setIsHaveNotificationFromPreferenceService(boolean isHaveNotification) {
		PreferenceService.getInstance(this).setIsHaveNotification(isHaveNotification);
	}

	public boolean isHaveNotificationFromPreferenceService() {
		return PreferenceService.getInstance(this).isHaveNotification();
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * NEW_TASK is required when starting an activity from an Application context. Combined with
	 * CLEAR_TASK, it removes every activity in the existing task before FinishActivity is shown.
	 */
	public void forceCloseApp() {
		Intent intent = new Intent(MOVIMemberApp.this, FinishActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		MOVIMemberApp.this.startActivity(intent);
	}

	/**
	 * Asks the gateway to end the session. Both callbacks ignore the outcome, so success and
	 * failure look the same to the caller.
	 */
	private void endSession() {
		MobileGatewayService.getInstance().endSession(new Callback<Void>() {
			@Override
			public void onSuccess(Void result) {

			}

			@Override
			public void onFailed(Throwable error) {

			}
		});
	}
}
