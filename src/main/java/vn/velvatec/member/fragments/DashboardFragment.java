/*
 * Drives the home dashboard: a four-page ViewPager with custom tabs, a registration-form banner,
 * and shortcut tiles that open other screens. On creation, pull-to-refresh and several EventBus
 * events, it fetches the member record from the B2B API, caches it on the app singleton, and uses
 * its approval flag to choose the banner content, open the KYC or milestone screens, and count
 * pending orders. The banner button's label text, set by the fetch and event paths, is read back
 * in onClick to pick the next screen, so that label acts as shared state. Tab heights are measured
 * once and published through static fields and events.
 */
package vn.velvatec.member.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.nlopez.smartlocation.SmartLocation;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.FieldSale;
import vn.velvatec.core.models.magento.TicketType;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.events.DashboardRefreshEvent;
import vn.velvatec.member.events.ICMActivationEvent;
import vn.velvatec.member.events.NotificationCommentEvent;
import vn.velvatec.member.events.NotificationCountEvent;
import vn.velvatec.member.events.RegistrationFormApproveEvent;
import vn.velvatec.member.events.RegistrationFormEvent;
import vn.velvatec.member.events.RegistrationFormRejectEvent;
import vn.velvatec.member.events.SetUpDashboardEvent;
import vn.velvatec.member.events.TabChildHeightEvent;
import vn.velvatec.member.events.TabHeightEvent;
import vn.velvatec.member.models.Nearby;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.PromotionBanner;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CommentICareMemberActivity;
import vn.velvatec.member.ui.CreateOrderActivity;
import vn.velvatec.member.ui.CustomerCareActivity;
import vn.velvatec.member.ui.DetailTicketActivity;
import vn.velvatec.member.ui.HappyMilestoneActivity;
import vn.velvatec.member.ui.IcmKycInformationActivity;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.ui.MyInstallmentActivity;
import vn.velvatec.member.ui.NewICareMemberActivity;
import vn.velvatec.member.ui.NewICareMemberNewActivity;
import vn.velvatec.member.ui.TermsAndConditionsMenuActivity;
import vn.velvatec.member.utils.AppUtils;

public class DashboardFragment extends BaseFragment implements View.OnClickListener {
	private TicketModel ticketNearby;
	private PromotionBanner banner;
	/**
	 * Read from the "ShowWhenOpenApp" argument. When true and KYC is incomplete, getICareMember
	 * opens the KYC screen instead of drawing the banner.
	 */
	private boolean openApp = false;
	/**
	 * Page index restored from saved state in onCreate and applied in setData. It stays 0 (the
	 * Overall page) on a first start.
	 */
	private int currentPage;
	/**
	 * Last member record received, written by getICareMember and getRegistrationForm and read by
	 * the options dialog.
	 */
	private ICareMember iCareMember;
	/**
	 * Null selects the "account request" wording in the banner and dialogs. It is reset before
	 * every approval switch and set only by a successful getRegistrationForm.
	 */
	private RegistrationForm registrationForm;
	private String notificationType;
	private Nearby nearby;
	private TabLayout tabLayout;
	/**
	 * Static so other classes can read them without a reference to this fragment. Each stays 0
	 * until its view first lays out with a positive height.
	 */
	public static int tabHeight, subTabHeight;
	private SwipeRefreshLayout layoutRefresh;
	private View layoutRegistrationForm;
	/**
	 * tvNotificationCount is not looked up in findViews; getTabView assigns it from tab 3's custom
	 * view, so it exists only after setData has built the tabs.
	 */
	private TextView tvRegistrationForm, btnRegistrationForm, tvNotificationCount;
	private ImageView ivNewMessage;
	private ViewPager viewPager;

	private MainPagerAdapter adapter;

