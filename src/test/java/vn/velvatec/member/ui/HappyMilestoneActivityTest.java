package vn.velvatec.member.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.DatabaseService;

@RunWith(RobolectricTestRunner.class)
public class HappyMilestoneActivityTest {

    @Test
    public void birthdayGreetingNamesMemberAndIsMarkedShown() {
        ListIssueActivityTest.signIn();
        ICareMember member = new ICareMember();
        member.setFullName("Tran Thi Mai");
        Intent intent = new Intent(MOVIMemberApp.getInstance(), HappyMilestoneActivity.class)
                .putExtra("ICareMember", member).putExtra("Type", HappyMilestoneActivity.TYPE_HAPPY_BIRTHDAY);
        HappyMilestoneActivity activity = Robolectric.buildActivity(HappyMilestoneActivity.class, intent).setup().get();
        LocalBackend.idleFor(50);

        assertTrue(((TextView) activity.findViewById(R.id.tv_description)).getText().toString().contains("Tran Thi Mai"));
        assertTrue(DatabaseService.getInstance().getHappyBirthday() > 0);
    }
}
