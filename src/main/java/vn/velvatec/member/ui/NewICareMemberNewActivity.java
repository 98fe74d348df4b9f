/*
 * Runs a multi-step signup screen that builds one ICareMemberBody, walks the user through seven
 * step fragments on the back stack, and submits the body to the B2B API. setupData picks a load
 * chain from the intent extras (member approval state, then registration form or rejected form,
 * then company detail), and that chain ends in setData, which builds the body once and creates the
 * steps and the timeline. currentPosition follows the back-stack count, and statusSteps holds one
 * status per step for the timeline. actionSubmit chooses create, update or edit, and onDestroy
 * saves unsent input to preferences, Firebase and a Firestore draft.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Comment;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.RegistrationFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.services.retrofit.RetrofitException;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.TimelineAdapter;
import vn.velvatec.member.events.RegistrationFormEvent;
import vn.velvatec.member.fragments.icaremembernew.BaseNewMemberFragment;
import vn.velvatec.member.fragments.icaremembernew.BiometricDetectionFragment;
import vn.velvatec.member.fragments.icaremembernew.CongratulationFragment;
import vn.velvatec.member.fragments.icaremembernew.EmployeeInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.GeneralInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.NewAddressFragment;
import vn.velvatec.member.fragments.icaremembernew.ReferenceContactFragment;
import vn.velvatec.member.fragments.icaremembernew.UploadDocumentsFragment;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.ClosingService;
import vn.velvatec.member.services.FirebaseAnalyticsService;
import vn.velvatec.member.services.GoogleAnalyticsService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.job.UpdateFirebaseJob;
import vn.velvatec.member.utils.AppUtils;

/**
 * PermissionsDispatcher generates NewICareMemberNewActivityPermissionsDispatcher from the
 * annotated methods below; the request and result calls go through that class.
 */
@RuntimePermissions
public class NewICareMemberNewActivity extends BaseActivity {
  /**
   * Index of BiometricDetectionFragment in fragments, the fifth step added in initFragments; the
   * skip rules in nextFragment, the back-stack listener and onBackPressed compare currentPosition
   * with it.
   */
  private static final int BIOMETRICS_POSITION = 4;
  ImageView backBtn;
  public FirebaseFirestore db;
  private final String[] state = new String[]{"Personal Info","Addresses","Contacts","Documents","Submit"};
  private RecyclerView rvTimeline;
  private TimelineAdapter timelineAdapter;
  /**
   * Filled once in initFragments in a fixed order, so a step's index here is also the name of its
   * back-stack entry.
   */
  protected List<BaseNewMemberFragment> fragments = new ArrayList<>();
  /**
   * Set from fm.getBackStackEntryCount() by the back-stack listener. Because the first step is
   * itself on the stack, this is the shown index plus one on the normal path, but equals the shown
   * index once the biometrics entry has been skipped or popped.
   */
  protected int currentPosition = 0;
  /**
   * Every step transaction, pop and back-stack read in this class goes through this one manager.
   */
  FragmentManager fm = getSupportFragmentManager();

  /**
   * Read from the "AccountRequest" extra; it sends an existing member without a form to
   * editAccountRequest and makes setData build the body without the registration-form flag.
   */
  private boolean isAccountRequest;
  private ICareMemberBody iCareMemberBody;
  private ICareMember iCareMember;
  private RegistrationForm registrationForm;
  private RegistrationForm rejectRegistrationForm;
  /**
   * Read from the "CreateFakeOrder" extra; it enables createFakeOrder after a form is created, and
   * lets back leave the first step of a member whose approval is 0.
   */
  private boolean createFakeOrder;
  /**
   * Set once a submit has finished; onDestroy then clears the saved member in preferences and
   * skips the draft job.
   */
  private boolean isSubmitted = false;
  /**
   * One of "Complete", "Active" or "Inactive" per fragment, filled by initStepView and handed to
   * TimelineAdapter; nextFragment and onBackPressed edit it by index.
   */
  private List<String> statusSteps = new ArrayList<>();

  private List<String> relationships;
  /**
   * Set after a new member is created, so onDestroy does not queue another draft save.
   */
  private boolean draftDone = false;
  /**
   * Set when a new member's screen is closed from its first step or the home button; onDestroy
   * then skips the draft job.
   */
  private boolean isUpdated = false;

  /**
   * From the "IsPotential" extra; setupData then goes straight to the rejected form, and setData
   * keeps images and documents and uses the member as creator.
   */
  private boolean isPotential = false;
  /**
   * Firestore document id in iCareMemberDraft, from the "DraftId" extra or set by
   * addDataToFirebase; the draft job and the status updates target it.
   */
  private String draftId;

