/*
 * Runs a four-page wizard in which an iCare member edits their details and submits them as an
 * information-update form. onCreate takes the member and ids from saved state or the launching
 * intent, fetches the member again from the B2B API, and, when a form id is present, also fetches
 * that existing form. setData then builds the shared request body, and only after that are the
 * pages put in place. Pages reach the body, member and relationship labels through the public
 * getters and move forward with nextFragment, while a back-stack listener keeps currentPosition
 * equal to the number of pages on the stack and the step view mirrors it. actionSubmit sends the
 * body either as an update of the loaded form or as a new form, then shows a blocking success
 * dialog that ends the activity with RESULT_OK.
 */
package vn.velvatec.member.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.baoyachi.stepview.HorizontalStepView;
import com.baoyachi.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Comment;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.UpdateICarememberForm;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.updateicminfo.BaseUpdateIcmInfoFragment;
import vn.velvatec.member.fragments.updateicminfo.UpdateGeneralInformationFragment;
import vn.velvatec.member.fragments.updateicminfo.UpdateNewAddressFragment;
import vn.velvatec.member.fragments.updateicminfo.UpdateReferenceContactFragment;
import vn.velvatec.member.fragments.updateicminfo.UpdateUploadDocumentsFragment;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

/**
 * Hosts the wizard pages in R.id.layout_container and owns the state they share; every network
 * result is observed on the main thread, so the callbacks below read and write the fields on the
 * UI thread.
 */
public class UpdateICareMemberInformationActivity extends BaseActivity {

