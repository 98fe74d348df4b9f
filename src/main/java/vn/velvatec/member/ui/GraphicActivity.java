/*
 * Walks an ICare member through a fixed sequence of demographic step fragments and then submits
 * what changed. Each step replaces the layout container and is pushed on the fragment back stack,
 * and the back-stack entry count doubles as the index of the next step to show. One edited
 * ICareMemberBody is exposed through getICareMemberBody. actionConfirm compares it with the
 * original ICareMember, files salary, gender and birth date changes as a ticket, and sends
 * household size and marital status changes to the B2B API before returning to MainActivity.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.DataBody;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.TicketType;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.demographic.BaseGraphicFragment;
import vn.velvatec.member.fragments.demographic.BirthdayGraphicFragment;
import vn.velvatec.member.fragments.demographic.EditSalaryGraphicFragment;
import vn.velvatec.member.fragments.demographic.GenderGraphicFragment;
import vn.velvatec.member.fragments.demographic.MaritalStatusGraphicFragment;
import vn.velvatec.member.fragments.demographic.PeopleGraphicFragment;
import vn.velvatec.member.fragments.demographic.SalaryGraphicFragment;
import vn.velvatec.member.fragments.demographic.SuccessGraphicFragment;
import vn.velvatec.member.fragments.demographic.WelcomeGraphicFragment;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.AppUtils;

public class GraphicActivity extends BaseActivity {

    protected List<BaseGraphicFragment> fragments = new ArrayList<>();

    /**
     * Index of the next step nextFragment shows; the listener in initFragments keeps it equal to
     * the back-stack entry count.
     */
    protected int currentPosition = 0;

    /**
     * Original values that actionConfirm compares against; it reads them with no null check.
     */
    private ICareMember iCareMember;

    private ICareMemberBody iCareMemberBody;

    private long iCareMemberId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_graphic);
        // On a fresh start only the member comes from the intent; on recreation the edited body is
        // restored as well, so the user's edits are not rebuilt from the original.
        if (savedInstanceState == null) {
            iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
        }
        else {
            iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
            iCareMemberBody = (ICareMemberBody) savedInstanceState.getSerializable("Body");
        }
        if (iCareMember != null) {
            iCareMemberId = iCareMember.getId();
            if (iCareMemberBody == null) {
                iCareMemberBody = new ICareMemberBody(iCareMember, true);
            }
        }
        initFragments();
        // After recreation the FragmentManager restores the visible step itself, so only the index
        // is resynced: three pushed steps give 3, pointing at MaritalStatus next.
        if (savedInstanceState == null) {
            nextFragment();
        }
        else {
            currentPosition = getSupportFragmentManager().getBackStackEntryCount();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ICareMember", iCareMember);
        outState.putSerializable("Body", iCareMemberBody);
    }

    @Override
    public String getScreenName() {
        return "DemoGraphicScreen";
    }

    /**
     * Does not advance the index itself; the commit adds a back-stack entry and the listener then
     * sets the index to the new count. From index 8 on, nothing is shown.
     */
    public void nextFragment() {
        MOVIMemberApp.getInstance().hideSoftKeyboard();
        MOVIMemberApp.getInstance().hideProgressDialog();
        if (currentPosition < fragments.size()) {
            replaceFragment(fragments.get(currentPosition));
        }
    }

    private void initFragments() {
        // Popping resyncs the index too: going back from Birthday drops the count from 3 to 2, so
        // the next call shows Birthday again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                currentPosition  = getSupportFragmentManager().getBackStackEntryCount();
            }
        });
        fragments.add(new WelcomeGraphicFragment());
        fragments.add(new GenderGraphicFragment());
        fragments.add(new BirthdayGraphicFragment());
        fragments.add(new MaritalStatusGraphicFragment());
        fragments.add(new PeopleGraphicFragment());
        fragments.add(new SalaryGraphicFragment());
        fragments.add(new EditSalaryGraphicFragment());
        fragments.add(new SuccessGraphicFragment());
    }

    /**
     * Puts the index one past the back-stack count so the next nextFragment call skips a step; any
     * later back-stack change resets it to the count.
     */
    public void increaseCurrentPosition() {
        currentPosition += 1;
    }

    private void replaceFragment(BaseGraphicFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // With only Welcome pushed the index is 1, so back closes the activity instead of popping
        // to an empty container.
        if (currentPosition > 1) {
            super.onBackPressed();
        }
        else {
            finish();
        }
    }

    public ICareMemberBody getICareMemberBody() {
        return iCareMemberBody;
    }

    /**
     * Salary, gender and birth date are never sent through the update call: each is compared,
     * described in the ticket text, then set to null on the body. Only household size and marital
     * status decide whether the B2B update runs.
     */
    public void actionConfirm() {
        MOVIMemberApp.getInstance().showProgressDialog();
        String hint = "";
        // A salary change counts only when the new value is positive.
        if (iCareMember.getSalary() != iCareMemberBody.getSalary() && iCareMemberBody.getSalary() > 0) {
            hint += getString(R.string.format_demographic_change_salary, AppUtils.formatCurrency(iCareMember.getSalary(), this), AppUtils.formatCurrency(iCareMemberBody.getSalary(), this));
        }
        iCareMemberBody.setSalary(null);
        if (iCareMember.getGender() != iCareMemberBody.getGender()) {
            hint += "\n" + getString(R.string.format_demographic_change_gender, MOVIMemberApp.getInstance().getStringByKey(iCareMember.getGenderString()), MOVIMemberApp.getInstance().getStringByKey(iCareMemberBody.getGenderString()));
        }
        iCareMemberBody.setGender(null);
        // The stored date may be plain or ISO 8601; normalising it to yyyy-MM-dd allows a string
        // comparison, and a missing or unparsable date skips the check.
        Calendar birthDay = getCalendar(iCareMember.getBirthDate());
        if (birthDay != null && iCareMemberBody.getBirthDate() != null && !Utils.formatTime(birthDay.getTimeInMillis(), "yyyy-MM-dd").equals(iCareMemberBody.getBirthDate())) {
            hint += "\n" + getString(R.string.format_demographic_change_birthday, Utils.formatTime(birthDay.getTimeInMillis(), "yyyy-MM-dd"), iCareMemberBody.getBirthDate());
        }
        iCareMemberBody.setBirthDate(null);
        if (Utils.isNotEmpty(hint)) {
            String name = getString(R.string.ticket_demographic_title);
            MagentoService.getInstance().createTicket(name, hint, null, null, null, TicketType.ICM_DEMOGRAPHIC, null, null, null);
        }

        if (iCareMemberBody.getNumberPeopleInHouse() == iCareMember.getNumberPeopleInHouse() && iCareMemberBody.getMaritalStatus() == iCareMember.getMaritalStatus()) {
            MOVIMemberApp.getInstance().hideProgressDialog();
            goToMain();
        }
        else {
            // Success and failure end the same way, so a failed update is not shown to the user.
            long orgId = MOVIMemberApp.getInstance().getCurrentUser().getOrganizationId();
            iCareMemberBody.setCreatedByUserRole("ICM");
            iCareMemberBody.setCreatedBy(MOVIMemberApp.getInstance().getCurrentUser().getId());
            ApiService.getB2BApi().updateDemoGraphic(orgId, iCareMemberId, new DataBody<>(iCareMemberBody)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<B2BResponse<ICareMember>>() {
                @Override
                public void call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    goToMain();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    goToMain();
                }
            });
        }
    }

    /**
     * DateFormat.parse(String) may stop before the end of the text, so 1990-05-12T08:00:00Z is
     * read by the first format as its date part. Only text not starting in that pattern reaches
     * Gson's ISO 8601 parser. Empty input or a second failure gives null.
     */
    private Calendar getCalendar(String input) {
        if (Utils.isNotEmpty(input)) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(dateFormat.parse(input));
                return calendar;
            } catch (ParseException e) {
                try {
                    Date date = ISO8601Utils.parse(input, new ParsePosition(0));
                    calendar.setTime(date);
                    return calendar;
                } catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Runs on the success, failure and no-change paths alike.
     */
    private void goToMain() {
        DatabaseService.getInstance().setUpdateDemoGraphic(true);
        finish();
        Bundle bundle = new Bundle();
        bundle.putBoolean("DemoGraphic", true);
        MOVIMemberApp.getInstance().startActivity(MainActivity.class, bundle);
    }
}