  /**
   * Set when nextFragment pops the biometrics entry; from then on the shown index equals the
   * back-stack count. It is saved so a recreated screen keeps that offset.
   */
  private boolean isPopped = false;
  /** The submit still waiting for its answer; onDestroy drops it. */
  private Subscription submitSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_icare_member_new);
    MOVIMemberApp.getInstance().setCurrentActivity(this);
    startService(new Intent(this, ClosingService.class));
    db =  FirebaseFirestore.getInstance();

    relationships = Arrays.asList(getString(R.string.spouse), getString(R.string.sibbling_child),
        getString(R.string.parent), getString(R.string.aunt_uncle), getString(R.string.co_worker),
        getString(R.string.neighbor));
    // A fresh start reads the caller's extras; a recreated one reads the same keys from the bundle
    // written by onSaveInstanceState. IsPopped comes only from the bundle, as a fresh screen has
    // popped nothing yet.
    if (savedInstanceState == null) {
      iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
      isAccountRequest = getIntent().getBooleanExtra("AccountRequest", false);
      createFakeOrder = getIntent().getBooleanExtra("CreateFakeOrder", false);
      draftId = getIntent().getStringExtra("DraftId");
      isPotential = getIntent().getBooleanExtra("IsPotential",false);
    } else {
      iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
      isAccountRequest = savedInstanceState.getBoolean("AccountRequest", false);
      createFakeOrder = savedInstanceState.getBoolean("CreateFakeOrder", false);
      draftId = savedInstanceState.getString("DraftId");
      isPotential = savedInstanceState.getBoolean("IsPotential",false);
      isPopped = savedInstanceState.getBoolean("IsPopped",false);
    }
    // Views must exist before setupData, since setData ends in initStepView, which uses
    // rvTimeline.
    findViews();
    setupData();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs after onCreate and reads the same four keys again; IsPotential and IsPopped are read
    // only in onCreate.
    iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
    isAccountRequest = savedInstanceState.getBoolean("AccountRequest", false);
    createFakeOrder = savedInstanceState.getBoolean("CreateFakeOrder", false);
    draftId = savedInstanceState.getString("DraftId");
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keys match those read back in onCreate and onRestoreInstanceState.
    outState.putSerializable("ICareMember", iCareMember);
    outState.putBoolean("AccountRequest", isAccountRequest);
    outState.putBoolean("CreateFakeOrder", createFakeOrder);
    outState.putString("DraftId", draftId);
    outState.putBoolean("IsPotential",isPotential);
    outState.putBoolean("IsPopped",isPopped);
  }

  private void findViews() {
    rvTimeline = findViewById(R.id.rv_timeline);
  }

  @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void initAskPermission() {
    }

  @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  public void showDeniedPermission() {
      // Each denial asks again through the generated dispatcher, so the request repeats until both
      // are granted or the user picks never ask again.
      NewICareMemberNewActivityPermissionsDispatcher.initAskPermissionWithPermissionCheck(this);
  }

  @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  public void showNeverAskPermission() {
    int dialogMessage = 0;
    int titleMessage = 0;

    // AppUtils.checkPermissions returns a string that is matched against the two permission names;
    // other values leave both resource ids at 0.
    String type = AppUtils.checkPermissions(this, Arrays.asList(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));

    switch (type) {
      case Manifest.permission.CAMERA:
        dialogMessage = R.string.dialog_message_enable_camera;
        titleMessage = R.string.enable_camera;
        break;
      case Manifest.permission.WRITE_EXTERNAL_STORAGE:
        dialogMessage = R.string.dialog_message_enable_storage;
        titleMessage = R.string.enable_storage;
        break;
    }

    new AlertDialog.Builder(this)
        .setTitle(R.string.message)
        .setMessage(dialogMessage)
        .setNegativeButton(titleMessage, (dialog, which) -> {
          // Opens this app's details page in system settings, addressed by a "package:" URI, so
          // the user can turn the permission on there; a failure to start it is only printed.
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Uri uri = Uri.parse("package:" + getPackageName());
          intent.setData(uri);
          try {
            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        })
        .setCancelable(true)
        .show();
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the result to the generated dispatcher, which calls the granted, denied or
    // never-ask-again method.
    NewICareMemberNewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }


  private void setupData() {
    // A potential member goes straight to the rejected form, which reads iCareMember's id and so
    // needs the "ICareMember" extra. An existing member is fetched again for its approval state,
    // and a new member builds its empty body at once. Each chain ends in setData.
    if (isPotential){
      loadRejectedRegistrationForm();
    }
    else
    if (iCareMember != null) {
      loadICareMemberFromServer();
    }
    else {
      setData(null, null);
    }
    // The country list is requested only when none is stored in preferences yet.
    if (!PreferenceService.getInstance(this).hasCountry()) {
      MagentoService.getInstance().getListCountry(null);
    }
    // Runs on each setupData, so the camera and storage prompt shows on every start until granted.
    NewICareMemberNewActivityPermissionsDispatcher.initAskPermissionWithPermissionCheck(this);
  }

  private void loadICareMemberFromServer() {
    if (iCareMember == null) {
      return;
    }
    showProgress();
    // The parameter of the success lambda shadows the field; the server copy replaces the field
    // before the approval value picks the next step.
    ApiService.getB2BApi().getICareMember(iCareMember.getOrganizationId(), iCareMember.getCustomerId())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .map(B2BResponse::getData)
        .subscribe(iCareMember -> {
          this.iCareMember = iCareMember;
          // Approval 2 closes the screen and posts RegistrationFormEvent; 1 loads the existing
          // form; 0 loads the rejected form; any other value goes straight to the company detail
          // with neither form.
          if (iCareMember.getICareFormApproved() == 2) {
            EventBus.getDefault().post(new RegistrationFormEvent());
            finish();
          } else if (iCareMember.getICareFormApproved() == 1) {
            loadRegistrationForm();
          } else if (iCareMember.getICareFormApproved() == 0) {
            loadRejectedRegistrationForm();
          } else {
            loadCompanyDetailFromServer(iCareMember.getOrganizationId());
          }
        }, e -> showError(e.getMessage(), getString(R.string.retry), view -> loadICareMemberFromServer()));
  }

  private void loadRejectedRegistrationForm() {
    // Both success and failure go on to the company detail. On failure rejectRegistrationForm
    // stays null and setData builds the body from the member alone.
    ApiService.getB2BApi().getRejectRegistrationForm(iCareMember.getId())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .map(B2BResponse::getData)
        .subscribe(rejectRegistrationForm -> {
              this.rejectRegistrationForm = rejectRegistrationForm;
              loadCompanyDetailFromServer(iCareMember.getOrganizationId());
            },
            e -> {
              loadCompanyDetailFromServer(iCareMember.getOrganizationId());
            });
  }

  private void loadRegistrationForm() {
    ApiService.getB2BApi().getRegistrationForm(iCareMember.getId())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .map(B2BResponse::getData)
        .subscribe(registrationForm -> {
          this.registrationForm = registrationForm;
          loadCompanyDetailFromServer(iCareMember.getOrganizationId());
        }, e -> {
          // Only a member without a form (404) goes on with registrationForm null, so setData and
          // actionSubmit follow the no-form path. Any other failure offers a retry, as a submit
          // without the form would create a second one.
          if (e instanceof RetrofitException && ((RetrofitException) e).getResponse() != null
              && ((RetrofitException) e).getResponse().code() == 404) {
            loadCompanyDetailFromServer(iCareMember.getOrganizationId());
          } else {
            showError(e.getMessage(), getString(R.string.retry), view -> loadRegistrationForm());
          }
        });
  }

  private void loadCompanyDetailFromServer(final long organizationId) {
    showProgress();
    // The map step turns an inactive company into an error, so the user sees "Customer is disable"
    // with a retry instead of the steps.
    ApiService.getB2BApi().getCompanyDetailByOrgId(organizationId)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .map(response -> {
          Company company = response.getCompany();
          if (!company.isActive()) {
            throw new RuntimeException("Customer is disable");
          }
          return company;
        })
        .subscribe(company -> {
          showContent();
          // Passes the field, which loadICareMemberFromServer may have replaced with the server
          // copy.
          setData(iCareMember, company);
        }, e -> {
          showError(e.getMessage(), getString(R.string.retry), view -> loadCompanyDetailFromServer(organizationId));
        });
  }

  @Override
  public void onDestroy() {
    // If action submit success, do not save to shared preference
    if (isSubmitted) {
      PreferenceService.getInstance(this).setNewICareMember(null);
    } else {
      // A draft is kept in preferences only for a brand-new member with a non-empty full name.
      if (iCareMember == null && iCareMemberBody != null && Utils.isNotEmpty(iCareMemberBody.getFullName()))
        PreferenceService.getInstance(this).setNewICareMember(iCareMemberBody);
    }
    // save data to firebase
    updateFirebase();
    // save data to firestore
    if (!draftDone && iCareMember == null && !isSubmitted && !isUpdated) {
      // Pulls the shown step's input into the body before it is turned to JSON for the job.
      getCurrentFragment().saveData();
      UpdateFirebaseJob job = new UpdateFirebaseJob();
      job.runJobImmediately(new Gson().toJson(getICareMemberBody()), draftId);
    }
    // A submit answered after this point would reach the steps of a screen that is gone.
    if (submitSubscription != null) {
      submitSubscription.unsubscribe();
    }
    super.onDestroy();
  }

  /**
   * Six localized labels built in onCreate; the list is fixed size, so callers cannot add or
   * remove entries.
   */
  public List<String> getRelationships() {
    return relationships;
  }

  /**
   * Builds the body only while iCareMemberBody is null, so a later call keeps the body and its
   * input and only refreshes store, website and pre-order note before building the steps.
   */
  protected void setData(ICareMember iCareMember, Company company) {

    UserModel user = MOVIMemberApp.getInstance().getCurrentUser();

    if (iCareMemberBody == null) {
      if (iCareMember != null) {
        // With a registration form, the body comes from the member and that form and is flagged as
        // a form.
        if (registrationForm != null) {
          iCareMemberBody = new ICareMemberBody(iCareMember, registrationForm);
          iCareMemberBody.setRegistrationForm(true);
        } else {
          // Without a form and not an account request, a rejected form seeds the body when
          // present. Otherwise the member is copied with addresses and contacts cleared, and
          // images and documents cleared unless potential, so they are entered again.
          if (!isAccountRequest) {
            if (rejectRegistrationForm == null) {
              iCareMemberBody = new ICareMemberBody(iCareMember);
              iCareMemberBody.setRegistrationForm(!isAccountRequest);
              if (!isPotential && Utils.isNotEmpty(iCareMemberBody.getImages())) {
                iCareMemberBody.getImages().clear();
              }
              iCareMemberBody.getAddresses().clear();
              iCareMemberBody.setEdit(false);
              iCareMemberBody.getContacts().clear();
              if (!isPotential && Utils.isNotEmpty(iCareMemberBody.getDocuments())) {
                iCareMemberBody.getDocuments().clear();
              }
            } else {
              iCareMemberBody = new ICareMemberBody(iCareMember, rejectRegistrationForm, true, isPotential);
              iCareMemberBody.setRegistrationForm(!isAccountRequest);
            }

          } else {
            iCareMemberBody = new ICareMemberBody(iCareMember);
            iCareMemberBody.setRegistrationForm(!isAccountRequest);
          }
        }

        // Set created user
        if (user != null) {
          iCareMemberBody.setCreatedByFullName(user.getFullName());
          iCareMemberBody.setCreatedByUserName(user.getEmail());
          iCareMemberBody.setCreatedByUserRole("ICM");
          iCareMemberBody.setCreatedBy(user.getId());
        }
        // Set created user is ICM. Potential
        if (isPotential) {
          iCareMemberBody.setCreatedByFullName(iCareMember.getFullName());
          iCareMemberBody.setCreatedByUserName(iCareMember.getEmail());
          iCareMemberBody.setCreatedByUserRole("ICM");
          iCareMemberBody.setCreatedBy(iCareMember.getId());
        }
      } else {
        // A brand-new member starts empty, or from the body the app object holds when there is
        // one, and is never flagged as a registration form.
        iCareMemberBody = new ICareMemberBody();
        if (MOVIMemberApp.getInstance().getiCareMemberBody() != null) {
          iCareMemberBody = MOVIMemberApp.getInstance().getiCareMemberBody();
        }
        iCareMemberBody.setRegistrationForm(false);
      }
      // The company from the server is set only when the body has none, so a seeded body keeps its
      // own.
      if (iCareMemberBody.getCompany() == null) {
        iCareMemberBody.setCompany(company);
      }
    }

    // With a user, store and website are looked up in preferences by the user's ids; without one,
    // the app object's defaults are used.
    if (user != null) {
      iCareMemberBody.setStore(PreferenceService.getInstance(this).getStoreById(user.getStoreId()));
      iCareMemberBody.setWebsite(PreferenceService.getInstance(this).getWebsiteById(user.getWebsiteId()));
    } else {
      iCareMemberBody.setWebsite(MOVIMemberApp.getInstance().getWebsite());
      iCareMemberBody.setStore(MOVIMemberApp.getInstance().getStore());
    }

    if (Utils.isNotEmpty(getIntent().getStringExtra("PreOrderNote"))) {
      iCareMemberBody.setPreOrderNoteStr(getIntent().getStringExtra("PreOrderNote"));
    }

    // Steps must exist before initStepView, which makes one status for each.
    initFragments();
    initStepView();
  }
  /**
   * Moves to the step at index currentPosition, skipping biometrics when EKYC is not needed or it
   * was already popped. Example with skip biometrics: from the biometrics step (count 5) the entry
   * "4" is popped and step 5 is pushed as "5", leaving "0","1","2","3","5". From step 5, count 5
   * and isPopped move currentPosition to 6, and the last step is shown.
   */
  public void nextFragment() {
    MOVIMemberApp.getInstance().hideSoftKeyboard();
    MOVIMemberApp.getInstance().hideProgressDialog();
    Log.d("StepFlow","nextFragment - currentPosition - " + currentPosition);
    // Skip the biometrics step once it has been popped from the back stack
    boolean isTriggerBiometrics = false;
    // Once biometrics has been popped, count and shown index agree, so the position is moved one
    // past the shown step and its status is marked complete.
    if(iCareMemberBody!=null && iCareMemberBody.isSkipBiometrics() && isPopped){
      if(currentPosition < fragments.size() && currentPosition >= BIOMETRICS_POSITION){
        Log.d("StepFlow","Trigger isSkipBiometrics");
        statusSteps.set(currentPosition-1,"Complete");
        currentPosition++;
        isTriggerBiometrics = true;
      }
    }

    // Pops the biometrics entry by its name, inclusive; the pop and the push below are both queued
    // and run in that order.
    if(iCareMemberBody!=null && iCareMemberBody.isSkipBiometrics() && currentPosition < fragments.size()){
      if(fragments.get(currentPosition-1) instanceof  BiometricDetectionFragment){
        Log.d("StepFlow","Trigger pop");
        isPopped = true;
        fm.popBackStack(String.valueOf(currentPosition-1), FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
    }
    // With no EKYC, moving on from the reference step (currentPosition 4) marks index 3 complete
    // and pushes step 5, so biometrics is never shown.
    if(iCareMemberBody!=null && !iCareMemberBody.isNeedEKYC() && !isTriggerBiometrics){
      if(currentPosition < fragments.size() && currentPosition >= BIOMETRICS_POSITION) {
        Log.d("StepFlow","Trigger isNeedEKYC");
        statusSteps.set(currentPosition-1,"Complete");
        currentPosition++;
      }
    }
    // The entry is named with the step index so initStepView and popBackStack can find it by name.
    addFragment(fragments.get(currentPosition),String.valueOf(currentPosition));
    statusSteps.set(currentPosition-1,"Complete");
    statusSteps.set(currentPosition,"Active");
    // The last step is marked complete rather than active, and the home button is hidden there.
    if(currentPosition == fragments.size()-1){
      statusSteps.set(currentPosition,"Complete");
    }else{
      statusSteps.set(currentPosition,"Active");
    }
    setupStepView();

    if (currentPosition == fragments.size()-1) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

  }

  private void initFragments(){
    fm.addOnBackStackChangedListener(() -> {
      // Runs after each committed push or pop. The shown step is normally currentPosition - 1;
      // past biometrics on a skip path it is currentPosition, because one index is missing from
      // the stack.
      currentPosition = fm.getBackStackEntryCount();
      Log.d("StepFlow","fm.getBackStackEntryCount() currentPosition - " + currentPosition);
        if(currentPosition-1 < fragments.size()) {
          if(iCareMemberBody!=null && currentPosition < fragments.size()) {
            if (iCareMemberBody.isSkipBiometrics() && isPopped || !iCareMemberBody.isNeedEKYC()) {
              if (currentPosition > BIOMETRICS_POSITION) {
                setTitle(fragments.get(currentPosition).getTitle());
                return;
              }
            }
          }
          setTitle(fragments.get(currentPosition-1).getTitle());
        }
    });
    fragments.add(new GeneralInformationFragment());
    fragments.add(new EmployeeInformationFragment());
    fragments.add(new NewAddressFragment());
    fragments.add(new ReferenceContactFragment());
    fragments.add(new BiometricDetectionFragment());
    fragments.add(new UploadDocumentsFragment());
    fragments.add(new CongratulationFragment());

    // The first step is named "0" and put on the back stack, so the count is 1 while it shows.
    // onBackPressed treats currentPosition 1 as the first step and finishes instead of popping.
    // A recreated activity gets its steps back from the fragment manager, and only takes the
    // count and the shown step's title from it.
    if (fm.getBackStackEntryCount() == 0) {
      addFragment(fragments.get(0),"0");
    } else {
      currentPosition = fm.getBackStackEntryCount();
      setTitle(getCurrentFragment().getTitle());
    }
  }

  /**
   * The single body built in setData; each submit path, the draft saves and onDestroy read it.
   */
  public ICareMemberBody getICareMemberBody() {
    return iCareMemberBody;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Hands results of launched activities to the shown step.
    BaseNewMemberFragment fragment = getCurrentFragment();
    if (fragment != null) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  public BaseNewMemberFragment getCurrentFragment(){
    // Whatever occupies layout_container; it is null until the first step's transaction has run.
    return (BaseNewMemberFragment) fm.findFragmentById(R.id.layout_container);
  }

  public void addFragment(BaseNewMemberFragment fragment){
    // Adds an unnamed back-stack entry; initStepView parses entry names as step indexes.
    fm.beginTransaction().replace(R.id.layout_container, fragment).addToBackStack(null).commit();
  }

  public void addFragment(BaseNewMemberFragment fragment,String title){
    // The name is the step index that popBackStack and initStepView look up.
    fm.beginTransaction().replace(R.id.layout_container, fragment).addToBackStack(title).commit();
  }

  @Override
  public void onBackPressed() {
    if (getCurrentFragment() != null) {
      // Saves the shown step's input into the body before it is popped or the screen closes.
      getCurrentFragment().saveData();
    }
    // Pops when past the first step and not on the last step of the normal path (count 7).
    // Example: showing index 2 with count 3 makes index 1 active and 2 inactive. On a skip path
    // showing index 5 with count 5, indexes 5 and 4 become inactive and 3 active.
    if (currentPosition > 1 && currentPosition != fragments.size()) {
      if(iCareMemberBody.isSkipBiometrics() && isPopped || !iCareMemberBody.isNeedEKYC()) {
        if (currentPosition >= BIOMETRICS_POSITION) {
          statusSteps.set(currentPosition, "Inactive");
        }
      }
      statusSteps.set(currentPosition-2,"Active");
      statusSteps.set(currentPosition-1,"Inactive");
      setupStepView();
      super.onBackPressed();
    }else{

      // A member with approval 0 cannot leave the first step by back unless CreateFakeOrder was
      // passed.
      if (this.iCareMember != null && this.iCareMember.getICareFormApproved() == 0) {
        if (!createFakeOrder) {
          return;
        }
      }

      if (currentPosition == fragments.size()) {
        finish();
      } else {
        // Marking a new member updated keeps onDestroy from queuing its draft job.
        if(iCareMember == null){
          isUpdated = true;
        }
        finish();
      }

    }
  }

  /**
   * Picks the request from the loaded state: a new member is created; an existing member with an
   * active organization gets its form updated, or else a form created or, for an account request,
   * the member edited. An inactive organization shows a message with the support phone number.
   */
  public void actionSubmit() {
    MOVIMemberApp.getInstance().showProgressDialog();
    getCurrentFragment().btnContinue.startIndeterminateProgress();
    ICareMemberBody body = getICareMemberBody();
    if (iCareMember != null) {
      if (iCareMember.isOrganizationActive()) {
        if (registrationForm == null) {
          if (isAccountRequest) {
            editAccountRequest();
          } else {
            createRegistrationForm(body);
          }
        } else {
          updateRegistrationForm(body);
        }
      } else {
        MOVIMemberApp.getInstance().hideProgressDialog();
        MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_organization_disable, MOVIMemberApp.getInstance().getCSPhoneNumber()));
      }
    } else {
      createNewICareMember(body);
    }
  }

  private void editAccountRequest() {
    // The button is idled before the request, so it shows no progress during this call.
    getCurrentFragment().btnContinue.idle();
    long id = iCareMember.getId();
    // Sends the field body, and the screen moves on only after a success.
    submitSubscription = ApiService.getB2BApi().updateICareMemberOptimize(id, iCareMemberBody)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
              MOVIMemberApp.getInstance().hideProgressDialog();
              getCurrentFragment().btnContinue.idle();
              nextFragment();
              EventBus.getDefault().post(new RegistrationFormEvent());
              updateDocumentsPosition(iCareMember.getId());
            },
            e -> {
              MOVIMemberApp.getInstance().hideProgressDialog();
              getCurrentFragment().btnContinue.idle();
              MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            });

  }

  private void createRegistrationForm(ICareMemberBody body) {
    submitSubscription = ApiService.getB2BApi().createRegistrationFormOptimize(new RegistrationFormBody(body, true))
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
              MOVIMemberApp.getInstance().hideProgressDialog();
              getCurrentFragment().btnContinue.idle();
              if (response.getCode() == 200) {
                // Analytics record the onboarding only when the stored environment is production.
                if (PreferenceService.getInstance().getEnvironment() == BuildVersion.PRODUCTION) {
                  GoogleAnalyticsService.getInstance().trackingOnboardSuccess(body.getSocialId());
                  FirebaseAnalyticsService.getInstance(this).trackingOnBoardSuccess(body.getSocialId());
                }
                 // Moving on, the event, the greeting comment, the order and the document
                 // positions all run only on code 200; other codes show the response text.
                 nextFragment();
                 EventBus.getDefault().post(new RegistrationFormEvent());
                 createCommentHi(iCareMember.getId(), iCareMember.getCustomerId(), iCareMember.getFullName());
                 createFakeOrder();
                 updateDocumentsPosition(response.getData().getId());
              } else {
                MOVIMemberApp.getInstance().showSnackBarMessage(response.toString());
              }
            },
            e -> {
              getCurrentFragment().btnContinue.idle();
              MOVIMemberApp.getInstance().hideProgressDialog();
              MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            });
  }

  private void createFakeOrder() {
    if (createFakeOrder) {
      // The user id is the signed-in user's, else the member's customer id for a potential member,
      // else 0. The permanent address's city is sent as the post code argument.
      long userId = 0;
      if (MOVIMemberApp.getInstance().getCurrentUser() != null) {
        userId = MOVIMemberApp.getInstance().getCurrentUser().getId();
      }else{
        if(isPotential)
          userId = iCareMember.getCustomerId();
      }
      String customerPostCode = null;
      Long addressId = null;
      if (iCareMemberBody != null && iCareMemberBody.getPermanentAddress() != null) {
        customerPostCode = iCareMemberBody.getPermanentAddress().getCity();
        addressId = iCareMemberBody.getIcareAddressId();
      }
      MagentoService.getInstance().createFakeOrder(userId, customerPostCode, addressId, null);
    }
  }

  private void createCommentHi(long icmId, long customerId, String customerName) {
    // Posts a comment with the submitted-form text, authored by the member as "ICM"; both outcomes
    // are ignored, so a failure does not affect the flow.
    Comment comment = new Comment(getString(R.string.submitted_form), customerId, customerName, "ICM", null);
    ApiService.getB2BApi().comment(icmId, comment)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(com -> {
        }, e -> {
        });
  }

  private void updateRegistrationForm(ICareMemberBody body) {
    getCurrentFragment().btnContinue.startIndeterminateProgress();
    // Needs registrationForm, which actionSubmit checks before choosing this path.
    submitSubscription = ApiService.getB2BApi().updateRegistrationFormOptimize(registrationForm.getId(), new RegistrationFormBody(body, true))
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
              if (response.getCode() == 200) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                getCurrentFragment().btnContinue.idle();
                nextFragment();
                EventBus.getDefault().post(new RegistrationFormEvent());
                updateDocumentsPosition(registrationForm.getId());
              } else {
                MOVIMemberApp.getInstance().hideProgressDialog();
                getCurrentFragment().btnContinue.idle();
                MOVIMemberApp.getInstance().showSnackBarMessage(response.toString());
              }
            },
            e -> {
              MOVIMemberApp.getInstance().hideProgressDialog();
              getCurrentFragment().btnContinue.idle();
              MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            });
  }

  private void createNewICareMember(final ICareMemberBody body) {
    // A new member is recorded as creating itself, from the body's own name and email.
    body.setCreatedByFullName(body.getFullName());
    body.setCreatedByUserRole("ICM");
    body.setCreatedByUserName(body.getEmail());
    if (Utils.isNotEmpty(getIntent().getStringExtra("PreOrderNote"))) {
      body.setPreOrderNoteStr(getIntent().getStringExtra("PreOrderNote"));
    }
    submitSubscription = ApiService.getB2BApi().createNewICareMemberOptimize(body)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
              getCurrentFragment().btnContinue.idle();
              if (response.getCode() == 200) {
                ICareMember data = response.getData();
                if (data != null) {
                  createCommentHi(data.getId(), data.getCustomerId(), data.getFullName());
                }
                // Storing the returned member makes iCareMember non-null, so onDestroy skips the
                // preference and draft saves that apply only to new members.
                getIcmFromSuccess(data);
                isSubmitted = true;
                MOVIMemberApp.getInstance().hideProgressDialog();
                nextFragment();
                draftDone = true;
                // A Firestore draft is marked done only when this screen came from or made one.
                if (Utils.isNotEmpty(draftId)) {
                  updateStatusToFirestore(body);
                }
                // The id is 0 when the response has no data.
                updateDocumentsPosition(data != null ? data.getId() : 0);
              } else {
                getCurrentFragment().btnContinue.idle();
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(response.toString());
              }
            },
            e -> {
              getCurrentFragment().btnContinue.idle();
              MOVIMemberApp.getInstance().hideProgressDialog();
              MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            });
  }

  private void showDialogCreateSuccess(final ICareMember data) {
    new androidx.appcompat.app.AlertDialog.Builder(this)
        .setTitle(R.string.message)
        .setCancelable(false)
        .setIcon(R.drawable.fireworks)
        .setMessage(R.string.message_register_icm_success)
        .setPositiveButton(R.string.ok, (dialog, which) -> {
          // Returns the member to the caller with RESULT_OK; isSubmitted makes onDestroy clear the
          // saved preference copy.
          Intent i = new Intent();
          i.putExtra("ICareMember", data);
          setResult(RESULT_OK, i);
          isSubmitted = true;
          finish();
        }).show();
  }

  /**
   * Null for a brand-new member until createNewICareMember succeeds.
   */
  public ICareMember getICareMember() {
    return iCareMember;
  }

  public boolean isCreateFakeOrder() {
    return createFakeOrder;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Past the first step, home acts as back. On the first step it closes at once, without the
      // approval-0 guard in onBackPressed, marking a new member updated so no draft job runs.
      if (currentPosition > 1) {
        onBackPressed();
      }else{
        if(iCareMember == null){
          isUpdated = true;
        }
        finish();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void updateDocumentsPosition(long icmId) {
    // Sends positions only when the body has some; success and failure are both ignored.
    if (Utils.isNotEmpty(iCareMemberBody.getDocumentPositions())) {
      B2BService.getInstance().updateDocumentsPosition(iCareMemberBody.getDocumentPositions(), new Callback<Void>() {
        @Override
        public void onSuccess(Void result) {

        }

        @Override
        public void onFailed(Throwable error) {

        }
      });
    }
  }

  private void initStepView() {
    // One status per fragment; the shown step is Active and the steps before it Complete. That is
    // the first step, or in a recreated activity the step whose index names the top entry.
    int shown = currentPosition == 0 ? 0 : Integer.parseInt(fm.getBackStackEntryAt(currentPosition - 1).getName());
    for (int i = 0; i < fragments.size(); i++) {
      if(i==shown){
        statusSteps.add(i == fragments.size()-1 ? "Complete" : "Active");
      }else{
        statusSteps.add(i < shown ? "Complete" : "Inactive");
      }
    }
    timelineAdapter = new TimelineAdapter(this,statusSteps);
    rvTimeline.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
    rvTimeline.setAdapter(timelineAdapter);
    setupStepView();
  }

  private void setupStepView(){
    // Gives the adapter the current list and swaps it back in so the timeline redraws with the
    // edited statuses.
    timelineAdapter.setData(statusSteps);
    rvTimeline.swapAdapter(timelineAdapter,false);
  }

  private void getIcmFromSuccess(ICareMember icareMember) {
    iCareMember = icareMember;
  }

  /**
   * Returns the stored member with RESULT_OK and marks the submit done before closing, so
   * onDestroy clears the saved copy.
   */
  public void submitSuccess() {
    Intent i = new Intent();
    i.putExtra("ICareMember", iCareMember);
    setResult(RESULT_OK, i);
    isSubmitted = true;
    finish();
  }

  //update data to firebase
  public void updateFirebase(){
    // Only the first four step types push their input to Firebase; the later steps do nothing
    // here.
    BaseNewMemberFragment fragment = getCurrentFragment();
    if (fragment instanceof GeneralInformationFragment){
      ((GeneralInformationFragment) fragment).updateDataToFirebase();
    }else if(fragment instanceof EmployeeInformationFragment){
      ((EmployeeInformationFragment) fragment).updateDataToFirebase();
    }else if(fragment instanceof NewAddressFragment){
      ((NewAddressFragment) fragment).updateDataToFirebase();
    }else if(fragment instanceof ReferenceContactFragment){
      ((ReferenceContactFragment) fragment).updateDataToFirebase();
    }
  }

  public void addDataToFirebase(){
      if (getCurrentFragment() == null) return;
      // Stops when neither the body nor the app has a store, since store_id needs one of them.
      if(iCareMemberBody.getStore() == null && MOVIMemberApp.getInstance().getStoreId() == 0 ) return;
      // The shown step's input is saved into the body first so the map is current.
      getCurrentFragment().saveData();
      Map<String,Object> data = getICareMemberBody().getMapData();
      data.put("created_by_user_role", "ICM");
      data.put("device_id", MOVIMemberApp.getInstance().getDeviceId_2());
      data.put("status", "pending");
      data.put("store_id", (int) (iCareMemberBody.getStore() == null ? MOVIMemberApp.getInstance().getStoreId() : iCareMemberBody.getStore().getId()));
      Date currentTime = Calendar.getInstance().getTime();
      data.put("created_at", new Timestamp(currentTime));
      // Each call adds a new draft document with status pending; its id goes into draftId, which
      // the onDestroy job and later updates use.
      db.collection("iCareMemberDraft")
          .add(data)
          .addOnSuccessListener(documentReference -> {
            Toast.makeText(this, "Save successfully", Toast.LENGTH_SHORT).show();
            draftId = documentReference.getId();
          })
          .addOnFailureListener(e -> {
            Toast.makeText(this, "Error. Can not be saved", Toast.LENGTH_SHORT).show();
          });

  }

  private void updateStatusToFirestore(ICareMemberBody icareMemberBody) {
    // Updates the draft named by draftId to status done; the store id comes from the app, not the
    // body.
    DocumentReference mDocRef = db.collection("iCareMemberDraft").document(draftId);
    Map<String,Object> data = icareMemberBody.getMapData();
    data.put("created_by_user_role", "ICM");
    data.put("device_id", MOVIMemberApp.getInstance().getDeviceId_2());
    data.put("status", "done");
    data.put("store_id", (int) MOVIMemberApp.getInstance().getStoreId());
    Date currentTime = Calendar.getInstance().getTime();
    data.put("updated_at", new Timestamp(currentTime));
    mDocRef
        .update(data)
        .addOnSuccessListener(aVoid -> {

        }).addOnFailureListener(e -> MOVIMemberApp.getInstance().showSnackBarMessage("Failed to update draft done"));

  }
  private void updateDataToFirestore(){
    if (getCurrentFragment() == null) return;
    getCurrentFragment().saveData();
    // Same fields as addDataToFirebase with status pending, written to the existing draft named by
    // draftId instead of a new one.
    DocumentReference mDocRef = db.collection("iCareMemberDraft").document(draftId);
    Map<String,Object> data = getICareMemberBody().getMapData();
    data.put("created_by_user_role", "ICM");
    data.put("device_id", MOVIMemberApp.getInstance().getDeviceId_2());
    data.put("status", "pending");
    data.put("store_id", (int) MOVIMemberApp.getInstance().getStoreId());
    Date currentTime = Calendar.getInstance().getTime();
    data.put("updated_at", new Timestamp(currentTime));
    mDocRef
        .update(data)
        .addOnSuccessListener(aVoid -> {

        }).addOnFailureListener(e -> MOVIMemberApp.getInstance().showSnackBarMessage("Failed to update draft"));
  }

  private String transferToStateNumber(int position){
    // Maps 2 to 5 to their words; every other value, including 1, gives "ONE".
    switch (position){
      case 2:
        return "TWO";
      case 3:
        return "THREE";
      case 4:
        return "FOUR";
      case 5:
        return "FIVE";
      default:
        return "ONE";
    }
  }

  @Override
  public String getScreenName() {
    return "CreateICareMemberScreen";
  }
}
