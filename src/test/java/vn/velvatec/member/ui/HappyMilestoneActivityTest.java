package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;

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
     * An approved member of Velvatec Garment Co., born on this day 30 years ago and hired on it 3
     * years ago: the dashboard greets the member on the birthday first and, once that greeting has
     * been shown, on the work anniversary, naming the company.
     */
    @Test
    public void theDashboardGreetsTheMemberOnTheBirthdayThenOnTheWorkAnniversary() {
        LocalDate today = LocalDate.now();
        Intent main = LoanAgreementActivityTest.signInToMain(LoanAgreementActivityTest.SOCIAL_ID, today.minusYears(30).toString(), "7001", 1,
                "{\"hiring_date\":\"" + today.minusYears(3) + "\"}");

        HappyMilestoneActivity birthday = milestoneOf(main);
        assertEquals(HappyMilestoneActivity.TYPE_HAPPY_BIRTHDAY, birthday.getIntent().getIntExtra("Type", -1));
        assertTrue(((TextView) birthday.findViewById(R.id.tv_description)).getText().toString().contains("Nguyen Van A"));
        birthday.findViewById(R.id.btn_close).performClick();
        assertTrue(birthday.isFinishing());

        HappyMilestoneActivity anniversary = milestoneOf(main);
        assertEquals(HappyMilestoneActivity.TYPE_WORK_ANNIVERSARY, anniversary.getIntent().getIntExtra("Type", -1));
        String description = ((TextView) anniversary.findViewById(R.id.tv_description)).getText().toString();
        assertTrue(description, description.contains("Nguyen Van A 3 Velvatec Garment Co."));
    }
}