	public static DashboardFragment newInstance() {
		return new DashboardFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the base class already holds a root, it is returned unchanged and none of the setup
		// below runs again, so no second fetch or listener is added.
		root = super.onCreateView(inflater, container, savedInstanceState);
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_dashboard, container, false);
			if(getArguments() != null)
				openApp = getArguments().getBoolean("ShowWhenOpenApp", false);
			// Order matters: setData needs viewPager and tabLayout from findViews, and the fetch
			// callbacks write to banner views that must already be found.
			findViews();
			setData();
			getICareMember(false, openApp);
		}

		return root;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRegistrationFormEvent(RegistrationFormEvent event) {
		// Passes update=false so the full banner redraw, redirects and pending-order count run
		// again.
		getICareMember(false, openApp);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveNotificationComment(NotificationCommentEvent event) {
		// Only reacts when the banner is visible and the notification is missing or not of the
		// loan-application comment type. A null notification means messages were read, so the
		// marker is hidden and the pending text comes back; onClick posts such a null event after
		// opening the comment screen.
		if ((event.getNotification() == null || !"LOAN_APPLICATION_FORM".equalsIgnoreCase(event.getNotification().getCommentType())) &&
				layoutRegistrationForm.getVisibility() == View.VISIBLE) {
			if(event.getNotification() != null) {
				ivNewMessage.setVisibility(View.VISIBLE);
				if (registrationForm != null)
					tvRegistrationForm.setText(R.string.registration_form_new_message);
				else
					tvRegistrationForm.setText(R.string.account_request_new_message);
			} else {
				ivNewMessage.setVisibility(View.GONE);
				if (registrationForm != null)
					tvRegistrationForm.setText(R.string.registration_form_pending_approval);
				else
					tvRegistrationForm.setText(R.string.account_request_pending_approval);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRegistrationFormApproveEvent(RegistrationFormApproveEvent event) {
		// The "create order" label set here is what onClick compares to open CreateOrderActivity.
		// onClick reads the text, not the tag.
		if(layoutRegistrationForm.getVisibility() == View.VISIBLE) {
			ivNewMessage.setVisibility(View.GONE);
			tvRegistrationForm.setText(R.string.registration_form_approval);
			btnRegistrationForm.setText(R.string.create_order);
			btnRegistrationForm.setTag("Create Order");
		}
		// update=true refreshes the cached member but returns before the approval switch, so the
		// banner text just set is not overwritten.
		getICareMember(true, openApp);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRegistrationFormRejectEvent(RegistrationFormRejectEvent event) {
		if(layoutRegistrationForm.getVisibility() == View.VISIBLE) {
			ivNewMessage.setVisibility(View.GONE);
			tvRegistrationForm.setText(R.string.registration_form_reject);
			// This label makes the banner button open the issue list in onClick.
			btnRegistrationForm.setText(R.string.contacts);
		}
		getICareMember(true, openApp);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotificationCountChange(NotificationCountEvent event) {
		// Zero or a negative count hides the badge. setData calls this directly with the stored
		// count after the tab views exist.
		if(event.getCount() <= 0) {
			tvNotificationCount.setVisibility(View.GONE);
		} else {
			tvNotificationCount.setVisibility(View.VISIBLE);
			tvNotificationCount.setText(String.valueOf(event.getCount()));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSetUpDashboard(SetUpDashboardEvent event) {
		Log.d("DashboardFragment", "Trigger onSetUpDashboard");
		// Skips the move when the views have not been looked up yet.
		if(tabLayout != null && viewPager != null) {
			// The tab indicator moves to the event's position, while the pager itself goes to page
			// 3, the Notifications page.
			tabLayout.setScrollPosition(event.getPosition(), 0, true);
			viewPager.setCurrentItem(3);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onICMActivationEvent(ICMActivationEvent event) {
		if(layoutRegistrationForm.getVisibility() == View.VISIBLE) {
			ivNewMessage.setVisibility(View.GONE);
			// Same banner change as an approval, but with the account-request wording.
			tvRegistrationForm.setText(R.string.account_request_approval);
			btnRegistrationForm.setText(R.string.create_order);
			btnRegistrationForm.setTag("Create Order");
		}
		getICareMember(true, openApp);
	}

	/**
	 * update=true only refreshes the cached member. Otherwise, if the openApp argument is true and
	 * KYC is incomplete, it opens the KYC screen and returns early, skipping the pending-order
	 * count. If not, the approval flag picks the banner: 0 shows "create registration form", 1
	 * hands off to getRegistrationForm, and any other value hides it. The pending-order count and
	 * the Overall page refresh follow. The openApp parameter shadows the field of the same name.
	 */
	private void getICareMember(final boolean update, final boolean openApp) {
		UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
		long organizationId = user.getOrganizationId();
		long userId = user.getId();
		// The request runs on a new thread and delivers on the main thread, so the callbacks can
		// touch views directly.
		ApiService.getB2BApi().getICareMember(organizationId, userId)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.map(response -> response.getData())
				.subscribe(iCareMember -> {//onNext
					// The member is cached on the app singleton before any early return, so other
					// screens see the latest record even for update calls.
					MOVIMemberApp.getInstance().setICareMember(iCareMember);
					this.iCareMember = iCareMember;
					if(update)
						return;
					if(openApp && !iCareMember.isCompleteKYC()) {
						Bundle params = new Bundle();
						params.putBoolean("ShowWhenOpenApp", true);
						params.putSerializable("ICareMember", iCareMember);
						MOVIMemberApp.getInstance().startActivity(IcmKycInformationActivity.class, params);
						return;
					} else {
						// Milestone screens are checked only on the non-KYC path.
						checkShowHappyMilestone(iCareMember);
						// Cleared so that, for flag 0 or any other value, wording falls back to
						// the account-request texts. Flag 1 sets it again only if the form loads.
						registrationForm = null;
						switch (iCareMember.getICareFormApproved()) {
							case 0:
								layoutRegistrationForm.setVisibility(View.VISIBLE);
								tvRegistrationForm.setText(R.string.registration_form_not_complete);
								btnRegistrationForm.setText(R.string.create_registration_form);
								ivNewMessage.setVisibility(View.GONE);
								break;
							case 1:
								getRegistrationForm(iCareMember);
								break;
							default:
								layoutRegistrationForm.setVisibility(View.GONE);
								break;
						}
					}
					countPendingOrder(iCareMember);
					Fragment fragment = getCurrentFragment();
					if(fragment instanceof OverallFragment) {
						OverallFragment overallFragment = ((OverallFragment) fragment);
						overallFragment.loadPreOrderNote();
						// The cash-advance check runs only for users whose country code is "vn".
						if(user.getCountryCode().equalsIgnoreCase("vn"))
							overallFragment.checkCashAdvanceAvailable();
					}
				}, e -> {//onError
					// On failure only the banner is hidden, and the cached member keeps its
					// previous value.
					layoutRegistrationForm.setVisibility(View.GONE);
				});
	}

	/**
	 * Opens at most one milestone screen per call, and birthday takes precedence. A stored
	 * timestamp of 0 or less counts as never shown, and a stored date in the current year
	 * suppresses the screen. Type 0 in the bundle marks a birthday and type 1 a work anniversary.
	 */
	private void checkShowHappyMilestone(ICareMember iCareMember) {
		if(iCareMember == null)
			return;
		boolean happyBirthDay = false;
		Calendar calendarCurrent = Calendar.getInstance();
		int current_day = calendarCurrent.get(Calendar.DAY_OF_MONTH);
		int current_month = calendarCurrent.get(Calendar.MONTH);
		int current_year = calendarCurrent.get(Calendar.YEAR);

		Calendar calendarBirthDate = iCareMember.getBirthDateCalendar();
		Calendar calendarHiringDate = iCareMember.getHiringCalendar();
		ClientParams clientParams = PreferenceService.getInstance(getContext()).getClientParams();
		// With no client params the grace window is 0 days, so only an exact day match shows the
		// birthday screen.
		int countDayAdded = clientParams != null ? clientParams.getHappyMilestoneAddDay(MOVIMemberApp.getInstance().getCurrentUser().getCountryCode()) : 0;

		if(calendarBirthDate != null) {
			long dbHappyBirthdayTime = DatabaseService.getInstance().getHappyBirthday();
			Calendar dbHappyBirthday = null;
			if(dbHappyBirthdayTime > 0) {
				dbHappyBirthday = Calendar.getInstance();
				dbHappyBirthday.setTimeInMillis(dbHappyBirthdayTime);
			}
			int birthday = calendarBirthDate.get(Calendar.DAY_OF_MONTH);
			// Example with countDayAdded=3 on 12 March: a birthday on 10 March passes (10<12 and
			// 10>=9), while one on 8 March fails (8<9). The month check keeps the window from
			// crossing into the previous month.
			if((birthday == current_day || (birthday < current_day && birthday >= current_day - countDayAdded))
					&& calendarBirthDate.get(Calendar.MONTH) == current_month
					&& (dbHappyBirthday == null || dbHappyBirthday.get(Calendar.YEAR) != current_year)) {
				happyBirthDay = true;
				Bundle bundle = new Bundle();
				bundle.putSerializable("ICareMember", iCareMember);
				bundle.putInt("Type", 0);
				MOVIMemberApp.getInstance().startActivity(HappyMilestoneActivity.class, bundle);
			}
		}
		if(calendarHiringDate != null && !happyBirthDay) {
			long dbHappyWorkAnniversaryTime = DatabaseService.getInstance().getHappyWorkAnniversary();
			Calendar dbHappyWorkAnniversary = null;
			if(dbHappyWorkAnniversaryTime > 0) {
				dbHappyWorkAnniversary = Calendar.getInstance();
				dbHappyWorkAnniversary.setTimeInMillis(dbHappyWorkAnniversaryTime);
			}
			// Any day in the hiring month qualifies once Utils.calculateYearRange reports at least
			// one year.
			if(calendarHiringDate.get(Calendar.MONTH) == current_month
					&& Utils.calculateYearRange(calendarCurrent, calendarHiringDate) >= 1
					&& (dbHappyWorkAnniversary == null || dbHappyWorkAnniversary.get(Calendar.YEAR) != current_year)) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("ICareMember", iCareMember);
				bundle.putInt("Type", 1);
				MOVIMemberApp.getInstance().startActivity(HappyMilestoneActivity.class, bundle);
			}
		}
	}

	/**
	 * Both outcomes leave the banner visible with the "view" label. That label falls to the last
	 * branch in onClick, which either opens the options dialog or the comment screen. The local
	 * notification count for this member picks "new message" over "pending approval".
	 */
	private void getRegistrationForm(ICareMember iCareMember) {
		ApiService.getB2BApi().getRegistrationForm(iCareMember.getId())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.map(registrationF -> registrationF.getData())
				.subscribe(response -> {//onNext
					layoutRegistrationForm.setVisibility(View.VISIBLE);
					btnRegistrationForm.setText(R.string.view);
					registrationForm = response;
					this.iCareMember = iCareMember;
					// Form wording is used only when the form exists, was created by the current
					// user, and the creator role is ICM. A null form or any other creator falls to
					// the account-request wording.
					if(response != null && response.getCreatedBy() == MOVIMemberApp.getInstance().getCurrentUser().getId() && "ICM".equalsIgnoreCase(response.getCreatedByUserRole())) {
						if(DatabaseService.getInstance().getNotificationCountByICareMemberId(iCareMember.getId()) > 0) {
							tvRegistrationForm.setText(R.string.registration_form_new_message);
							ivNewMessage.setVisibility(View.VISIBLE);
						} else {
							tvRegistrationForm.setText(R.string.registration_form_pending_approval);
							ivNewMessage.setVisibility(View.GONE);
						}
					} else {
						if(DatabaseService.getInstance().getNotificationCountByICareMemberId(iCareMember.getId()) > 0) {
							tvRegistrationForm.setText(R.string.account_request_new_message);
							ivNewMessage.setVisibility(View.VISIBLE);
						} else {
							tvRegistrationForm.setText(R.string.account_request_pending_approval);
							ivNewMessage.setVisibility(View.GONE);
						}
					}
				}, e -> {//onError
					layoutRegistrationForm.setVisibility(View.VISIBLE);
					btnRegistrationForm.setText(R.string.view);
					this.iCareMember = iCareMember;
					if(DatabaseService.getInstance().getNotificationCountByICareMemberId(iCareMember.getId()) > 0) {
						tvRegistrationForm.setText(R.string.account_request_new_message);
						ivNewMessage.setVisibility(View.VISIBLE);
					} else {
						tvRegistrationForm.setText(R.string.account_request_pending_approval);
						ivNewMessage.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * count pending order
	 */
	private void countPendingOrder(final ICareMember iCareMember) {
		// Without a current user the count is skipped entirely.
		UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
		if (user == null) return;
		MagentoService.getInstance().countPendingOrder(user.getId(), new Callback<Integer>() {
			@Override
			public void onSuccess(Integer response) {
				// An active pre-order note (status 1) counts as one more pending order. For
				// example, 2 from the server plus such a note stores 3.
				if(iCareMember.getPreOrderNote() != null && iCareMember.getPreOrderNote().getStatus() == 1)
					response++;
				MOVIMemberApp.getInstance().setPendingOrderCount(response);
				//if response > 0 VÀ ICareFormApproved == 0 VÀ OrganizationActive == true
				if (response > 0 && iCareMember.getICareFormApproved() == 0 && iCareMember.isOrganizationActive()) {
					// With at least one pending order, an unapproved form (flag 0) and an active
					// organization, the registration screen opens automatically with the
					// "RegistrationForm" flag. Users with country code "vn" get the newer screen.
					Bundle params = new Bundle();
					params.putSerializable("ICareMember", iCareMember);
					params.putBoolean("RegistrationForm", true);
					if(MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn"))
						MOVIMemberApp.getInstance().startActivity(NewICareMemberNewActivity.class, params);
					else
						MOVIMemberApp.getInstance().startActivity(NewICareMemberActivity.class, params);
				}
			}

			// Failures are ignored, so the stored pending-order count keeps its previous value.
			@Override
			public void onFailed(Throwable throwable) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The page saved here is read back in onCreate on recreation.
		outState.putInt("CurrentPage", viewPager.getCurrentItem());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("CurrentPage");
		}
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.app_name);
	}

	private void findViews() {
		layoutRefresh = findViewById(R.id.layout_refresh);

		viewPager = findViewById(R.id.view_pager);
		tabLayout = findViewById(R.id.tab_layout);
		layoutRegistrationForm = findViewById(R.id.layout_registration_form);
		tvRegistrationForm = findViewById(R.id.tv_registration_form);
		btnRegistrationForm = findViewById(R.id.btn_registration_form);
		ivNewMessage = findViewById(R.id.iv_new_message);
		// A limit of 3 keeps all four pages attached from any position, so page state survives
		// switching tabs.
		viewPager.setOffscreenPageLimit(3);
		layoutRefresh.setColorSchemeResources(R.color.colorAccent);
		layoutRefresh.setOnRefreshListener(

				() -> {
					// The spinner stops at once instead of waiting for the reload. The event
					// carries the fragment of the visible page.
					layoutRefresh.setRefreshing(false);
					EventBus.getDefault().post(new DashboardRefreshEvent(adapter.getItem(viewPager.getCurrentItem())));
					getICareMember(false, openApp);
				}

		);

		viewPager.addOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int i) {
						// Opening the Notifications page clears the stored count and posts 0,
						// which hides the badge through onNotificationCountChange.
						if(i == 3) {
							PreferenceService.getInstance(getContext()).setNotificationCount(0);
							EventBus.getDefault().post(new NotificationCountEvent(0));
						}
						((BaseFragment) adapter.getItem(i)).sendTrackingScreen();
						// The loop covers the four tabs the adapter provides and relies on setData
						// having given each tab a custom view. The selected tab gets the primary
						// colour, and the rest get light grey.
						for (int x = 0; x < 4; x++) {
							View customTab = tabLayout.getTabAt(x).getCustomView();
							ImageView imageView = customTab.findViewById(R.id.iv_tab);
							TextView textView = customTab.findViewById(R.id.tv_tab);
							if (x == i) {
								imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
								textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
							} else {
								imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorLightGrey));
								textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLightGrey));

							}
						}
					}

					@Override
					public void onPageScrolled(int i, float v, int i1) {

					}

					@Override
					public void onPageScrollStateChanged(int i) {

					}
				}

		);

		findViewById(R.id.layout_my_installment).setOnClickListener(this);
		findViewById(R.id.layout_smart_shopping).setOnClickListener(this);
		findViewById(R.id.layout_customer_care).setOnClickListener(this);
		findViewById(R.id.layout_terms_and_conditions).setOnClickListener(this);
		btnRegistrationForm.setOnClickListener(this);

		// Measures the customer-care tile once. The listener removes itself at the first positive
		// height, so later relayouts post no more events.
		final View itemTab = findViewById(R.id.layout_customer_care);
		itemTab.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int height = bottom - top;
				if (height > 0) {
					itemTab.removeOnLayoutChangeListener(this);
					subTabHeight = height;
					EventBus.getDefault().post(new TabChildHeightEvent(subTabHeight));
				}
			}
		});
	}

	/**
	 * The child fragment manager is used when the fragment is added, and the outer manager
	 * otherwise.
	 */
	private void setData() {
		FragmentManager fm;
		if (isAdded()) {
			fm = getChildFragmentManager();
		} else {
			fm = getFragmentManager();
		}
		adapter = new MainPagerAdapter(fm);
		viewPager.setAdapter(adapter);
		// setupWithViewPager creates one tab per adapter page, and the loop below then swaps in
		// the icon-and-text tab views.
		tabLayout.setupWithViewPager(viewPager);

		//replace views for tab layout
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null) {
				tab.setCustomView(adapter.getTabView(i));
			}
		}
		// Restores the page saved in onSaveInstanceState, or page 0 on a first start.
		viewPager.setCurrentItem(currentPage);

		// Shows the stored notification count right away, once tab 3's badge view exists.
		int count = PreferenceService.getInstance(getContext()).getNotificationCount();
		onNotificationCountChange(new NotificationCountEvent(count));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to the page currently shown.
		Fragment viewFragment = adapter.getItem(viewPager.getCurrentItem());
		viewFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_my_installment:
				MOVIMemberApp.getInstance().startActivity(MyInstallmentActivity.class, null);
				break;
			case R.id.layout_smart_shopping:
				BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
				// This tile only shows a maintenance message dialog.
				InformationDialog.newInstance(activity, getString(R.string.notifications), getString(R.string.maintenance_error_message), 0)
						.show(currentActivity.getSupportFragmentManager(), "dialog");
				break;
			case R.id.layout_customer_care:
				MOVIMemberApp.getInstance().startActivity(CustomerCareActivity.class, null);
				break;
			case R.id.layout_terms_and_conditions:
				Bundle bundle = new Bundle();
				bundle.putString("Title", getString(R.string.terms_and_conditions));
				bundle.putString("Type", "terms_and_conditions");
				MOVIMemberApp.getInstance().startActivity(TermsAndConditionsMenuActivity.class, bundle);
				break;
			// If a nearby ticket was already created, it is opened. Otherwise, with location off
			// or no provider available, system location settings open. Else a ticket is created
			// for the first nearby record carrying user info, and nothing happens when none does.
			case R.id.btn_fs_nearby: {
				if (ticketNearby != null) {
					Bundle extras = new Bundle();
					extras.putLong("TicketId", ticketNearby.getTicketId());
					MOVIMemberApp.getInstance().startActivity(DetailTicketActivity.class, extras);
				} else {
					SmartLocation.LocationControl location = SmartLocation.with(MOVIMemberApp.getInstance()).location();
					if (!location.state().locationServicesEnabled() || !location.state().isAnyProviderAvailable()) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						MOVIMemberApp.getInstance().getCurrentActivity().startActivity(intent);
					} else {
						FieldSale fieldSale = null;
						if (nearby != null && Utils.isNotEmpty(nearby.getRecords())) {
							for (Nearby.Record record : nearby.getRecords()) {
								if (record.getSource() != null && record.getSource().getUserInfo() != null) {
									fieldSale = record.getSource().getUserInfo();
									break;
								}
							}
						}
						if (fieldSale != null) {
							actionCreateTicketNearby(fieldSale);
						}
					}
				}
			}
				break;
			// The member is fetched again before acting, behind a progress dialog, so the decision
			// uses fresh data.
			case R.id.btn_registration_form: {
				final UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
				if (user == null) return;
				long organizationId = user.getOrganizationId();
				long userId = user.getId();
				MOVIMemberApp.getInstance().showProgressDialog();
				ApiService.getB2BApi().getICareMember(organizationId, userId)
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.map(response -> response.getData())
						.subscribe(iCareMember -> {//onNext
							MOVIMemberApp.getInstance().setICareMember(iCareMember);
							MOVIMemberApp.getInstance().hideProgressDialog();
							// checkAddToOrder runs with an empty product. Failure shows the
							// organization-disabled message with the support phone number.
							AppUtils.checkAddToOrder(new Product(), new Callback<Void>() {
								@Override
								public void onSuccess(Void response) {
									// The branch depends on the button text set by the banner
									// code, so any change to those labels must match these
									// comparisons.
									String title = btnRegistrationForm.getText().toString();
									if(title.equalsIgnoreCase(getString(R.string.create_registration_form))) {
										Bundle params = new Bundle();
										params.putSerializable("ICareMember", iCareMember);
										params.putBoolean("CreateFakeOrder", true);
										if(MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn"))
											MOVIMemberApp.getInstance().startActivity(NewICareMemberNewActivity.class, params);
										else
											MOVIMemberApp.getInstance().startActivity(NewICareMemberActivity.class, params);
									} else if(title.equalsIgnoreCase(getString(R.string.create_order))) {
										// The banner is hidden once the user moves on to create an
										// order.
										layoutRegistrationForm.setVisibility(View.GONE);
										MOVIMemberApp.getInstance().startActivity(CreateOrderActivity.class);
									} else if(title.equalsIgnoreCase(getString(R.string.contacts))) {
										Bundle bundle = new Bundle();
										bundle.putInt("CategoryId", 10);
										MOVIMemberApp.getInstance().startActivity(ListIssueActivity.class, bundle);
									} else {
										// The remaining case is the "view" label. Without a
										// new-message marker it offers the options dialog; with
										// one it opens the comment screen.
										if(ivNewMessage.getVisibility() == View.GONE) {
											showDialogRegistrationFormOptions();
										} else {
											Bundle params = new Bundle();
											params.putLong("ICareMemberId", iCareMember.getId());
											params.putString("FullName", iCareMember.getFullName());
											MOVIMemberApp.getInstance().startActivity(CommentICareMemberActivity.class, params);
											// Posting a null notification locally resets the
											// banner to the pending text and hides the marker.
											onReceiveNotificationComment(new NotificationCommentEvent(null));
										}
									}
								}

								@Override
								public void onFailed(Throwable throwable) {
									MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_organization_disable, MOVIMemberApp.getInstance().getCSPhoneNumber()));
								}
							});

						}, e -> {//onError
							MOVIMemberApp.getInstance().hideProgressDialog();
							MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
						});
			}
			break;
		}
	}

	/**
	 * Item 0 opens the form for editing, and item 1 opens the member's comment screen. Both read
	 * the iCareMember and registrationForm fields last stored by the fetch paths.
	 */
	private void showDialogRegistrationFormOptions() {
		String[] items = {getContext().getString(R.string.registration_form), getContext().getString(R.string.view_messages)};
		new androidx.appcompat.app.AlertDialog.Builder(getContext())
				.setTitle(R.string.options)
				.setItems(items, (dialogInterface, pos) -> {
					// One bundle per tap, filled only by the branch that runs.
					Bundle params = new Bundle();
					switch (pos) {
						case 0:
							// Editing is refused when either the member or the loaded form is in
							// state pre_approved or in_progress. The dialog offers to send a
							// message instead.
							if("pre_approved".equalsIgnoreCase(iCareMember.getState()) ||
									"in_progress".equalsIgnoreCase(iCareMember.getState()) ||
									(registrationForm != null && "pre_approved".equalsIgnoreCase(registrationForm.getState())) ||
									(registrationForm != null && "in_progress".equalsIgnoreCase(registrationForm.getState()))) {
								new AlertDialog.Builder(getContext())
										.setTitle(R.string.message)
										.setMessage(R.string.registration_form_can_not_edit)
										.setNegativeButton(R.string.close, null)
										.setPositiveButton(R.string.send_message, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												params.putLong("ICareMemberId", iCareMember.getId());
												params.putString("FullName", iCareMember.getFullName());
												MOVIMemberApp.getInstance().startActivity(CommentICareMemberActivity.class, params);
											}
										})
										.show();
							} else {
								params.putSerializable("ICareMember", iCareMember);
								// AccountRequest is true when no registration form was loaded.
								params.putBoolean("AccountRequest", registrationForm == null);
								if(MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn"))
									MOVIMemberApp.getInstance().startActivity(NewICareMemberNewActivity.class, params);
								else
									MOVIMemberApp.getInstance().startActivity(NewICareMemberActivity.class, params);
							}
							break;
						case 1:
							params.putLong("ICareMemberId", iCareMember.getId());
							params.putString("FullName", iCareMember.getFullName());
							MOVIMemberApp.getInstance().startActivity(CommentICareMemberActivity.class, params);
							break;
					}
				})
				.show();
	}

	/**
	 * The created ticket is kept in ticketNearby, so the next tap on the nearby button opens it
	 * instead of creating another.
	 */
	private void actionCreateTicketNearby(final FieldSale fieldSale) {
		MOVIMemberApp.getInstance().showProgressDialog();
		String title = getString(R.string.nearby_fieldsale_title);
		String description = getString(R.string.nearby_fieldsale_tdescription);
		MagentoService.getInstance().createTicket(title, description, null, null, null, TicketType.FIELDSALES_NEAR_BY, null, fieldSale.getUserId(), new Callback<TicketModel>() {
			@Override
			public void onSuccess(TicketModel response) {
				ticketNearby = response;
				MOVIMemberApp.getInstance().hideProgressDialog();
			}

			@Override
			public void onFailed(Throwable throwable) {
				MOVIMemberApp.getInstance().hideProgressDialog();
				MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
			}
		});
	}

	public Fragment getCurrentFragment() {
		// Returns the adapter's own instance for the selected index.
		return adapter.getItem(viewPager.getCurrentItem());
	}

	@Override
	public String getScreenName() {
		return "HomeScreen";
	}

	/**
	 * Creates its four pages up front and serves them from a fixed array. The image and title
	 * arrays are index-aligned with it, so page i uses entry i of each.
	 */
	private class MainPagerAdapter extends FragmentPagerAdapter {
		private BaseFragment[] fragments = new BaseFragment[4];
		private int[] imageResId = new int[]{R.drawable.ic_m_icon_64, R.drawable.ic_m_icon_06, R.drawable.ic_m_icon_07, R.drawable.ic_m_icon_27};
		private int[] titleResId = new int[]{R.string.overall, R.string.my_order, R.string.products, R.string.notifications};

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments[0] = OverallFragment.newInstance();
			fragments[1] = MyOrderFragment.newInstance();
			fragments[2] = ProductsFragment.newInstance();
			fragments[3] = NotificationFragment.newInstance();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		/**
		 * Inflates a tab with the title and icon for the given position. Tab 0 starts highlighted
		 * to match the initial page and reports its height once. Tab 3 also supplies the
		 * notification badge view.
		 */
		View getTabView(int pos) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null, false);
			TextView textView = view.findViewById(R.id.tv_tab);
			textView.setText(titleResId[pos]);
			ImageView imageView = view.findViewById(R.id.iv_tab);
			imageView.setImageResource(imageResId[pos]);
			if (pos == 0) {
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						int height = bottom - top;
						if (height > 0) {
							// The listener removes itself at the first positive height, so
							// tabHeight is set and posted once per tab view.
							v.removeOnLayoutChangeListener(this);
							tabHeight = height;
							EventBus.getDefault().post(new TabHeightEvent(tabHeight));
						}
					}
				});
				imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
			}
			if(pos == 3) {
				tvNotificationCount = view.findViewById(R.id.tv_gadget);
			}
			return view;
		}
	}

}
