/*
 * Runs a step-by-step wizard that either registers a new ICareMember or completes the registration
 * form or account request of an existing one. The steps are fragments kept in a fixed list and
 * shown one at a time through the fragment back stack, whose entry count is mirrored in
 * currentPosition, the action bar title and a row of indicator dots. All steps share one
 * ICareMemberBody, reached through getICareMemberBody, which is built once, restored after
 * recreation or replaced by a stored draft. For an existing member, the member, then optionally
 * its registration form, then its company are loaded before any step appears, and actionSubmit
 * later sends the body to one of four server calls.
 */
package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Comment;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.CustomerResponse;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.RegistrationFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.RegistrationFormEvent;
import vn.velvatec.member.fragments.icaremember.AttachmentFragment;
import vn.velvatec.member.fragments.icaremember.BaseNewMemberFragment;
import vn.velvatec.member.fragments.icaremember.ContactInformationFragment;
import vn.velvatec.member.fragments.icaremember.ContactPersonInfoFragment;
import vn.velvatec.member.fragments.icaremember.EmploymentInformationFragment;
import vn.velvatec.member.fragments.icaremember.IdentityInformationFragment;
import vn.velvatec.member.fragments.icaremember.NewMemberFragment;
import vn.velvatec.member.fragments.icaremember.NewMemberPreviewFragment;
import vn.velvatec.member.fragments.icaremember.RequiredInfoFragment;
import vn.velvatec.member.fragments.icaremember.WelcomeFragment;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;