    /**
     * The member being edited; each successful server fetch replaces it, and setData passes it
     * into the request body.
     */
    private ICareMember iCareMember;
    /**
     * Request body that pages read through getICareMemberBody and that both submit paths send; it
     * is null until setData has run, which actionSubmit checks.
     */
    private UpdateICareMemberFormBody iCareMemberBody;
    /**
     * Localized relationship labels in a fixed order, built in onCreate and handed to pages
     * through getRelationships.
     */
    private List<String> relationships;
    /**
     * Ids from the intent or saved state, used to fetch the member only when no member object was
     * passed in; 0 when absent.
     */
    private long customerId, orgId;
    /**
     * Existing form loaded by loadInformationFormDetails; while it stays null, setData builds a
     * fresh body and actionSubmit creates a new form instead of updating one.
     */
    private UpdateICarememberForm registrationForm;
    /**
     * Id of an existing form to edit; any value above 0 makes each member load continue with
     * loadInformationFormDetails, while the default 0 starts a new form.
     */
    private long informationFormId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_icare_member_info);

        // Labels are resolved from resources so they follow the device language; Arrays.asList
        // gives a fixed-size list.
        relationships = Arrays.asList(
                getString(R.string.spouse),
                getString(R.string.sibbling_child),
                getString(R.string.parent),
                getString(R.string.aunt_uncle),
                getString(R.string.co_worker),
                getString(R.string.neighbor)
        );
        // Saved state wins over the intent so a recreated activity keeps the same member and ids;
        // each missing long falls back to 0.
        if (savedInstanceState != null) {
            iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
            customerId = savedInstanceState.getLong("CustomerId", 0);
            orgId = savedInstanceState.getLong("OrgId", 0);
            informationFormId = savedInstanceState.getLong("InformationFormId", 0);
        } else {
            iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
            customerId = getIntent().getLongExtra("CustomerId", 0);
            orgId = getIntent().getLongExtra("OrgId", 0);
            informationFormId = getIntent().getLongExtra("InformationFormId", 0);
        }
        // The step bar is set up before any load finishes, because nextFragment and onBackPressed
        // rewrite the four entries that initStepView creates.
        stepView = findViewById(R.id.step_view);
        initStepView();
        // A passed-in member is refreshed by its own organization and customer ids; otherwise the
        // intent ids are used, and both paths end in the same success handling.
        if (iCareMember != null) {
            loadICareMemberFromServer();
        } else {
            loadICareMemberFromServer(orgId, customerId);
        }
        if (!PreferenceService.getInstance(this).hasCountry()) {
            //Get list country if not existed
            MagentoService.getInstance().getListCountry(null);
        }
        // Results of this request come back through onRequestPermissionsResult, which forwards
        // them to the same dispatcher.
        UpdateICareMemberInformationActivityPermissionsDispatcher.initWithPermissionCheck(this);
    }

    /**
     * Refreshes the current member from the server by its stored organization and customer ids; it
     * returns at once without a member, since there are no ids to ask for.
     */
    private void loadICareMemberFromServer() {
        if (iCareMember == null) {
            return;
        }
        // The progress view stays up until showContent or showError; on the form-id path,
        // loadInformationFormDetails is the one that clears it.
        showProgress();
        ApiService.getB2BApi()
                .getICareMember(iCareMember.getOrganizationId(), iCareMember.getCustomerId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
                        return iCareMemberB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMember) {
                        UpdateICareMemberInformationActivity.this.iCareMember = iCareMember;
                        // With a form id the form is fetched first, so setData sees
                        // registrationForm and builds an update body; otherwise the page is shown
                        // and a new-form body is built right away.
                        if (informationFormId > 0) {
                            loadInformationFormDetails();
                        } else {
                            showContent();
                            setData(iCareMember);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Retry repeats the whole load with the same member ids.
                        showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadICareMemberFromServer();
                            }
                        });
                    }
                });
    }

    public List<String> getRelationships() {
        return relationships;
    }

    //Fragments
    protected List<BaseUpdateIcmInfoFragment> fragments = new ArrayList<>();
    /**
     * Number of pages on the back stack, kept by the listener in initFragments; it is also the
     * index in fragments of the next page and, minus one, of the visible page and the current
     * step.
     */
    protected int currentPosition = 0;
    FragmentManager fm = getSupportFragmentManager();
    private HorizontalStepView stepView;
    private boolean isSubmitted = false;
    /**
     * Step states, one per page: 0 marks the current step, -1 one not reached yet and 1 a finished
     * one, as initStepView and the navigation methods set them.
     */
    private List<StepBean> steps = new ArrayList<>();

    public void init() {

    }

    /**
     * Builds the request body from the member and, when present, the existing form, then fills the
     * audit fields; pages are created only at the end, so they always find a body.
     */
    protected void setData(ICareMember iCareMember) {
        // With no signed-in user, the member's own name, email and customer id stand in for the
        // user in every audit field.
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        if (registrationForm != null) {
            iCareMemberBody = new UpdateICareMemberFormBody(iCareMember, registrationForm);
            iCareMemberBody.setModifiedByFullName(user != null ?
                    user.getFullName() :
                    iCareMemberBody.getFullName());
            iCareMemberBody.setModifiedByUserName(user != null ?
                    user.getEmail() :
                    iCareMemberBody.getEmail());
            iCareMemberBody.setModifiedByUserRole("ICM");
            // Example: for an editor with id 42 and a form created by 7, the form keeps 7 and its
            // creator names; if the form's creator is also 42, the creator fields are reset to the
            // current user's.
            long userId = user != null ? user.getId() : iCareMemberBody.getCustomerId();
            iCareMemberBody.setModifiedBy(user != null ? user.getId() : iCareMemberBody.getCustomerId());
            if (registrationForm.getCreatedBy() != userId) {
                // Creator names missing on the form become empty strings rather than null.
                iCareMemberBody.setCreatedByFullName(Utils.isNotEmpty(registrationForm.getCreatedByFullName()) ?
                        registrationForm.getCreatedByFullName() :
                        "");
                iCareMemberBody.setCreatedByUserName(Utils.isNotEmpty(registrationForm.getCreatedByUserName()) ?
                        registrationForm.getCreatedByUserName() :
                        "");
                iCareMemberBody.setCreatedByUserRole(Utils.isNotEmpty(registrationForm.getCreatedByUserRole()) ?
                        registrationForm.getCreatedByUserRole() :
                        "");
                iCareMemberBody.setCreatedBy(registrationForm.getCreatedBy());
            } else {
                iCareMemberBody.setCreatedByFullName(user != null ? user.getFullName() :
                        iCareMemberBody.getFullName());
                iCareMemberBody.setCreatedByUserName(user != null ? user.getEmail() :
                        iCareMemberBody.getEmail());
                iCareMemberBody.setCreatedByUserRole("ICM");
                iCareMemberBody.setCreatedBy(user != null ? user.getId() : iCareMemberBody.getCustomerId());
            }
        } else {
            // New form: only creator fields are set here, and createInformationForm later
            // overwrites the creator names and role with the member's own.
            iCareMemberBody = new UpdateICareMemberFormBody(iCareMember);
            iCareMemberBody.setCreatedByFullName(user != null ? user.getFullName() :
                    iCareMemberBody.getFullName());
            iCareMemberBody.setCreatedByUserName(user != null ? user.getEmail() :
                    iCareMemberBody.getEmail());
            iCareMemberBody.setCreatedByUserRole("ICM");
            iCareMemberBody.setCreatedBy(user != null ? user.getId() : iCareMemberBody.getCustomerId());
        }
        initFragments();
    }

    /**
     * Called by a page to move on; currentPosition still holds the old back-stack count when this
     * runs, so it is the index of the next page. Example: from page 1 (count 1) it adds
     * fragments.get(1), marks step 0 finished and step 1 current.
     */
    public void nextFragment() {
        // Keyboard and any progress dialog are dismissed before the page swap.
        MOVIMemberApp.getInstance().hideSoftKeyboard();
        MOVIMemberApp.getInstance().hideProgressDialog();
        addFragment(fragments.get(currentPosition));
        //update step view
        steps.set(currentPosition - 1, new StepBean("", 1));
        steps.set(currentPosition, new StepBean("", 0));
        setupStepView();
    }

    private void initFragments() {
        // Pages restored with a recreated activity were built before the body existed, so the
        // wizard starts again on its first page, as the step view does.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Keeps currentPosition equal to the stack depth after every push or pop and titles the
        // activity after the page on top.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                currentPosition = fm.getBackStackEntryCount();
                if (currentPosition - 1 < fragments.size()) setTitle(fragments.get(currentPosition - 1).getTitle());
            }
        });
        // The list holds the page order that nextFragment follows; index 0 is never pushed from
        // it, because the first page is a separate instance added below.
        fragments.add(new UpdateGeneralInformationFragment());
        fragments.add(new UpdateNewAddressFragment());
        fragments.add(new UpdateReferenceContactFragment());
        fragments.add(new UpdateUploadDocumentsFragment());
        // add is used rather than replace since the container is empty after the pop, and the
        // back-stack entry makes the first page count as depth 1.
        fm.beginTransaction()
                .add(R.id.layout_container, new UpdateGeneralInformationFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Asks for the permissions again through the dispatcher.
     */
    public void showDeniedPermission() {
        UpdateICareMemberInformationActivityPermissionsDispatcher.initWithPermissionCheck(this);
    }

    /**
     * Explains which permission is blocked and offers the app's system settings screen, where it
     * can be switched on by hand.
     */
    public void showNeverAskPermission() {
        @StringRes int message = 0;
        @StringRes int btText = 0;
        // checkPermissions returns one permission name out of the two, and the switch picks the
        // matching text; for any other value the message and button text stay 0.
        String permission = AppUtils.checkPermissions(this, Arrays.asList(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        switch (permission) {
            case android.Manifest.permission.CAMERA:
                message = R.string.dialog_message_enable_camera;
                btText = R.string.enable_camera;
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                message = R.string.dialog_message_enable_storage;
                btText = R.string.enable_storage;
                break;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setMessage(message)
                .setNegativeButton(btText, (dialogInterface, i) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // NEW_TASK lets the settings screen open as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    // A failure to open settings is only printed, leaving the dialog closed and
                    // the activity running.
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
        // Forwards results to the dispatcher that made the request in onCreate.
        UpdateICareMemberInformationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public UpdateICareMemberFormBody getICareMemberBody() {
        return iCareMemberBody;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the page in the container, since the activity itself acts on none.
        BaseUpdateIcmInfoFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public BaseUpdateIcmInfoFragment getCurrentFragment() {
        // Looks up whatever sits in the container; this is null before the first page is added.
        return (BaseUpdateIcmInfoFragment) fm.findFragmentById(R.id.layout_container);
    }

    public void addFragment(BaseUpdateIcmInfoFragment fragment) {
        // replace plus addToBackStack means back returns to the previous page's instance, and the
        // listener raises currentPosition by one.
        fm.beginTransaction()
                .replace(R.id.layout_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (getCurrentFragment() != null) {
            // The current page's input is saved before leaving it, so what was typed is kept when
            // going back.
            getCurrentFragment().saveData();
        }
        // Example: on page 3 (currentPosition 3), step 1 becomes current and step 2 unreached,
        // then the stack pops to page 2; on the first page the activity closes instead.
        if (currentPosition > 1) {
            steps.set(currentPosition - 2, new StepBean("", 0));
            steps.set(currentPosition - 1, new StepBean("", -1));
            setupStepView();
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Called from a page's continue button; it starts both the global progress dialog and the
     * button animation, and each exit path below stops both.
     */
    public void actionSubmit() {
        //Update the existing information form or create a new one
        MOVIMemberApp.getInstance().showProgressDialog();
        getCurrentFragment().btnContinue.startIndeterminateProgress(); //Animation loading
        UpdateICareMemberFormBody formBody = getICareMemberBody();
        if (formBody == null) {
            MOVIMemberApp.getInstance().hideProgressDialog();
            //Stop submit animation
            getCurrentFragment().btnContinue.idle();
            showTopSnackBar("Can not submit form");
            return;
        }
        // A loaded form is updated in place; without one a new form is created.
        if (registrationForm != null) {
            updateInformationForm(formBody);
        } else {
            createInformationForm(formBody);
        }
    }

    private void updateInformationForm(UpdateICareMemberFormBody formBody) {
        // An existing form without an id cannot be addressed, so submission stops with a message.
        if (registrationForm.getId() == null) {
            getCurrentFragment().btnContinue.idle();
            MOVIMemberApp.getInstance().hideProgressDialog();
            showTopSnackBar("Can not update form");
            return;
        }
        ApiService.getB2BApi()
                .updateUpdateInformationForm(registrationForm.getId(), formBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<UpdateICarememberForm>>() {
                    @Override
                    public void call(B2BResponse<UpdateICarememberForm> iCareMemberB2BResponse) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        getCurrentFragment().btnContinue.idle();
                        // Only code 200 counts as success; any other code shows the response text
                        // as a message.
                        if (iCareMemberB2BResponse.getCode() == 200) {
                            showDialogCreateSuccess();
                            // Document positions are sent after the success dialog is shown; the
                            // dialog does not wait for them.
                            updateDocumentsPosition();
                        } else {
                            MOVIMemberApp.getInstance().showSnackBarMessage(iCareMemberB2BResponse.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        getCurrentFragment().btnContinue.idle();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    /**
     * Posts a submitted-form comment on the new form in the member's name; both callbacks are
     * empty, so the comment's outcome does not change the submission result.
     */
    private void createCommentHi(long icmId, long customerId, String fullName, long formId) {
        Comment comment = new Comment(
                getString(R.string.submitted_form),
                customerId,
                fullName,
                "ICM",
                null,
                formId
        );
        ApiService.getB2BApi()
                .commentInformationForm(icmId, comment)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Comment>() {
                    @Override
                    public void call(Comment comment) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Submits the body as a new form after setting its creator name, role and email to the
     * member's own, overwriting the values setData took from the signed-in user.
     */
    private void createInformationForm(final UpdateICareMemberFormBody formBody) {
        formBody.setCreatedByFullName(formBody.getFullName());
        formBody.setCreatedByUserRole("ICM");
        formBody.setCreatedByUserName(formBody.getEmail());
        ApiService.getB2BApi()
                .createUpdateInformationForm(formBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<UpdateICarememberForm>>() {
                    @Override
                    public void call(B2BResponse<UpdateICarememberForm> iCareMemberB2BResponse) {
                        getCurrentFragment().btnContinue.idle();
                        if (iCareMemberB2BResponse.getCode() == 200) {
                            // The comment needs the member and the new form's id, so it is skipped
                            // when either is missing; the submission still counts as successful.
                            if (iCareMember != null && iCareMemberB2BResponse.getData() != null && iCareMemberB2BResponse.getData().getId() != null) {
                                createCommentHi(iCareMember.getId(), iCareMember.getCustomerId(), iCareMember.getFullName(), iCareMemberB2BResponse.getData().getId());
                            }
                            isSubmitted = true;
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            showDialogCreateSuccess();
                            updateDocumentsPosition();
                        } else {
                            getCurrentFragment().btnContinue.idle();
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            MOVIMemberApp.getInstance().showSnackBarMessage(iCareMemberB2BResponse.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getCurrentFragment().btnContinue.idle();
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    /**
     * Non-cancellable, so the only way out is OK, which returns RESULT_OK to the caller and closes
     * the wizard.
     */
    private void showDialogCreateSuccess() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setCancelable(false)
                .setIcon(R.drawable.ic_m_icon_32_colored)
                .setMessage("iCare đã nhận phiếu cập nhật thông tin của bạn. Chúng tôi sẽ xử lý và cập nhật thông tin trong thời gian sớm nhất.")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent result = new Intent();
                        setResult(RESULT_OK, result);
                        isSubmitted = true;
                        finish();
                    }
                })
                .show();
    }

    public ICareMember getICareMember() {
        return iCareMember;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar Up acts as back past the first page; on the first page it closes without the
        // saveData call that back makes.
        if (item.getItemId() == android.R.id.home) {
            if (currentPosition > 1) {
                onBackPressed();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Update documents position
    private void updateDocumentsPosition() {
        // Runs only when the body has document positions; the result is ignored either way.
        if (Utils.isNotEmpty(iCareMemberBody.getDocumentPositions())) {
            B2BService.getInstance().updateDocumentsPosition(iCareMemberBody.getDocumentPositions(), new Callback<Void>() {
                @Override
                public void onFailed(Throwable e) {}

                @Override
                public void onSuccess(Void result) {}
            });
        }
    }

    @Override
    public String getScreenName() {
        return "CreateICareMemberScreen";
    }

    private void initStepView() {
        // Four entries, one per page, with the first marked current.
        steps.add(new StepBean("", 0));
        steps.add(new StepBean("", -1));
        steps.add(new StepBean("", -1));
        steps.add(new StepBean("", -1));
        setupStepView();
    }

    /**
     * Reapplies the step list and the indicator colours and icons to the step view in the layout
     * after each change to steps.
     */
    private void setupStepView() {
        stepView = new HorizontalStepView(this);
        stepView = findViewById(R.id.step_view);
        stepView.setStepViewTexts(steps)
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(this, R.color.light_green))
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(this, R.color.light_green))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(this, R.drawable.ic_m_icon_38_colored))
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(this, R.drawable.circle_with_green_stroke))
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(this, R.drawable.circle_with_green_stroke));
    }

    /**
     * Fetches the member for the signed-in user's organization and id, and also stores it app-wide
     * through setICareMember; on error it only hides the progress view.
     */
    private void reloadICareMember() {
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        long orgId = user.getOrganizationId();
        long customerId = user.getId();
        showProgress();
        ApiService.getB2BApi()
                .getICareMember(orgId, customerId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
                        return iCareMemberB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMember) {
                        //Update object ICareMember
                        MOVIMemberApp.getInstance().setICareMember(iCareMember);
                        UpdateICareMemberInformationActivity.this.iCareMember = iCareMember;
                        // Unlike the other loaders, the content is shown before any form details
                        // arrive.
                        showContent();
                        if (informationFormId > 0) {
                            loadInformationFormDetails();
                        } else {
                            setData(iCareMember);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showContent();
                    }
                });
    }

    /**
     * Loads the existing form named by informationFormId and then builds the body; on error
     * setData still runs with registrationForm unchanged, so when nothing was loaded a later
     * submit creates a new form.
     */
    private void loadInformationFormDetails() {
        ApiService.getB2BApi()
                .getUpdateInformationFormDetails(informationFormId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<UpdateICarememberForm>, UpdateICarememberForm>() {
                    @Override
                    public UpdateICarememberForm call(B2BResponse<UpdateICarememberForm> updateICarememberFormB2BResponse) {
                        return updateICarememberFormB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<UpdateICarememberForm>() {
                    @Override
                    public void call(UpdateICarememberForm form) {
                        registrationForm = form;
                        showContent();
                        setData(iCareMember);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showContent();
                        setData(iCareMember);
                    }
                });
    }

    /**
     * Fetches the member by the ids from the intent or saved state; a retry reuses the same ids.
     */
    private void loadICareMemberFromServer(long orgId, long customerId) {
        showProgress();
        ApiService.getB2BApi()
                .getICareMember(orgId, customerId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
                        return iCareMemberB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMember) {
                        UpdateICareMemberInformationActivity.this.iCareMember = iCareMember;
                        if (informationFormId > 0) {
                            loadInformationFormDetails();
                        } else {
                            showContent();
                            setData(iCareMember);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadICareMemberFromServer(orgId, customerId);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores exactly the values onCreate reads back; the body and loaded form are not saved,
        // so after recreation they are fetched and built again and the wizard restarts on its
        // first page.
        super.onSaveInstanceState(outState);
        outState.putSerializable("ICareMember", iCareMember);
        outState.putLong("OrgId", orgId);
        outState.putLong("CustomerId", customerId);
        outState.putLong("InformationFormId", informationFormId);
    }
}
