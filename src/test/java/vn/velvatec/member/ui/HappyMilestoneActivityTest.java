package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class HappyMilestoneActivityTest {

    /** The milestone screen the dashboard of a newly opened shell starts, opened as the app opens it. */
    private static HappyMilestoneActivity milestoneOf(Intent main) {
        MainActivity shell = ICareMemberPickersTest.start(MainActivity.class, main);
        HappyMilestoneActivity activity = Robolectric.buildActivity(HappyMilestoneActivity.class,
                ICareMemberPickersTest.opened(shell, HappyMilestoneActivity.class)).setup().get();
        LocalBackend.idleFor(50);
        return activity;
    }

    /**
     * A member of Velvatec Garment Co. born on this day 30 years ago, whose registration form is
     * not complete, sends it from the dashboard, hired this month three years ago (the employment
     * step); the back office approves it. At the next sign-in on the landing the dashboard greets
     * the member on the birthday first and, once that greeting has been shown, on the work
     * anniversary, naming the company.
     */
    @Test
    public void theDashboardGreetsTheMemberOnTheBirthdayThenOnTheWorkAnniversary() throws IOException {
        EkycPhotoTest.noCameraOnDevice();
        Intent registering = ICareMemberPickersTest.withProfile(LoanAgreementActivityTest.signInToMain(LoanAgreementActivityTest.SOCIAL_ID,
                LocalDate.now().minusYears(30).toString(), "7001", 1, "{}"), "{\"is_i_care_form_approved\": 0}");
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberWizardStepsTest.openWizardFromDashboard(registering);
        ICareMemberWizardStepsTest.photographIdCard(wizard, ICareMemberWizardStepsTest.CARD_FRONT, ICareMemberWizardStepsTest.CARD_BACK);
        ICareMemberWizardStepsTest.fillIssuance(wizard);
        ICareMemberWizardStepsTest.passStepsBeforeSelfie(wizard, "garment");
        ICareMemberWizardStepsTest.holdIdCard();
        ICareMemberWizardStepsTest.passSelfie(wizard);
        ICareMemberWizardStepsTest.sendForm(wizard);
        FinanceCalls.current().approveMember(1, MOVIMemberApp.getInstance().getCurrentUser().getId(),
                LoanAgreementActivityTest.ICM_ID, LoanAgreementActivityTest.CLIENT_ID, 12000000);
        Intent main = LoanAgreementActivityTest.signInOnLanding(LoanAgreementActivityTest.SOCIAL_ID);

        HappyMilestoneActivity birthday = milestoneOf(main);
        assertEquals(HappyMilestoneActivity.TYPE_HAPPY_BIRTHDAY, birthday.getIntent().getIntExtra("Type", -1));
        assertTrue(((TextView) birthday.findViewById(R.id.tv_description)).getText().toString().contains("Nguyen Van A"));
        birthday.findViewById(R.id.btn_close).performClick();
        assertTrue(birthday.isFinishing());

        HappyMilestoneActivity anniversary = milestoneOf(main);
        assertEquals(HappyMilestoneActivity.TYPE_WORK_ANNIVERSARY, anniversary.getIntent().getIntExtra("Type", -1));
        String description = ((TextView) anniversary.findViewById(R.id.tv_description)).getText().toString();
        assertTrue(description, description.contains("Nguyen Van A") && description.contains("3 years at Velvatec Garment Co."));
    }
}