public class NewICareMemberActivity extends BaseActivity {
    private LinearLayout layoutIndicator;
    /**
     * Member passed in the "ICareMember" extra; null means a brand-new member is being created.
     * When it is set it is replaced by the server copy, whose getICareFormApproved value picks the
     * load path, the back rules and the up arrow.
     */
    private ICareMember iCareMember;
    /**
     * Request body that every step fills; setData creates it only when neither saved state nor an
     * accepted draft has supplied one.
     */
    private ICareMemberBody iCareMemberBody;
    private List<String> relationships;
    /**
     * Steps in display order, filled by initFragments: eleven for a new member (with the welcome
     * step) and ten for an existing one.
     */
    protected List<BaseNewMemberFragment> fragments = new ArrayList<>();
    /**
     * Equals the back stack entry count once setData or the back stack listener has run. The shown
     * step is therefore fragments.get(currentPosition - 1) and the next to add is
     * fragments.get(currentPosition). For example, after the first step is committed the count is
     * 1, index 0 is shown and index 1 comes next.
     */
    protected int currentPosition = 0;
    /**
     * Set only when the member's form state is 1 and the form loaded. When set, setData builds the
     * body from it and actionSubmit updates this form instead of creating one.
     */
    private RegistrationForm registrationForm;
    private boolean isAccountRequest;
    private boolean createFakeOrder;
    /**
     * Set on every successful submit path, so onDestroy drops the stored draft instead of saving
     * it.
     */
    private boolean isSubmited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_icare_member);
        MOVIMemberApp.getInstance().setCurrentActivity(this);
        layoutIndicator = findViewById(R.id.layout_indicator);

        // Fixed relationship labels in this order, offered to the steps through getRelationships.
        relationships = Arrays.asList(getString(R.string.spouse), getString(R.string.sibbling_child),
                getString(R.string.parent), getString(R.string.aunt_uncle), getString(R.string.co_worker), getString(R.string.neighbor));

        iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
        // Both flags default to false when the extras are absent. They change how the body is
        // flagged, whether back can leave the first step, and whether a fake order follows a
        // created form.
        isAccountRequest = getIntent().getBooleanExtra("AccountRequest", false);
        createFakeOrder = getIntent().getBooleanExtra("CreateFakeOrder", false);
        // A recreated activity takes back the body its steps were filled into, and is not offered
        // the draft again; setData keeps a body it finds.
        if (savedInstanceState != null) {
            iCareMemberBody = (ICareMemberBody) savedInstanceState.getSerializable("ICareMemberBody");
        }
        if (iCareMember != null) {
            // For an existing member no step is built yet; setData runs only at the end of the
            // member, form and company loads.
            loadICareMemberFromServer();
        } else {
            // For a new member the steps are built at once. On a first start a stored draft is then
            // offered, and accepting it swaps the body after setData has already made an empty one.
            setData(null, null);
            final ICareMemberBody body = PreferenceService.getInstance(NewICareMemberActivity.this).getNewICareMember();
            if (body != null && savedInstanceState == null) {
                showDialog(getString(R.string.message),
                        getString(R.string.format_message_continue_create_icm, body.getFullName()),
                        getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining deletes the stored draft, so it is not offered again.
                                PreferenceService.getInstance(NewICareMemberActivity.this).setNewICareMember(null);
                            }
                        }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting replaces the body that setData just created. Only a
                                // RequiredInfoFragment on screen is asked to reread it. Company,
                                // store and website were set on the discarded body, so the draft
                                // keeps whatever values it was saved with.
                                iCareMemberBody = body;
                                BaseNewMemberFragment fragment = getCurrentFragment();
                                if (fragment instanceof RequiredInfoFragment) {
                                    ((RequiredInfoFragment) fragment).setData();
                                }
                            }
                        });
            }
        }

        // The country list is requested only when preferences have none yet; the null argument
        // passes no callback.
        if (!PreferenceService.getInstance(NewICareMemberActivity.this).hasCountry()) {
            MagentoService.getInstance().getListCountry(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with the read in onCreate, this keeps the partly filled body across recreation.
        outState.putSerializable("ICareMemberBody", iCareMemberBody);
    }

    private void loadICareMemberFromServer() {
        // Guards the retry path as well as the first call, since both reach here.
        if (iCareMember == null) return;

        showProgress();
        // The request runs on a new thread and the result is handled on the main thread; the map
        // step hands only the response's data on to the subscriber.
        ApiService.getB2BApi().getICareMember(iCareMember.getOrganizationId(), iCareMember.getCustomerId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> response) {
                        return response.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMember) {
                        NewICareMemberActivity.this.iCareMember = iCareMember;
                        // Form state 2 posts the form event and closes without showing any step.
                        // State 1 loads the registration form before the company. Any other value,
                        // for example 0, goes straight to the company.
                        if (iCareMember.getICareFormApproved() == 2) {
                            EventBus.getDefault().post(new RegistrationFormEvent());
                            finish();
                        } else if (iCareMember.getICareFormApproved() == 1) {
                            loadRegistrationForm();
                        } else {
                            long orgId = iCareMember.getOrganizationId();
                            loadCompanyDetailFromServer(orgId);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Retry reruns the whole chain from the member request.
                        showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadICareMemberFromServer();
                            }
                        });
                    }
                });
    }

    private void loadRegistrationForm() {
        // The form is looked up by the member's own id, not the organization or customer id used
        // above.
        ApiService.getB2BApi().getRegistrationForm(iCareMember.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<RegistrationForm>, RegistrationForm>() {
                    @Override
                    public RegistrationForm call(B2BResponse<RegistrationForm> response) {
                        return response.getData();
                    }
                })
                .subscribe(new Action1<RegistrationForm>() {
                    @Override
                    public void call(RegistrationForm registrationForm) {
                        NewICareMemberActivity.this.registrationForm = registrationForm;
                        // The company load calls showProgress again and ends the chain in setData.
                        loadCompanyDetailFromServer(iCareMember.getOrganizationId());

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed form load shows the message with a retry, so the flow never
                        // continues with registrationForm still null for this member.
                        showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgress();
                                // Progress is shown again before the retry, because showError
                                // replaced it.
                                loadRegistrationForm();
                            }
                        });
                    }
                });
    }

    private void loadCompanyDetailFromServer(final long organizationId) {
        showProgress();
        ApiService.getB2BApi().getCompanyDetailByOrgId(organizationId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CustomerResponse, Company>() {
                    @Override
                    public Company call(CustomerResponse response) {
                        Company company = response.getCompany();
                        // Throwing inside map sends an inactive company to the error handler. The
                        // user then sees the "Customer is disable" message with a retry instead of
                        // the steps.
                        if (!company.isActive()) {
                            throw new RuntimeException("Customer is disable");
                        }
                        return company;
                    }
                })
                .subscribe(new Action1<Company>() {
                    @Override
                    public void call(Company company) {
                        // Content is shown before setData adds the first step.
                        NewICareMemberActivity.this.showContent();
                        setData(iCareMember, company);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retries the same organization id captured by the final
                                // parameter.
                                loadCompanyDetailFromServer(organizationId);
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        // A submitted form clears the draft. Otherwise a new member's body is stored only when it
        // has a non-empty full name. onDestroy also runs on configuration changes, so an unsubmitted
        // entry is kept across those too.
        if (isSubmited) {
            PreferenceService.getInstance(NewICareMemberActivity.this).setNewICareMember(null);
        } else if (iCareMember == null && iCareMemberBody != null && Utils.isNotEmpty(iCareMemberBody.getFullName())) {
            PreferenceService.getInstance(NewICareMemberActivity.this).setNewICareMember(iCareMemberBody);
        }
        super.onDestroy();
    }

    public List<String> getRelationships() {
        return relationships;
    }

    /**
     * The body is built only when none exists yet. An existing member with a loaded form gets a
     * body from member and form, flagged as a registration form. Without a form, the flag is the
     * opposite of isAccountRequest, and a flagged body starts with empty address and contact
     * lists. A new member gets an empty body flagged false. Company, store and website are then
     * reset on any body, including a restored one.
     */
    protected void setData(ICareMember iCareMember, Company company) {
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        if (iCareMemberBody == null) {
            if (iCareMember != null) {
                if (registrationForm != null) {
                    this.iCareMemberBody = new ICareMemberBody(iCareMember, registrationForm);
                    this.iCareMemberBody.setRegistrationForm(true);
                } else {
                    this.iCareMemberBody = new ICareMemberBody(iCareMember);
                    this.iCareMemberBody.setRegistrationForm(!isAccountRequest);
                    if (!isAccountRequest) {
                        this.iCareMemberBody.getAddresses().clear();
                        this.iCareMemberBody.getContacts().clear();
                    }
                }

                // Created-by fields are filled here only for an existing member; for a new member
                // createNewICareMember fills them from the body itself at submit.
                if (userModel != null) {
                    iCareMemberBody.setCreatedByFullName(userModel.getFullName());
                    iCareMemberBody.setCreatedByUserName(userModel.getEmail());
                    iCareMemberBody.setCreatedByUserRole("ICM");
                    iCareMemberBody.setCreatedBy(userModel.getId());
                }
            } else {
                this.iCareMemberBody = new ICareMemberBody();
                this.iCareMemberBody.setRegistrationForm(false);
            }
        }
        // The new-member path passes null, so such a body has no company.
        this.iCareMemberBody.setCompany(company);
        if (userModel != null) {
            // Store and website are looked up in preferences by the user's ids; without a
            // signed-in user the app-wide values are used.
            iCareMemberBody.setStore(PreferenceService.getInstance(this).getStoreById(userModel.getStoreId()));
            iCareMemberBody.setWebsite(PreferenceService.getInstance(this).getWebsiteById(userModel.getWebsiteId()));
        } else {
            iCareMemberBody.setStore(MOVIMemberApp.getInstance().getStore());
            iCareMemberBody.setWebsite(MOVIMemberApp.getInstance().getWebsite());
        }

        // A recreated activity gets its steps back from the fragment manager, so only a new one
        // adds the first step; the other takes the position, dot and title of the restored step.
        currentPosition = getSupportFragmentManager().getBackStackEntryCount();
        // Builds the step list and dots before the first step is added, because nextFragment and
        // the back stack listener both index into fragments.
        initFragments();
        if (currentPosition == 0) {
            nextFragment();
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getCurrentFragment().getTitle());
        }
    }

    /**
     * Adds the step after the one shown, because currentPosition is the back stack count. For
     * example, with a count of 2 (index 1 shown) it adds index 2. It must not be called from the
     * last step, where the index would equal fragments.size() and get would throw.
     */
    public void nextFragment() {
        MOVIMemberApp.getInstance().hideSoftKeyboard();
        MOVIMemberApp.getInstance().hideProgressDialog();
        addFragment(fragments.get(currentPosition));
    }

    private void initFragments() {
        // Keeps position, dots, title and up arrow in step with every push or pop of the back
        // stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When currentPosition is 0, the index is -1; getChildAt then returns null, which
                // the check skips.
                if (layoutIndicator.getChildCount() >= currentPosition) {
                    View preView = layoutIndicator.getChildAt(currentPosition - 1);
                    if (preView != null) {
                        preView.setSelected(false);
                    }
                }
                // The new position is read from the fragment manager instead of being counted up
                // or down, so restored and popped stacks give the same result.
                currentPosition = getSupportFragmentManager().getBackStackEntryCount();
                if (layoutIndicator.getChildCount() >= currentPosition) {
                    View currentView = layoutIndicator.getChildAt(currentPosition - 1);
                    if (currentView != null) {
                        currentView.setSelected(true);
                    }
                }

                if (getSupportActionBar() != null) {
                    ActionBar actionBar = getSupportActionBar();
                    // The back handling here pops only when more than one step is stacked, so the
                    // count stays at least 1 and the index at least 0.
                    actionBar.setTitle(fragments.get(currentPosition - 1).getTitle());
                    // The up arrow is hidden on the first step for an existing member in form
                    // state 0 without a fake order, matching onBackPressed, which ignores back in
                    // that same case.
                    if (iCareMember != null && iCareMember.getICareFormApproved() == 0
                            && currentPosition <= 1 && !createFakeOrder) {
                        actionBar.setDisplayHomeAsUpEnabled(false);
                    } else {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                }
            }
        });

        // Only a new member gets the welcome step; an existing member starts at the required-info
        // step.
        if (iCareMember == null) {
            fragments.add(new WelcomeFragment());
        }
        fragments.add(new RequiredInfoFragment());
        fragments.add(new NewMemberFragment());
        fragments.add(new IdentityInformationFragment());
        fragments.add(new ContactInformationFragment());
        fragments.add(new EmploymentInformationFragment());
        fragments.add(ContactPersonInfoFragment.newInstance(1));
        fragments.add(ContactPersonInfoFragment.newInstance(2));
        fragments.add(AttachmentFragment.newInstance("SOCIAL_ID"));
        fragments.add(AttachmentFragment.newInstance("PAYSLIP"));
        fragments.add(new NewMemberPreviewFragment());

        // Old dots are removed first so there is exactly one dot per step.
        layoutIndicator.removeAllViews();
        for (int i = 0; i < fragments.size(); i++) {
            layoutIndicator.addView(createIndicatorView(i));
        }
    }

    private View createIndicatorView(int position) {
        View view = new View(this);
        // Each dot is a d_10 square with a d_2 margin on every side, drawn with bg_indicator,
        // whose selected state marks the current step.
        int itemSize = getResources().getDimensionPixelSize(R.dimen.d_10);
        int itemPadding = getResources().getDimensionPixelOffset(R.dimen.d_2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.setMargins(itemPadding, itemPadding, itemPadding, itemPadding);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.bg_indicator);
        // The dot of the shown step starts selected (the first one before any back-stack change
        // has been seen).
        view.setSelected(position == Math.max(currentPosition - 1, 0));

        return view;
    }

    public ICareMemberBody getICareMemberBody() {
        return iCareMemberBody;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the step on screen through this forwarding; nothing is forwarded when the
        // container is still empty.
        BaseNewMemberFragment baseNewMemberFragment = getCurrentFragment();
        if (baseNewMemberFragment != null) {
            baseNewMemberFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected BaseNewMemberFragment getCurrentFragment() {
        // The cast assumes only step fragments are ever put in layout_container. The result is
        // null until the first commit has executed.
        return (BaseNewMemberFragment) getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    public void addFragment(BaseNewMemberFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each step replaces the previous one and adds one back stack entry, so popping restores
        // the previous step and the listener recomputes the position. commit is asynchronous, so
        // getCurrentFragment can still return the old step right after this call.
        transaction.replace(R.id.layout_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // With more than one step stacked, back pops one step. On the first step the activity
        // closes, except for an existing member in form state 0 without a fake order, where back
        // does nothing.
        if (currentPosition > 1) {
            super.onBackPressed();
        } else if (iCareMember == null || iCareMember.getICareFormApproved() != 0 || createFakeOrder) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow follows the same rules as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void actionSubmit() {
        // Each branch below hides this dialog again when its request ends or when it shows a
        // message.
        MOVIMemberApp.getInstance().showProgressDialog();
        final ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMember != null) {
            // An inactive organization gets a message with the support phone number and no
            // request. An active one edits the account request, creates a form, or updates the
            // loaded form.
            if (iCareMember.isOrganizationActive()) {
                if (registrationForm == null) {
                    if (isAccountRequest) {
                        editAccountRequest();
                    } else {
                        createRegistrationForm(iCareMemberBody);
                    }
                } else {
                    updateRegistrationForm(iCareMemberBody);
                }
            } else {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_organization_disable,
                        MOVIMemberApp.getInstance().getCSPhoneNumber()));
            }
        } else {
            createNewICareMember(iCareMemberBody);
        }
    }

    /**
     * Edit the CIM profile of an account request
     */
    private void editAccountRequest() {
        long icareMemberId = iCareMember.getId();
        // Sends the whole body as an update of the existing member. Only code 200 counts as
        // success and closes with RESULT_OK and the form event; any other code shows the response
        // text and keeps the user on the step.
        ApiService.getB2BApi().updateICareMember(icareMemberId, iCareMemberBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<ICareMember>>() {
                    @Override
                    public void call(B2BResponse<ICareMember> b2BResponse) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        if (b2BResponse.getCode() == 200) {
                            setResult(RESULT_OK);
                            isSubmited = true;
                            NewICareMemberActivity.this.finish();
                            EventBus.getDefault().post(new RegistrationFormEvent());
                        } else {
                            MOVIMemberApp.getInstance().showSnackBarMessage(b2BResponse.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    /**
     * Create Registration form for the CIM profile
     *
     * @param iCareMemberBody (body param)
     */
    private void createRegistrationForm(ICareMemberBody iCareMemberBody) {
        // The body is wrapped in a RegistrationFormBody built with false.
        ApiService.getB2BApi().createRegistrationForm(new RegistrationFormBody(iCareMemberBody, false))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<RegistrationForm>>() {
                    @Override
                    public void call(B2BResponse<RegistrationForm> response) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        if (response.getCode() == 200) {
                            setResult(RESULT_OK);
                            isSubmited = true;
                            // finish does not stop this callback, so the event, the comment and
                            // the fake order below still run.
                            finish();
                            EventBus.getDefault().post(new RegistrationFormEvent());
                            // The comment uses the ids and name of the member loaded at start, not
                            // anything in the response.
                            createCommentHi(iCareMember.getId(), iCareMember.getCustomerId(), iCareMember.getFullName());
                            createFakeOrder();
                        } else {
                            MOVIMemberApp.getInstance().showSnackBarMessage(response.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    private void createFakeOrder() {
        // Does nothing unless the CreateFakeOrder extra was true. The city and address id are sent
        // only when the body has a permanent address, otherwise both stay null.
        if (createFakeOrder) {
            long salesRep = MOVIMemberApp.getInstance().getCurrentUser().getId();
            String nearlyCity = null;
            Long nearlyAddressId = null;
            if (iCareMemberBody != null && iCareMemberBody.getPermanentAddress() != null) {
                nearlyCity = iCareMemberBody.getPermanentAddress().getCity();
                nearlyAddressId = iCareMemberBody.getIcareAddressId();
            }
            MagentoService.getInstance().createFakeOrder(salesRep, nearlyCity, nearlyAddressId, null);
        }
    }

    private void createCommentHi(long icmId, long customerId, String customerName) {
        // Posts the submitted-form text as a comment with role "ICM". Both result and error are
        // ignored, so a failed comment never changes the flow.
        Comment comment = new Comment(getString(R.string.submitted_form), customerId, customerName, "ICM", null);
        ApiService.getB2BApi().comment(icmId, comment)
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

    private void updateRegistrationForm(ICareMemberBody iCareMemberBody) {
        // Reuses the loaded form's id. Unlike creation, a successful update posts no comment and
        // makes no fake order.
        ApiService.getB2BApi().updateRegistrationForm(registrationForm.getId(), new RegistrationFormBody(iCareMemberBody, false))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<RegistrationForm>>() {
                    @Override
                    public void call(B2BResponse<RegistrationForm> response) {
                        if (response.getCode() == 200) {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            setResult(RESULT_OK);
                            isSubmited = true;
                            NewICareMemberActivity.this.finish();
                            EventBus.getDefault().post(new RegistrationFormEvent());
                        } else {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            MOVIMemberApp.getInstance().showSnackBarMessage(response.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    /**
     * Create a new CIM Profiles
     */
    private void createNewICareMember(ICareMemberBody iCareMemberBody) {
        // A new member is recorded as created by itself: its own full name, email and the "ICM"
        // role.
        iCareMemberBody.setCreatedByFullName(iCareMemberBody.getFullName());
        iCareMemberBody.setCreatedByUserRole("ICM");
        iCareMemberBody.setCreatedByUserName(iCareMemberBody.getEmail());

        ApiService.getB2BApi().createNewICareMember(iCareMemberBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<ICareMember>>() {
                    @Override
                    public void call(B2BResponse<ICareMember> response) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        if (response.getCode() == 200) {
                            ICareMember data = response.getData();
                            // The comment needs the created member's ids, so it is skipped when
                            // the response has no data. The dialog is still shown and may return
                            // null as the member.
                            if (data != null) {
                                createCommentHi(data.getId(), data.getCustomerId(), data.getFullName());
                            }
                            showDialogCreateSuccess(response.getData());
                        } else {
                            MOVIMemberApp.getInstance().showSnackBarMessage(response.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    private void showDialogCreateSuccess(final ICareMember data) {
        // The dialog cannot be cancelled, so OK is the only way out. It returns the created member
        // in the "ICareMember" extra with RESULT_OK, and only then marks the form submitted.
        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setCancelable(false)
                .setIcon(R.drawable.fireworks)
                .setMessage(R.string.message_register_icm_success)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("ICareMember", data);
                        setResult(RESULT_OK, resultIntent);
                        isSubmited = true;
                        finish();
                    }
                }).show();
    }

    public ICareMember getICareMember() {
        return iCareMember;
    }

    /**
     * Lets the steps read the CreateFakeOrder flag from the intent.
     */
    public boolean isCreateFakeOrder() {
        return createFakeOrder;
    }

    @Override
    public String getScreenName() {
        // Fixed name reported for this screen.
        return "CreateICareMemberScreen";
    }
}
